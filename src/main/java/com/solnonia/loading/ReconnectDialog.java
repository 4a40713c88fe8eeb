/*
 * Two-button prompt: button 0 opens LoginScreen.updateUrl through the platform, button 1 exits,
 * and any other index does nothing.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;

final class ReconnectDialog extends PromptDialog {
    final LoginScreen owner;

    ReconnectDialog(LoginScreen scene, String message, String title, String positiveBtn, String negativeBtn) {
        super(message, title, positiveBtn, negativeBtn);
        owner = scene;
    }

    @Override
    public final void onResult(int button) {
        if (button == 0) {
            Platform.openUrl(LoginScreen.updateUrl);
        } else if (button == 1) {
            Platform.exit();
        }
    }
}
