/*
 * Decodes one sprite's bitmap from a packed file chosen by the sprite's flags, starting at its
 * byte index. ImageCache builds it when acquire reports a load is due, and it may run on the
 * caller's thread or through EngineDispatcher. On success it leaves the cache bookkeeping to a
 * LoadCallback posted to mainQueue.
 */
package com.cyvolia.kvm.engine.cache;

import com.cyvolia.io.stream.DataStreamReader;
import com.cyvolia.kvm.engine.assets.AssetIndex;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.SpriteImage;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

final class ImageLoader implements Runnable {
    SpriteImage sprite = null;

    public ImageLoader(SpriteImage sprite) {
        this.sprite = sprite;
    }

    @Override
    public final void run() {
        // Does nothing unless the sprite is still in its loading state.
        if (this.sprite.isLoading()) {
            DataInputStream stream = null;
            // Flags 0 reads a per-scale file in head_imgs, 1 the shared apk_imgs.png resource, and
            // 2 a per-image file in one_file. In each case index is the byte offset skipped to
            // reach this sprite's data.
            if (this.sprite.flags == 0) {
                try {
                    stream = FileStorage.openDataStream("head_imgs" + File.separator + "imgs_" + this.sprite.scale + ".png");
                    stream.skipBytes(this.sprite.index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.sprite.flags == 1) {
                try {
                    InputStream source;
                    // Passes 1 as the second argument to openResourceStream when AssetIndex lists
                    // the file, else 0.
                    if (AssetIndex.contains("apk_imgs.png")) {
                        source = FileStorage.openResourceStream("apk_imgs.png", 1);
                    } else {
                        source = FileStorage.openResourceStream("apk_imgs.png", 0);
                    }

                    stream = new DataInputStream(source);
                    stream.skipBytes(this.sprite.index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.sprite.flags == 2) {
                try {
                    stream = FileStorage.openDataStream("one_file" + File.separator + this.sprite.imageId + ".png");
                    stream.skipBytes(this.sprite.index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.sprite.resetState();
            }

            try {
                // On success, the sprite joins loadQueue and cacheBytes only later, when
                // runMainTasks runs the callback. A failed decode resets the sprite's state
                // instead.
                if (this.sprite.loadFromStream(new DataStreamReader(stream))) {
                    ImageCache.postToMain(new LoadCallback(this));
                } else {
                    this.sprite.resetState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including failed decodes.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
}
