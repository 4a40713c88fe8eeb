/*
 * Dialog callback shown after a registration succeeds: whatever button result it receives, it
 * opens the server list and returns true.
 */
package com.solnonia.dispatch;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class ShowLoginCallback implements DialogCallback {
    @Override
    public final boolean onResult(Dialog dialog, int result) {
        GameSession.loginScreen.showServerList();
        return true;
    }
}
