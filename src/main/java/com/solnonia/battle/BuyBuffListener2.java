/*
 * Callback for the type 2 buy dialog: confirming sends the instant-challenge request with type 2,
 * while cancel and deny do nothing.
 */
package com.solnonia.battle;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class BuyBuffListener2 implements ConfirmCallback {
    final BossBattle owner;

    BuyBuffListener2(BossBattle screen) {
        owner = screen;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        BossBattle screen = this.owner;
        BossBattle.sendChallengeNow(Byte.valueOf((byte) 2));
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
