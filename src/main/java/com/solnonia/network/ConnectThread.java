/*
 * Thread that opens the owner's connection, then sends the given message if one was passed and the
 * link came up; otherwise it hides the session loading screen.
 */
package com.solnonia.network;

import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.net.Message2;

final class ConnectThread extends Thread {
    final Message2 callback;
    final ConnectionManager owner;
    final ConnectionManager listener;

    ConnectThread(ConnectionManager owner, String threadName, ConnectionManager listener, Message2 callback) {
        super(threadName);
        this.owner = owner;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        System.err.println("起服");
        // sessionInfo and retryCount are read when the thread runs, not when it was created.
        this.owner.connection.connect(this.listener, this.owner.sessionInfo, this.owner.retryCount);
        if (this.callback != null && this.owner.connection.isConnected()) {
            this.owner.connection.send(this.callback);
            System.err.println("起服发消息");
        } else if (GameSession.loadingScreen != null) {
			GameSession.loadingScreen.onHide();
        }

    }
}
