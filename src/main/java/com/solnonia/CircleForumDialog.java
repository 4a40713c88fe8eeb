/*
 * Exit prompt for downjoy: result 0 opens GameConfig.PROMOTION_URL, and the game then exits
 * whatever the answer.
 */
package com.solnonia;

import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;

final class CircleForumDialog extends PromptDialog {
	final ChannelSdkHandler owner;

    CircleForumDialog(ChannelSdkHandler owner, String t, String m, String s, String c) {
        super(t, m, s, c);
        this.owner = owner;

    }

    @Override
    public final void onResult(int result) {
        if (result == 0) {
            Platform.openUrl(GameConfig.PROMOTION_URL);
        }
        Platform.exit();
    }
}
