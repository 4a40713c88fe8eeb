/*
 * Undoes one pending attribute step on a LieutenantPanel: it refunds the cost of the last bought
 * step to PointAllocDialog.savedPoints, flags pendingRefresh and lowers selectedIndex.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * "减少属性按钮"事件：退回上一级的花费
 */
final class DecreaseAttributeHandler extends EmptyEventListener {
	final LieutenantPanel owner;

	@Override
	public final void onHit(Widget event, TouchEvent touch) {
		// At index 0 nothing is pending, so the hit is ignored.
		if (owner.selectedIndex > 0) {
			// The refund comes from items[selectedIndex-1], the step bought last: index 2,
			// items[1].cost 30 and savedPoints 10 give savedPoints 40 and index 1.
			PointAllocDialog.savedPoints = ((AttributeStep) owner.items.get(owner.selectedIndex - 1)).cost
					+ PointAllocDialog.savedPoints;
			PointAllocDialog.pendingRefresh = true;
			owner.selectedIndex--;
			System.out.println("属性 ： " + (int) owner.quality + "   改变的值   ：" + owner.selectedIndex);
			// The ints are summed before the string is joined: level 5 and index 1 show "6".
			owner.levelLabel.setText(owner.level + owner.selectedIndex + "");
		}
	}

	DecreaseAttributeHandler(LieutenantPanel manager) {
		owner = manager;
	}
}
