/*
 * Finish-button handler that acts only while runs remain and no completion is pending. With
 * useCopy set it only shows an overlay; otherwise it sets action 3 and asks to confirm a cost of
 * three per run, so 5 runs cost 15.
 */
package com.solnonia.afk;

import com.solnonia.MessageOverlay;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FinishCopyListener extends EmptyEventListener {
	final AutoIdleScreen screen;

	FinishCopyListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onHit(Widget source, TouchEvent event) {
		this.screen.finishButton.setSelected(false);
		if (this.screen.hangCount > 0 && !this.screen.completedFlag) {
			if (AutoIdleScreen.useCopy) {
				MessageOverlay.show("立即完成副本挂机?");
			} else {
				this.screen.dialogAction = 3;
				this.screen.dialog.show("温馨提示", "立即完成将扣" + this.screen.hangCount * 3 + "金币或礼券，是否继续？",
						this.screen.dialogListener);
			}

		}
	}
}
