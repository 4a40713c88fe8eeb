/*
 * Text provider for the count field: setText parses the text, caps it at maxHitPoints and then at
 * 99, copies it to hangCount and totalCount, and rewrites the field and the time preview.
 */
package com.solnonia.afk;

import com.solnonia.config.Entity;
import com.cyvolia.kvm.platform.TextProvider;

final class CountInputHandler implements TextProvider {
	String inputText;
	final AutoIdleScreen screen;

	CountInputHandler(AutoIdleScreen idle) {
		this.screen = idle;
	}

	@Override
	public final String getText() {
		return this.inputText;
	}

	@Override
	public final void setText(String text) {
		// Empty text is parsed as 10, but inputText keeps its previous value, so getText does not
		// return that 10.
		if (text != null && text.length() == 0) {
			text = "10";
		} else {
			this.inputText = text;
		}

		Entity entity;
		if (Integer.valueOf(text) >= (entity = Entity.current()).maxHitPoints) {
			this.screen.hangCount = entity.maxHitPoints;
		} else {
			this.screen.hangCount = Integer.valueOf(text);
		}

		if (this.screen.hangCount > 99) {
			this.screen.hangCount = 99;
		}

		this.screen.totalCount = this.screen.hangCount;
		this.screen.countInput.setText(String.valueOf(this.screen.hangCount));
		AutoIdleScreen.updateTimeLabels(this.screen.hangCount, this.screen.hoursLabel, this.screen.minutesLabel);
	}
}
