/*
 * Callback for the sell dialog. Result 1 opens a second dialog to confirm selling everything,
 * handled by SellConfirmAction, while result 0 calls sendAction((byte) 1, 0) at once.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/**
 * 出售道具对话框的回调：选择出售全部时再弹出确认框
 */
final class SellPromptHandler implements DialogCallback {
	final ItemDetailPanel owner;

	SellPromptHandler(ItemDetailPanel manager) {
		owner = manager;
	}

	@Override
	public final boolean onResult(Dialog dialog, int result) {

		// Only the sell-all choice asks a second time.
		if (result == 1) {
			Dialog Confirm = new Dialog();
			Confirm.setTitle("确定出售");
			Confirm.showThreeButtons("你确定要出售全部道具吗？", "确定", "取消", new SellConfirmAction(this));
		} else if (result == 0) {
			ItemDetailPanel.sendAction((byte) 1, 0);
		}
		return true;
	}
}
