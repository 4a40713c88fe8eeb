/*
 * Passes a positive-button click to its dialog as result 0; MessageHandler adds this button to
 * every dialog it builds.
 */
package com.cyvolia.kvm.platform;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	private final PromptDialog dialog;

	PositiveClickListener(PromptDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		dialog.onResult(0);
	}
}
