/*
 * Holds three fixed labels under keys 1 to 3; get gives an empty string, not null, for any other
 * key.
 */
package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;

final class MountRankNameMap extends IntMap {

    MountRankNameMap() {
        put(1, "前军");
        put(2, "中军");
        put(3, "后军");
    }

    @Override
    public final Object get(int key) {
        String name = (String) super.get(key);
        return name == null ? "" : name;
    }
}
