/*
 * Per-message state that MessageOverlay.draw reads and updates. run appends the entry to the
 * overlay list, the duration is stored in milliseconds, and a negative alpha marks the entrance
 * shake.
 */
package com.solnonia;

import com.cyvolia.kvm.engine.widget.SimpleWidget;

final class MessageEntry implements Runnable {

    boolean started;
    long durationMillis, startTime;
    short alpha = -10;
    final SimpleWidget view;

    MessageEntry(int duration, SimpleWidget lb) {
        durationMillis = (((long) duration) * 1000L);
        view = lb;
    }

    @Override
    public final void run() {
        MessageOverlay.messages.add(this);
    }
}
