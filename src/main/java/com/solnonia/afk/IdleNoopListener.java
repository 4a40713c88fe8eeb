package com.solnonia.afk;

import com.cyvolia.kvm.engine.event.ClickAdapter;
import com.cyvolia.kvm.engine.view.Node;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Negative button of showConfirm. It reads the action code but changes nothing, so declining
 * leaves the state as it was.
 */
final class IdleNoopListener extends ClickAdapter {
	final AutoIdleScreen screen;

	IdleNoopListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onClick(Node source, TouchEvent event) {
		int action = this.screen.dialogAction;
	}
}
