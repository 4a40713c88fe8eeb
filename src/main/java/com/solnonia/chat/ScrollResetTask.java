/*
 * When run, resets the owning chat screen's nearby/friend layout scroll to 0; ChatScreen posts it
 * on every show.
 */
package com.solnonia.chat;

final class ScrollResetTask implements Runnable {
    @Override
    public final void run() {
        owner.scrollLayout.scrollTo(0);
    }

    final ChatScreen owner;

    ScrollResetTask(ChatScreen chatscreen) {
        owner = chatscreen;
    }
}
