/*
 * Callback for the retry confirmation. Confirming charges one point locally, sends packet 1809 to
 * the game server and asks the arena screen to retry; cancel and deny leave everything unchanged.
 */
package com.solnonia.arena2;

import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.GameScreen;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.cyvolia.kvm.engine.net.Message2;

final class ChallengeConfirmListener implements ConfirmCallback {
    final ResultScreen owner;

    ChallengeConfirmListener(ResultScreen var1) {
        this.owner = var1;
    }

    @Override
    public final void onConfirm(ConfirmDialog var1) {
        // Decremented locally before the packet goes out; the packet itself carries only -1.
        Entity.current().maxHitPoints--;
        Message2 var2 = PacketRouter.createBuffer(1809);
        var2.writeInt(-1);
        ServerManager.sendToGame(var2);
        GameScreen.arenaScreen.retry();
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
