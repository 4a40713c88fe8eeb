/*
 * Runnable whose run opens the channel handler's exit dialog.
 */
package com.solnonia;

final class LogicShutdown implements Runnable {

    final KnightGameLogic logic;

    LogicShutdown(KnightGameLogic logic) {
        this.logic = logic;
    }

    @Override
    public final void run() {
        ChannelSdkHandler.instance.showExitDialog();
    }
}
