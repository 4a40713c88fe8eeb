/*
 * Tells whether a resource file can be read from the SD resource folder instead of the copy
 * packed in the APK's assets. The answer comes from the download records kept by
 * callback.ResourceManager: a file counts only when its record says the SD copy is complete and
 * matches the target (ResourceManager.isReady), so a half-downloaded or outdated file is never
 * used. Before ResourceManager.load has read the records nothing is known, and the packed copy is
 * the one to use.
 */
package com.cyvolia.kvm.engine.assets;

import com.cyvolia.kvm.engine.callback.ResourceManager;

public final class AssetIndex {

    private AssetIndex() {
    }

    /** True when name, for example "apk_imgs.png", has a complete copy on the SD card. */
    public static boolean contains(String name) {
        try {
            return ResourceManager.isReady(name);
        } catch (NullPointerException notLoadedYet) {
            // isReady reads a record map that ResourceManager.load creates.
            return false;
        }
    }
}
