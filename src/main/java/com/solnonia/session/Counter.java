/*
 * A mutable per-key count held in SaveData's counters map.
 */
package com.solnonia.session;

final class Counter {
    final SaveData owner;
    int count;

    Counter(final SaveData owner) {
        super();
        this.owner = owner;
        this.count = 0;
    }
}
