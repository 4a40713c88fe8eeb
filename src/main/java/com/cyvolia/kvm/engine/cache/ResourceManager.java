/*
 * Static front over ImageCache, with a stateless singleton. getSprite decodes on the calling
 * thread when a load is due, while peekSprite leaves that to EngineDispatcher. flush and trim both
 * end in ImageCache.clearAll.
 */
package com.cyvolia.kvm.engine.cache;

import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    public static ResourceManager getInstance() {
        return instance;
    }

    public static void init() {
    }

    public static SpriteImage getSprite(int id) {
        return ImageCache.getSpriteOrLoad(id, true);
    }

    public static SpriteImage peekSprite(int id) {
        return ImageCache.getSprite(id);
    }

    public static void flush() {
        ImageCache.clearAll();
    }

    public static PartContainer getDrawable(int id) {
        return ImageCache.getDrawable(id);
    }

    public static void trim() {
        ImageCache.clearAll();
    }
}
