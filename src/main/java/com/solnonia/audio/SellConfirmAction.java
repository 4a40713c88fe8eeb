/*
 * Callback for the sell-all confirm: result 0 calls ItemDetailPanel.sendConfirm((byte) 1, 0), and
 * other results do nothing.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/**
 * 确认出售全部道具的对话框回调
 */
final class SellConfirmAction implements DialogCallback {
	final SellPromptHandler prompt;

	SellConfirmAction(SellPromptHandler behavior) {
		prompt = behavior;
	}

	@Override
	public final boolean onResult(Dialog dialog, int result) {

		if (result == 0) {
			ItemDetailPanel.sendConfirm((byte) 1, 0);
		}
		return true;
	}
}
