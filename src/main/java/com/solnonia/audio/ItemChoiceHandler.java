/*
 * One listener serves both the icon and the confirm button of an ItemChoicePanel. Releasing the
 * confirm button sets focused, and hitting it clears focused and sends itemId on. Hitting the icon
 * calls cellTemplate.use with the current entity's id and the item id.
 */
package com.solnonia.audio;

import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * "商店界面" 道具单元的点击事件
 */
final class ItemChoiceHandler extends EmptyEventListener {
	final ItemChoicePanel owner;

	ItemChoiceHandler(ItemChoicePanel panel) {
		owner = panel;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent event) {

		// Choosing routes by the static kind: 1 goes to ItemDetailPanel, 2 to soulPanel, and
		// other values do nothing.
		if (widget == owner.confirmButton) {
			// focused, set in onRelease, is cleared here, so the panel's highlight goes off once
			// the button is hit.
			owner.focused = false;
			// kind is static, so the value given to the last ItemChoicePanel constructed decides
			// this for every panel.
			if (ItemChoicePanel.kind == 1) {
				ItemDetailPanel.selectItem(owner.itemId);
			} else if (ItemChoicePanel.kind == 2) {
				GameScreen.soulPanel.select(owner.itemId);
			}
		}
		if (widget == owner.icon) {
			System.out.println("item  is  clicked:" + owner.itemId);
			ItemGridPanel.cellTemplate.use(Entity.current().id, false, owner.itemId, 0L);
		}
	}

	@Override
	public final void onRelease(Widget widget, TouchEvent event) {

		if (widget == owner.confirmButton) {
			owner.focused = true;
		}
	}
}
