/*
 * Result handler for the gift button's coupon-cost dialog. Button 0 sends action 1, and onResult
 * returns true for every button.
 */
package com.solnonia.screen;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class ShakeListener implements DialogCallback {
    final ShakeMoneyScreen screen;

    ShakeListener(final ShakeMoneyScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int button) {
        if (button == 0) {
            ShakeMoneyScreen.sendAction((byte) 1);
        }
        return true;
    }
}
