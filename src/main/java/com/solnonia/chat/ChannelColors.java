/*
 * Maps each chat channel bit to the colour string that ChatScreen puts on that channel's label.
 * get falls back to the string stored under -1 for any key not in the map.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.util.IntMap;

final class ChannelColors extends IntMap {
    @Override
    public final Object get(int i) {
        String s = (String) super.get(i);
        return s == null ? "d50503" : s;
    }

    ChannelColors() {
        put(-1, "d50503");
        put(8, "f561db");
        put(16, "eae900");
        put(256, "ffaa2f");
        put(32, "00eced");
        put(64, "00aeef");
        put(128, "e900db");
        put(512, "e900db");
        put(1, "d50503");
        put(4, "d50503");
        put(2, "d50503");
    }
}
