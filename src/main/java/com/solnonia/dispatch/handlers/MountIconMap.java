package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.res.icons.IconIds;

final class MountIconMap extends IntMap {

    private final Integer defaultIcon;

    MountIconMap() {
        // Keys 0 to 6 each map to their own icon.
        put(1, Integer.valueOf(IconIds.ICON_1));
        put(3, Integer.valueOf(IconIds.ICON_3));
        put(6, Integer.valueOf(IconIds.ICON_6));
        put(0, Integer.valueOf(IconIds.ICON_0));
        put(4, Integer.valueOf(IconIds.ICON_4));
        put(2, Integer.valueOf(IconIds.ICON_2));
        put(5, Integer.valueOf(IconIds.ICON_5));
        // Unknown keys fall back to the same icon as key 5. A separate Integer instance is used,
        // but it carries an equal value.
        defaultIcon = new Integer(IconIds.ICON_5);
    }

    @Override
    public final Object get(int key) {
        // Never returns null; a missing key gives defaultIcon.
        Integer icon = (Integer) super.get(key);
        return icon == null ? defaultIcon : icon;
    }
}
