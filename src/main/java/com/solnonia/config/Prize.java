/*
 * Immutable prize entries kept in the static list all, with one sort order supplied both as
 * Comparable and as Comparator. Only type, rank, weight and order take part in comparisons.
 * timestamp, level, value, title and tier play no part in ordering.
 */
package com.solnonia.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Prize implements Comparable, Comparator {
    public static int count;
    public static final List all = new ArrayList();

    public final long timestamp;
    public final int level;
    public final byte type;
    public final long value;
    public final byte rank;
    public final String title;
    public final short weight;
    public final int order;
    public final byte tier;
    public final boolean special;

    public Prize(final long timestamp, final int level, final byte type, final long value, final byte rank, final String title, final short weight, final int order, final byte tier) {
        this.timestamp = timestamp;
        this.level = level;
        this.type = type;
        this.value = value;
        this.rank = rank;
        this.title = title;
        this.weight = weight;
        this.order = order;
        this.tier = tier;
        // Type 1 marks a prize as special, and compareOrder puts it ahead of every non-special
        // prize.
        this.special = type == 1;
    }

    // Special prizes first, then by descending rank, weight and order.
    private static int compareOrder(final Prize first, final Prize second) {
        byte result = 0;
        if (first.special && !second.special) {
            result = -1;
        } else if (!first.special && second.special) {
            result = 1;
        } else if (first.rank <= second.rank) {
            if (first.rank < second.rank) {
                result = 1;
            } else if (first.weight < second.weight) {
                result = 1;
            } else if (first.weight <= second.weight) {
                if (first.order < second.order) {
                    result = 1;
                } else if (first.order <= second.order) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public final int compare(final Object first, final Object second) {
        return compareOrder((Prize) first, (Prize) second);
    }

    @Override
    public final int compareTo(final Object other) {
        return compareOrder(this, (Prize) other);
    }

    @Override
    public final String toString() {
        return com.solnonia.widget.TextUtil.dumpFields(this, false);
    }
}
