/*
 * A fixed-size table of strings addressed by index, filled once and then read, such as the list
 * of security questions whose index the server sends. An index outside the table reads as null,
 * so an unknown index from the server gives no text rather than an exception.
 */
package com.cyvolia.kvm.engine.data;

public final class StringTable {
    private final String[] entries;

    /** A table of size empty entries (none if size is below 1). */
    public StringTable(int size) {
        entries = new String[Math.max(0, size)];
    }

    /** Stores value at index, which must lie inside the table. */
    public void set(int index, String value) {
        entries[index] = value;
    }

    /** The string at index, or null when nothing is stored there or index is outside the table. */
    public String get(int index) {
        return index >= 0 && index < entries.length ? entries[index] : null;
    }
}
