package com.cyvolia;

import com.cyvolia.kvm.engine.cache.ResourceManager;

/**
 * The engine set-up step the login screen runs once its resource index is read and before it
 * preloads images. The caches are static and the index is already loaded by then, so this only
 * runs the cache front's own init.
 */
public final class AppInit {

    private AppInit() {
    }

    public static void init() {
        ResourceManager.init();
    }
}
