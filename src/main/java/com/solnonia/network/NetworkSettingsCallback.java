/*
 * Callback for the no-network dialog: button 0 opens wireless settings and returns false, button 1
 * retries through the manager and returns true, and any other button exits only when mode is 0,
 * returning true then and false otherwise.
 */
package com.solnonia.network;

import com.solnonia.session.DialogCallback;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.platform.Platform;

final class NetworkSettingsCallback implements DialogCallback {
    final ConnectionManager manager;
    final int mode;

    NetworkSettingsCallback(ConnectionManager connManager, int i) {
        this.manager = connManager;
        this.mode = i;
    }

    @Override
    public final boolean onResult(Dialog dialog, int code) {
        boolean handled = false;
        if (code == 0) {
            Platform.openWirelessSettings();
        } else if (code == 1) {
            this.manager.onRetry();
            handled = true;
        } else if (this.mode == 0) {
            Platform.exit();
            handled = true;
        }
        return handled;
    }
}
