/*
 * Callback for the type 0 buy dialog: confirming sends buff button type 0 to the game server,
 * while cancel and deny do nothing.
 */
package com.solnonia.battle;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class BuyBuffListener0 implements ConfirmCallback {
   final BossBattle owner;
    BuyBuffListener0(BossBattle screen) {
        owner = screen;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        BossBattle screen = this.owner;
        BossBattle.sendBuffButtonType(Byte.valueOf((byte) 0));
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
