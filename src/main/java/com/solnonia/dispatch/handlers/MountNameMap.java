package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;

/**
 * Starts with no entries, built through IntMap(32). get returns an empty string instead of null
 * for any absent key.
 */
final class MountNameMap extends IntMap {

    MountNameMap() {
        super(32);
    }

    @Override
    public final Object get(int key) {
        String name = (String) super.get(key);
        return name == null ? "" : name;
    }
}
