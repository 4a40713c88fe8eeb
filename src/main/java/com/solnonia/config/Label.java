/*
 * Immutable text entry with a width, a height and a key, alongside a shared static list and
 * counter.
 */
package com.solnonia.config;

import java.util.ArrayList;

public final class Label implements Comparable {
    public final String text;
    public final int width;
    public final int height;
    public final String key;
    public static int nextId;
    public static final ArrayList all = new ArrayList(16);

    public Label(final String text, final int width, final int height, final String key) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    @Override
    public final int compareTo(final Object other) {
        // Every label compares equal to every other, so a stable sort keeps labels in list order.
        return 0;
    }

    @Override
    public final String toString() {
        return com.solnonia.widget.TextUtil.dumpFields(this, false);
    }
}
