/*
 * Checks on a hit whether a LieutenantPanel can buy its next AttributeStep. It shows a message
 * when it can't, and otherwise opens a confirm dialog whose IncreaseConfirmListener makes the
 * purchase.
 */
package com.solnonia.audio;

import com.solnonia.MessageOverlay;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * "加上属性按钮"事件：点数足够时弹出确认框
 */
final class IncreaseAttributeHandler extends EmptyEventListener {
	final LieutenantPanel owner;

	@Override
	public final void onHit(Widget event, TouchEvent touch) {

		// An index equal to items.size() means every step is bought: with 3 items and index 3, 4 >
		// 3, so the panel title is shown.
		if (owner.selectedIndex + 1 > owner.items.size()) {
			MessageOverlay.show(owner.title);
		} else if (PointAllocDialog.savedPoints < ((AttributeStep) owner.items
				.get(owner.selectedIndex)).cost) {
			MessageOverlay.show(((AttributeStep) owner.items.get(owner.selectedIndex)).lackText);
		} else {
			Dialog dialog = new Dialog();
			dialog.setTitle("温馨提示");
			// No points are taken here; the dialog's answer decides that.
			dialog.showThreeButtons(((AttributeStep) owner.items.get(owner.selectedIndex)).confirmText,
					"确定", "取消", new IncreaseConfirmListener(this));
		}
	}

	IncreaseAttributeHandler(LieutenantPanel manager) {
		owner = manager;
	}
}
