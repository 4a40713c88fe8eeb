/*
 * Gives the body colour string per channel. Every stored key and the fallback for unknown keys
 * hold the same string, so all message bodies share one colour.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.util.IntMap;

final class DefaultChannelColors extends IntMap {
    @Override
    public final Object get(int i) {
        String s = (String) super.get(i);
        return s == null ? "ffffff" : s;
    }

    DefaultChannelColors() {
        put(-1, "ffffff");
        put(8, "ffffff");
        put(16, "ffffff");
        put(256, "ffffff");
        put(32, "ffffff");
        put(64, "ffffff");
        put(128, "ffffff");
        put(512, "ffffff");
        put(1, "ffffff");
        put(4, "ffffff");
        put(2, "ffffff");
    }
}
