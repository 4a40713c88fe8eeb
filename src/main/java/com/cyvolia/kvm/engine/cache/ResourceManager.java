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

    // Other spellings the game calls
    public static ResourceManager instance() { return instance; }
    public static SpriteImage loadSprite(int id) { return getSprite(id); }
    public static SpriteImage loadSprite(int id, boolean immediate) { return ImageCache.getSpriteOrLoad(id, immediate); }
    public static SpriteImage load(int id, boolean immediate) { return ImageCache.getSpriteOrLoad(id, immediate); }
    public static SpriteImage loadImage(int id) { return getSprite(id); }
    public static SpriteImage get(int id) { return getSprite(id); }
    public static SpriteImage getImage(int id) { return getSprite(id); }
    public static SpriteImage findImage(int id) { return peekSprite(id); }
    public static PartContainer loadPanel(int id) { return getDrawable(id); }
    public static PartContainer getPanel(int id) { return getDrawable(id); }
    public static PartContainer getForm(int id) { return getDrawable(id); }
    public static void release() { flush(); }
    public static void releaseUnused() { trim(); }
    public static void releaseAnimations() { flush(); }
    /** The resource level: the highest index version read so far (-1 before any). */
    public static int getVersion() { return ImageCache.getLevel(); }
}
