/*
 * Runs from mainQueue after a successful decode, so cache totals and loadQueue change only where
 * CacheSweeper also runs.
 */
package com.cyvolia.kvm.engine.cache;

final class LoadCallback implements Runnable {
    final ImageLoader loader;

    LoadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        this.loader.sprite.finishLoad();
        ImageCache.cacheBytes += this.loader.sprite.getByteSize();
        ImageCache.loadQueue.offer(this.loader.sprite);
    }
}
