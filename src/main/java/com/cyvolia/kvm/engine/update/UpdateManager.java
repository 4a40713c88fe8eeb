package com.cyvolia.kvm.engine.update;

import com.cyvolia.kvm.engine.callback.ResourceManager;

/**
 * The resource update steps under the names the login screen uses, over
 * callback.ResourceManager: setProgressView reads the download index and the bundled resources,
 * setStage processes the local (0) or online (1) entries, checkUpdate looks up one url and finish
 * reads the head images from external storage.
 */
public final class UpdateManager {
    private static ProgressListener progressView = null;

    private UpdateManager() {
    }

    /** Binds view to the progress events and loads the index and bundled resources at once. */
    public static void setProgressView(ProgressListener view) {
        progressView = view;
        ResourceManager.load(view);
    }

    public static ProgressListener getProgressView() {
        return progressView;
    }

    /** 0 copies or unzips the bundled files, anything else downloads the online ones. */
    public static void setStage(int mode) {
        ResourceManager.processEntries(mode);
    }

    public static UpdateResult checkUpdate(String url) {
        return new UpdateResult(ResourceManager.requestResource(url));
    }

    public static void finish() {
        ResourceManager.loadHeadImages();
    }
}
