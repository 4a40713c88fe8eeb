package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;

final class MountIconMap extends IntMap {

    /** Plain white, the colour the engine gives text that carries none (HtmlTags.whiteFont). */
    private static final Integer PLAIN_COLOR = Integer.valueOf(0xffffff);

    MountIconMap() {
        // The colours of keys 0 to 6 come from the server: the 8053 config reply puts them here
        // (ProtocolHandler, "iconCount" block).
    }

    @Override
    public final Object get(int key) {
        // Never returns null; a missing key gives the entry of key 5, and plain white while the
        // table is still empty.
        Integer icon = (Integer) super.get(key);
        if (icon == null) {
            icon = (Integer) super.get(5);
        }
        return icon == null ? PLAIN_COLOR : icon;
    }
}
