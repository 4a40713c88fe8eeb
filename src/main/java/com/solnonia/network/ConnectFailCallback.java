/*
 * Callback for the connect-failure dialog: button 0 makes the manager retry, any other button
 * exits the app only when mode is 0, and every result returns true.
 */
package com.solnonia.network;

import com.solnonia.session.DialogCallback;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.platform.Platform;

final class ConnectFailCallback implements DialogCallback {
    final ConnectionManager manager;
    final int mode;

    ConnectFailCallback(ConnectionManager connManager, int i) {
        this.manager = connManager;
        this.mode = i;
    }

    @Override
    public final boolean onResult(Dialog dialog, int code) {
        if (code == 0) {
            this.manager.onRetry();
        } else if (this.mode == 0) {
            Platform.exit();
        }
        return true;
    }
}
