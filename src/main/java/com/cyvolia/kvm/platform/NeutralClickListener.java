/*
 * Passes a neutral-button click to its dialog as result 1, so PromptDialog subclasses can tell it
 * apart from the positive button's 0.
 */
package com.cyvolia.kvm.platform;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
	private final PromptDialog dialog;

	NeutralClickListener(PromptDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		dialog.onResult(1);
	}
}
