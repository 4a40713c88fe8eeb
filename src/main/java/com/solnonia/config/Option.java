/*
 * Configurable option identified by a kind byte and kept in a static registry. valueFor picks
 * between its low and high values by comparing a key with the shared defaultValue.
 */
package com.solnonia.config;

import java.util.ArrayList;

public final class Option {
    public static final ArrayList registry = new ArrayList(3);
    public static byte defaultKey = -1;
    public static byte defaultValue = -1;
    private byte kind;
    private short low;
    private short high;
    private String label;

    public Option() {
        this.label = null;
    }

    public static Option findByKind(final int wantedKind) {
        Option found = null;
        for (int index = 0; index < registry.size(); ++index) {
            // The byte kind is compared with an int, so kinds outside the byte range never match;
            // the first match wins, and a miss returns null.
            if (((Option) registry.get(index)).kind == wantedKind) {
                found = (Option) registry.get(index);
                break;
            }
        }
        return found;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void configure(final String label, final short low, final short high, final byte kind) {
        this.low = low;
        this.high = high;
        this.kind = kind;
        this.label = label;
    }

    public final int valueFor(final int key) {
        // With defaultValue at its initial -1, valueFor(-1) returns low and any other key returns
        // high. Before configure, both are 0.
        return (key == Option.defaultValue) ? this.low : this.high;
    }
}
