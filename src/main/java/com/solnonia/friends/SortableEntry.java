/*
 * Compares only by ascending rank; equal ranks return 0 whatever id, name, time or label hold.
 */
package com.solnonia.friends;

final class SortableEntry implements Comparable {
    /** Sort key. */
    int rank;

    long id;
    String name;
    long time;
    String label;

    @Override
    public final int compareTo(Object obj) {
        SortableEntry other = (SortableEntry) obj;
        return rank < other.rank ? -1 : rank > other.rank ? 1 : 0;
    }

}
