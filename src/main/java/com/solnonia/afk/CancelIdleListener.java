/*
 * Cancel-button handler for the running view: in phase 2 it asks for confirmation with action 1,
 * unless waitState is 1 and completedFlag is set, which blocks cancelling.
 */
package com.solnonia.afk;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class CancelIdleListener extends EmptyEventListener {
	final AutoIdleScreen screen;

	CancelIdleListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onHit(Widget source, TouchEvent event) {
		if (this.screen.waitState != 1 || !this.screen.completedFlag) {
			if (this.screen.phase == 2) {
				this.screen.showConfirm("确定取消挂机?", 1);
			}

		}
	}
}
