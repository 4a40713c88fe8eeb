/*
 * Subtitle queue item holding a prepared label and its id, with -1 meaning none. compareTo orders
 * by order, which is -1 for every entry, so entries tie and SubtitleBar's stable sort keeps
 * arrival order.
 */
package com.solnonia;

import com.cyvolia.kvm.engine.widget.TextLabel;

final class QueueEntry
        implements Comparable {

    final SubtitleBar owner;
    final TextLabel label;
    final int id;
    final int order;

    QueueEntry(SubtitleBar owner, TextLabel label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
        order = -1;
    }

    /**
     * 按order升序排列。
     *
     * @param other
     * @return
     */
    @Override
    public final int compareTo(Object other) {
        QueueEntry otherEntry = (QueueEntry) other;
        return order - otherEntry.order;
    }
}
