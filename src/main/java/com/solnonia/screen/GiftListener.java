/*
 * Confirm handler for the shake button's gold-cost prompt. Confirming sends action 2 through
 * ShakeMoneyScreen.sendAction; cancel and deny do nothing.
 */
package com.solnonia.screen;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class GiftListener implements ConfirmCallback {
    final ShakeMoneyScreen screen;

    GiftListener(final ShakeMoneyScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onConfirm(final ConfirmDialog dialog) {
        ShakeMoneyScreen.sendAction((byte) 2);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
