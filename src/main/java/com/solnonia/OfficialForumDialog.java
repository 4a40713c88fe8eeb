/*
 * Exit prompt for C1wan and C1wan360: result 0 opens GameConfig.WEBSITE_URL, then the game exits
 * on any result.
 */
package com.solnonia;

import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;

final class OfficialForumDialog extends PromptDialog {
	final ChannelSdkHandler owner;

		OfficialForumDialog(ChannelSdkHandler owner, String t, String m, String s, String c) {
		super(t, m, s, c);
		this.owner = owner;
	}

	@Override
	public final void onResult(int result) {
		if (result == 0) {
			Platform.openUrl(GameConfig.WEBSITE_URL);
		}
		Platform.exit();
	}
}
