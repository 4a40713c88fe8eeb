/*
 * Static caches of sprites, drawables, animations and byte streams keyed by int id, plus the
 * loading and eviction of sprite bitmaps. A hit in getSpriteOrLoad marks the image used and, when
 * acquire reports a load is due, runs an ImageLoader inline or through EngineDispatcher. A
 * successful load posts a LoadCallback to mainQueue, and lookups may also post a CacheSweeper
 * there. Both only take effect once runMainTasks drains that queue.
 */
package com.cyvolia.kvm.engine.cache;

import com.cyvolia.io.DataReader;
import com.cyvolia.io.stream.DataInputStream;
import com.cyvolia.io.stream.DataStreamReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.sprite2.Sprite;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.SpriteImage;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageCache {
    public static IntMap spriteCache = new IntMap(1);
    public static IntMap tileCache = new IntMap(1);
    public static IntMap animationCache = new IntMap(1);
    public static IntMap streamCache = new IntMap(1);
    public static int loadCount = 0;
    public static int cacheBytes = 0;
    public static final LinkedList loadQueue = new LinkedList();
    public static final LinkedList mainQueue = new LinkedList();
    /**
     * Compared with differences of Platform.getNanoTime, so the interval is in that clock's units,
     * whatever the name says.
     */
    private static long sweepIntervalMs = 180000000000L;
    private static int level = -1;
    private static long lastSweepTime = 0L;
    private static boolean pendingFlag = false;
    public static String loadingText = "加载中...";
    private static int pendingCount = 0;
    private static long timestamp = 0L;
    public static float loadProgress = 0.0F;
    public static float loadTotal = 100.0F;
    /**
     * Set while a CacheSweeper is queued or running, so at most one is outstanding; the sweeper
     * clears it when it finishes.
     */
    static AtomicBoolean sweepRunning = new AtomicBoolean();
    static long lastSweepCheck = 0L;

    public static SpriteImage getSprite(int id) {
        return getSpriteOrLoad(id, false);
    }

    public static SpriteImage getSpriteOrLoad(int id, boolean immediate) {
        SpriteImage image;
        // Sweep unused images periodically or once the cache grows too large.
        if (lastSweepCheck == 0L) {
            // The first lookup only records the time and never sweeps.
            lastSweepCheck = Platform.getNanoTime();
        } else if (!sweepRunning.get()) {
            if (Platform.getNanoTime() - lastSweepCheck >= sweepIntervalMs) {
                lastSweepCheck = Platform.getNanoTime();
                scheduleSweep();
            } else if (cacheBytes >= 12582912) {
                scheduleSweep();
            }
        }

        // Ids of zero or below are never looked up. A miss also returns null and starts no load.
        if (id <= 0) {
            image = null;
        } else {
            image = (SpriteImage)spriteCache.get(id);
            if (image == null) {
                image = null;
            } else {
                if (image.acquire()) {
                    ImageLoader loader = new ImageLoader(image);
                    if (immediate) {
                        loader.run();
                    } else {
                        EngineDispatcher.runOrPost(loader);
                    }
                }

                // Every hit counts as a use, which the sweeper reads through isUnused before
                // freeing a bitmap.
                image.markUsed();
            }
        }

        return image;
    }

    public static void runMainTasks() {
        // The lock is held while tasks run. Java monitors are reentrant, so a task that posts from
        // this thread is drained in the same pass, while posts from other threads wait until
        // draining ends.
        synchronized(mainQueue) {
            while(true) {
                Runnable task = (Runnable)mainQueue.poll();
                if (task == null) {
                    break;
                }

                task.run();
            }

        }
    }

    public static void postToMain(Runnable task) {
        synchronized(mainQueue) {
            mainQueue.offer(task);
        }
    }

    public static PartContainer getDrawable(int id) {
        PartContainer part = (PartContainer)tileCache.get(id);
        if (part == null) {
            part = null;
        }

        return part;
    }

    public static Sprite getAnimation(int id) {
        Sprite animation = (Sprite)animationCache.get(id);
        if (animation == null) {
            animation = null;
        }

        return animation;
    }

    public static void updateAll() {
        Iterator iterator = tileCache.valueIterator();

        while(iterator.hasNext()) {
            PartContainer part = (PartContainer)iterator.next();
            part.trimParts();
        }

    }

    public static DataReader getStream(int id) {
        ImageData entry = (ImageData)streamCache.get(id);
        DataReader reader = null;
        if (entry != null) {
            // A fresh reader over the same array is made on each call, so readers never share a
            // position.
            reader = new DataInputStream(entry.data);
        }

        return reader;
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int value) {
        level = value;
    }

    private static void scheduleSweep() {
        if (sweepRunning.compareAndSet(false, true)) {
            postToMain(new CacheSweeper());
        }

    }

    /**
     * The body is empty, so the flush, trim and release paths that call it free nothing.
     */
    public static void clearAll() {
    }

    // Other spellings the game calls
    private static final ImageCache INSTANCE = new ImageCache();
    /** Set by the loading screen: percentage of the current load shown as done (100 = idle). */
    public static int loadRate = 100;
    /** The cache is static; the instance only serves callers that hold it in a local. */
    public static ImageCache getInstance() { return INSTANCE; }
    public static ImageCache instance() { return INSTANCE; }
    /** The static cache needs no set-up or bracketing: these calls have nothing to do. */
    public static void init() { }
    public static void prepare() { }
    public static void ensureLoaded() { }
    public static void begin() { }
    public static void end() { }
    public static void refresh() { }
    public static SpriteImage get(int id) { return getSprite(id); }
    public static SpriteImage get(int id, boolean immediate) { return getSpriteOrLoad(id, immediate); }
    public static SpriteImage getImage(int id) { return getSprite(id); }
    public static SpriteImage getImage(int id, boolean immediate) { return getSpriteOrLoad(id, immediate); }
    public static SpriteImage find(int id) { return getSprite(id); }
    public static SpriteImage peek(int id) { return getSprite(id); }
    public static SpriteImage findSprite(int id, boolean immediate) { return getSpriteOrLoad(id, immediate); }
    public static SpriteImage getFrame(int id) { return getSprite(id); }
    public static SpriteImage load(int id) { return getSpriteOrLoad(id, true); }
    public static SpriteImage load(int id, boolean immediate) { return getSpriteOrLoad(id, immediate); }
    public static SpriteImage loadImage(int id) { return getSpriteOrLoad(id, true); }
    public static SpriteImage loadImage(int id, boolean immediate) { return getSpriteOrLoad(id, immediate); }
    public static SpriteImage loadSprite(int id) { return getSpriteOrLoad(id, true); }
    public static PartContainer getLayout(int id) { return getDrawable(id); }
    public static PartContainer loadLayout(int id) { return getDrawable(id); }
    public static PartContainer loadForm(int id) { return getDrawable(id); }
    public static PartContainer loadPanel(int id) { return getDrawable(id); }
    public static PartContainer createScene(int id) { return getDrawable(id); }
    public static void release() { clearAll(); }
    public static void flush() { clearAll(); }
    public static void clear() { clearAll(); }
    public static void clearCache() { clearAll(); }
    public static void releaseAll() { clearAll(); }
    public static void releaseUnused() { clearAll(); }
    public static void unload() { clearAll(); }
    public static void unloadLayouts() { clearAll(); }
    public static void reset() { clearAll(); }
    /** The directory name the resources are kept under on external storage. */
    public static String getResourceDir() { return FileStorage.getRootDirName(); }

    /** The cached byte block id as a stream reader, or null when it is not cached. */
    public static DataStreamReader openStream(int id) {
        ImageData entry = (ImageData)streamCache.get(id);
        if (entry == null) {
            return null;
        }

        return new DataStreamReader(new java.io.DataInputStream(new ByteArrayInputStream(entry.data)));
    }
}
