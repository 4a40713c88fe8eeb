/*
 * Callback for the cost dialog, dispatching on dialogAction; denying clears waitState, and
 * cancelling does nothing.
 */
package com.solnonia.afk;

import com.solnonia.config.Entity;
import com.solnonia.network.PacketSender;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class IdleDialogCallback implements ConfirmCallback {
	final AutoIdleScreen screen;

	IdleDialogCallback(AutoIdleScreen idle) {
		this.screen = idle;
	}

	@Override
	public final void onConfirm(ConfirmDialog source) {
		switch (this.screen.dialogAction) {
		case 3:
			this.screen.waitState = 1;
			PacketSender.sendRefresh();
			// The refresh is sent before the check. The check compares valueSlot3 + valueSlot2
			// with three per total run: 10 + 5 with 4 runs leaves 3, so the buttons hide and
			// completedFlag is set.
			boolean affordable = Entity.current().valueSlot3 + Entity.current().valueSlot2
					- this.screen.totalCount * 3 >= 0L;
			if (affordable) {
				if (this.screen.activeCancelButton != null) {
					this.screen.activeCancelButton.setVisible(false);
				}

				if (this.screen.activeFinishButton != null) {
					this.screen.activeFinishButton.setVisible(false);
				}

				this.screen.completedFlag = true;
			}
			break;
		case 4:
			this.screen.stageReady = false;
			PacketSender.sendAction(this.screen.totalCount, 1);
		}
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onDeny() {
		this.screen.waitState = 0;
	}
}
