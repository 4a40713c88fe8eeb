/*
 * Maps a hit on one of ItemDetailPanel's static tabButtons to that button's index and calls setTab
 * on the owning panel.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 标签按钮的点击事件：按被点按钮的序号切换标签页
 */
final class ButtonIndexHandler extends EmptyEventListener {
	final ItemDetailPanel owner;

	@Override
	public final void onHit(Widget event, TouchEvent touch) {

		// Buttons are compared by identity; any other widget, the fourth tab button included,
		// selects tab 3.
		if (ItemDetailPanel.tabButtons[0] == event) {
			owner.setTab((byte) 0);
		} else if (ItemDetailPanel.tabButtons[1] == event) {
			owner.setTab((byte) 1);
		} else if (ItemDetailPanel.tabButtons[2] == event) {
			owner.setTab((byte) 2);
		} else {
			owner.setTab((byte) 3);
		}
	}

	private ButtonIndexHandler(ItemDetailPanel manager) {
		owner = manager;
	}

	/**
	 * The byte argument is ignored; it only forwards to the private constructor.
	 */
	ButtonIndexHandler(ItemDetailPanel manager, byte unused) {
		this(manager);
	}
}
