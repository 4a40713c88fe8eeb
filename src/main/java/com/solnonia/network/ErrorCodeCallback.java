/*
 * Callback for the error-code dialog: button 0 asks the manager to log in again, any other button
 * exits the app, and each result returns true.
 */
package com.solnonia.network;

import com.solnonia.session.DialogCallback;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.platform.Platform;

final class ErrorCodeCallback implements DialogCallback {
    final ConnectionManager manager;

    ErrorCodeCallback(ConnectionManager connManager) {
        this.manager = connManager;
    }

    @Override
    public final boolean onResult(Dialog dialog, int code) {
        if (code == 0) {
            this.manager.onRelogin();
        } else {
            Platform.exit();
        }
        return true;
    }
}
