/*
 * Informational prompt: onResult ignores the button, so pressing it only closes the dialog.
 */
package com.cyvolia.kvm.platform;

final class MessageDialog extends PromptDialog {
	MessageDialog(String title, String message, String positiveText) {
		super(title, message, positiveText);
	}

	@Override
	public final void onResult(int button) {
	}

}
