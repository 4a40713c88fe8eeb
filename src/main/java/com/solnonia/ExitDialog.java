/*
 * Exit confirmation that hands result 0 to ChannelSdkHandler.exitGame and does nothing for any
 * other result.
 */
package com.solnonia;

import com.cyvolia.kvm.platform.PromptDialog;

final class ExitDialog extends PromptDialog {
	final ChannelSdkHandler owner;

		ExitDialog(ChannelSdkHandler owner, String t, String m, String s, String c) {
		super(t, m, s, c);
		this.owner = owner;
	}

	@Override
	public final void onResult(int result) {
		if(result == 0)
			owner.exitGame();
	}
}
