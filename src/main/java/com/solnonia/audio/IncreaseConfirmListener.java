/*
 * Handles the answer to the increase dialog. On result 0 it checks the level cap and the points
 * again, then takes the next step's cost, raises selectedIndex and updates the level label.
 */
package com.solnonia.audio;

import com.solnonia.MessageOverlay;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/**
 * 加属性确认框的回调：扣除点数并提升一级
 */
final class IncreaseConfirmListener implements DialogCallback {
	final IncreaseAttributeHandler handler;

	@Override
	public final boolean onResult(Dialog dialog, int result) {

		// Any other result changes nothing.
		if (result == 0) {
			// The last step's limit caps level + selectedIndex.
			int maxVal = ((AttributeStep) handler.owner.items.get(handler.owner.items.size() - 1)).limit;
			System.out.println("属性 ： " + (int) handler.owner.quality + "   改变的值   ：" + handler.owner.selectedIndex);
			int totalCost = ((AttributeStep) handler.owner.items.get(handler.owner.selectedIndex)).cost;
			// With level 3, index 1 and limit 5, 4 < 5 lets the purchase go ahead; at 5 the title
			// is shown instead.
			if (handler.owner.selectedIndex + handler.owner.level < maxVal) {
				// savedPoints is static and is read again when the answer arrives, not when the
				// dialog opened.
				if (PointAllocDialog.savedPoints < totalCost) {
					MessageOverlay.show(((AttributeStep) handler.owner.items.get(handler.owner.selectedIndex)).lackText);
				} else {
					// With savedPoints 50 and cost 20, 30 remain, and pendingRefresh is raised.
					PointAllocDialog.savedPoints = PointAllocDialog.savedPoints - totalCost;
					PointAllocDialog.pendingRefresh = true;
					handler.owner.selectedIndex++;
					handler.owner.levelLabel.setText((handler.owner.selectedIndex + handler.owner.level) + "");
					System.out.println("属性 ： " + (int) handler.owner.quality + "   改变的值   ：" + handler.owner.selectedIndex);
				}
			} else {
				MessageOverlay.show(handler.owner.title);
			}
		}
		return true;
	}

	IncreaseConfirmListener(IncreaseAttributeHandler behavior) {
		handler = behavior;
	}
}
