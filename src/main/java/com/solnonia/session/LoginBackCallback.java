/*
 * Confirm handler for the disconnect dialog. On button 0 it sends "backlogin" to ChannelManager,
 * ticks ServerManager and starts a full logout. It always returns true, so the dialog hides.
 */
package com.solnonia.session;

import com.solnonia.network.ServerManager;
import com.cyvolia.channel.ChannelManager;

final class LoginBackCallback implements DialogCallback {
    @Override
    public final boolean onResult(final Dialog dialog, final int n) {
        if (n == 0) {
            ChannelManager.sendCall("backlogin");
            ServerManager.instance.tick();
            GameSession.logoutToLogin();
        }
        return true;
    }
}
