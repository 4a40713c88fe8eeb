/*
 * Runs from mainQueue, freeing the bitmaps of loaded sprites that are expired or unused. It keeps
 * cacheBytes in step and publishes queue size and byte total to Platform.
 */
package com.cyvolia.kvm.engine.cache;

import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.SpriteImage;

final class CacheSweeper implements Runnable {
    @Override
    public final void run() {
        // Walks backwards, so removing the current element never shifts one not yet visited.
        for(int i = ImageCache.loadQueue.size() - 1; i >= 0; --i) {
            SpriteImage image = (SpriteImage)ImageCache.loadQueue.get(i);
            boolean expired = image.isExpired();
            boolean unused = image.isUnused();
            if ((expired || unused) && image.freeBitmap()) {
                ImageCache.cacheBytes -= image.getByteSize();
                ImageCache.loadQueue.remove(image);
            }

            Platform.mode = ImageCache.loadQueue.size();
            Platform.statusCode = ImageCache.cacheBytes;
            // Resets the use count of every visited image, removed or not, so the next sweep
            // judges only newer uses.
            image.clearUseCount();
        }

        ImageCache.sweepRunning.compareAndSet(true, false);
    }
}
