/*
 * Positive-button handler for AutoIdleScreen.showConfirm, dispatching on dialogAction. Action 1
 * repeats the cancel guard, then resets, reopens the picker and sends a cancel. Action 2 shows the
 * recharge screen. Action 3 marks waiting and requests a refresh. Action 4 resets and sends the
 * done count with flag 1. Other values do nothing.
 */
package com.solnonia.afk;

import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ConfirmActionListener extends EmptyEventListener {
	final AutoIdleScreen screen;

	ConfirmActionListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onHit(Widget source, TouchEvent event) {
		switch (this.screen.dialogAction) {
		case 1:
			if (this.screen.waitState != 1 || !this.screen.completedFlag) {
				if (this.screen.phase == 2) {
					this.screen.resetState();
					this.screen.onShow();
					this.screen.stageReady = false;
					PacketSender.sendCancel();
					GameScreen.world.arrowIndicator.setState((byte) 1);
				}
			}
			break;
		case 2:
			GameScreen.vipRechargeScreen.setShown(true);
			break;
		case 3:
			this.screen.waitState = 1;
			PacketSender.sendRefresh();
			break;
		case 4:
			this.screen.resetState();
			PacketSender.sendAction(this.screen.doneCount, 1);
		}

	}
}
