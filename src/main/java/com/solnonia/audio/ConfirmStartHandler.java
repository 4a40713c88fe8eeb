package com.solnonia.audio;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 点击后把选中的名称交给 soulPanel 并打开其第三个标签页
 */
final class ConfirmStartHandler extends EmptyEventListener {
	final ItemDetailPanel owner;

	ConfirmStartHandler(ItemDetailPanel manager) {
		owner = manager;
	}

	@Override
	public final void onHit(Widget event, TouchEvent touch) {
		// The ticket manager is disabled and reloaded before the name is handed over, so it is
		// reset before the third tab opens.
		GameScreen.ticketManager.setEnabled(false);
		GameScreen.ticketManager.reload();
		System.out.println(owner.selectedName);
		// enterMode opens the third tab (index 2) at the lieutenant the hunt found.
		GameScreen.soulPanel.enterMode(owner.soulId);
	}
}
