/*
 * Hash map from int keys to object values, without boxing the keys. byte and short keys widen to
 * int, so one class serves every small-key table. get is left overridable: lookup tables subclass
 * it to return a default for missing keys, and nothing inside this class calls get, so such an
 * override never changes put, remove or iteration. The methods are synchronized because the
 * image caches are filled by loader threads while the main thread reads them.
 */
package com.cyvolia.kvm.engine.util;

import java.util.ArrayList;
import java.util.Iterator;

public class IntMap {

    private static final class Entry {
        final int key;
        Object value;
        Entry next;

        Entry(int key, Object value, Entry next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }

    private Entry[] buckets;
    private int count;

    public IntMap() {
        this(16);
    }

    /**
     * The table starts with room for about capacity entries and doubles when it is three quarters
     * full; any capacity below 1 is treated as 1.
     */
    public IntMap(int capacity) {
        int size = 1;
        int wanted = Math.max(1, capacity) * 4 / 3 + 1;
        while (size < wanted && size < (1 << 30)) {
            size <<= 1;
        }
        buckets = new Entry[size];
    }

    /** The value stored under key, or null when there is none. */
    public synchronized Object get(int key) {
        for (Entry e = buckets[indexFor(key, buckets.length)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    /** Stores value under key and returns the value it replaces, or null. */
    public synchronized Object put(int key, Object value) {
        int index = indexFor(key, buckets.length);
        for (Entry e = buckets[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        buckets[index] = new Entry(key, value, buckets[index]);
        if (++count > buckets.length * 3 / 4) {
            grow();
        }
        return null;
    }

    /** Removes key and returns the value it held, or null when it was absent. */
    public synchronized Object remove(int key) {
        int index = indexFor(key, buckets.length);
        Entry previous = null;
        for (Entry e = buckets[index]; e != null; previous = e, e = e.next) {
            if (e.key == key) {
                if (previous == null) {
                    buckets[index] = e.next;
                } else {
                    previous.next = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized void clear() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        count = 0;
    }

    /**
     * Iterates over a snapshot of the values taken when this is called, in no particular order,
     * so the map may change while the caller walks it.
     */
    public synchronized Iterator valueIterator() {
        ArrayList values = new ArrayList(count);
        for (int i = 0; i < buckets.length; i++) {
            for (Entry e = buckets[i]; e != null; e = e.next) {
                values.add(e.value);
            }
        }
        return values.iterator();
    }

    private void grow() {
        if (buckets.length >= (1 << 30)) {
            return;
        }
        Entry[] old = buckets;
        Entry[] table = new Entry[old.length * 2];
        for (int i = 0; i < old.length; i++) {
            Entry e = old[i];
            while (e != null) {
                Entry next = e.next;
                int index = indexFor(e.key, table.length);
                e.next = table[index];
                table[index] = e;
                e = next;
            }
        }
        buckets = table;
    }

    /** Spreads the key bits so that keys differing only in high bits still use many buckets. */
    private static int indexFor(int key, int length) {
        int h = key * 0x9E3779B9;
        h ^= h >>> 16;
        return h & (length - 1);
    }

    // Other spellings the game calls
    public Object lookup(int key) { return get(key); }
}
