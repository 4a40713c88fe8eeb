/*
 * Prompt with one button; whichever button is pressed, the program ends through Platform.exit.
 */
package com.cyvolia.kvm.platform;

final class ExitDialog extends PromptDialog {
	ExitDialog(String title, String message, String positiveText) {
		super(title, message, positiveText);
	}

	@Override
	public final void onResult(int button) {
		Platform.exit();
	}

}
