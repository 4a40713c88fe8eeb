package com.solnonia.shop;

/**
 * Shop items grouped under an integer key. Sorts ascending by that key.
 */
final class PriorityGroup implements Comparable {

    final int priority;

    final ShopItem[] entries;

    public PriorityGroup(int priority, ShopItem[] entries) {
        this.priority = priority;
        this.entries = entries;
    }

    @Override
    public final int compareTo(Object o) {
        PriorityGroup other = (PriorityGroup) o;
        // Compares explicitly instead of subtracting, so extreme key values cannot overflow the
        // result.
        return priority < other.priority ? -1 : (priority > other.priority ? 1 : 0);
    }
}
