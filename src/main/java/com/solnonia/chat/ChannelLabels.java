/*
 * Maps each chat channel bit to the bracketed prefix shown before its messages. Any key not stored
 * falls back to the label that 1, 2 and 4 also hold.
 */
package com.solnonia.chat;

import com.cyvolia.kvm.engine.util.IntMap;

final class ChannelLabels extends IntMap {
    @Override
    public final Object get(int i) {
        String s = (String) super.get(i);
        return s == null ? "【系统】" : s;
    }

    ChannelLabels() {
        put(16, "【世界】");
        put(256, "【城镇】");
        put(64, "【阵营】");
        put(32, "【军团】");
        put(8, "【大喇叭】");
        put(128, "【私聊】");
        put(512, "【私聊】");
        put(1, "【系统】");
        put(4, "【系统】");
        put(2, "【系统】");
    }
}
