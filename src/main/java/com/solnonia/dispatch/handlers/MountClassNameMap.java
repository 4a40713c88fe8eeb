/*
 * Holds three fixed labels under keys 1 to 3; get returns an empty string, never null, for any
 * other key.
 */
package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;

final class MountClassNameMap extends IntMap {

    MountClassNameMap() {
        put(1, "战士");
        put(2, "弓箭手");
        put(3, "炼金术士");
    }

    @Override
    public final Object get(int key) {
        String name = (String) super.get(key);
        return name == null ? "" : name;
    }
}
