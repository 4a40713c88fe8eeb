/*
 * Holds one consumed item's byte id and long count for BonusPanel.
 */
package com.solnonia.bonus;

final class ConsumedItem {
    byte itemId;
    long count;

    private ConsumedItem() {
    }

    ConsumedItem(byte marker) {
        this();
    }
}
