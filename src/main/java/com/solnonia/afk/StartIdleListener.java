/*
 * Start-button handler: clears the selection, then opens the stamina dialog when maxHitPoints is
 * 0. Otherwise it sends the run count with flag 0 when the count is positive, or shows a warning
 * that the count cannot be 0.
 */
package com.solnonia.afk;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class StartIdleListener extends EmptyEventListener {
	final AutoIdleScreen screen;

	StartIdleListener(AutoIdleScreen idle) {
		super();
		this.screen = idle;
	}

	@Override
	public final void onHit(Widget src, TouchEvent e) {
		this.screen.startButton.setSelected(false);
		if (Entity.current().maxHitPoints == 0) {
			StaminaDialog.showStaminaDialog();
		} else if (this.screen.hangCount > 0) {
			PacketSender.sendAction(this.screen.hangCount, 0);
		} else {
			MessageOverlay.show("挂机数不能为0！");
		}
	}
}
