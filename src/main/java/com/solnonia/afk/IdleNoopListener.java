/*
 * Negative-button handler for showConfirm; it reads dialogAction into a local and takes no further
 * action.
 */
package com.solnonia.afk;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class IdleNoopListener extends EmptyEventListener {
	final AutoIdleScreen screen;

	IdleNoopListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onHit(Widget source, TouchEvent event) {
		int action = this.screen.dialogAction;
	}
}
