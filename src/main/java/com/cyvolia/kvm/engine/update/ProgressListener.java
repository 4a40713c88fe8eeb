package com.cyvolia.kvm.engine.update;

import com.cyvolia.kvm.engine.callback.DownloadFile;
import com.cyvolia.kvm.engine.callback.ViewCallback;

/**
 * Progress events of the resource update, under their own names. It is a ViewCallback, so
 * UpdateManager hands it straight to callback.ResourceManager, whose events arrive here as:
 * onPress = unzip, onEvent = download, onRelease = copy of a bundled file, onDrag = index read.
 */
public interface ProgressListener extends ViewCallback {
    /** Bytes unzipped so far of tot. */
    void onUnzipProgress(int cur, int tot);

    /** Bytes of task downloaded so far of tot. */
    void onDownloadProgress(DownloadFile task, int cur, int tot);

    /** Bytes of a bundled file copied so far of tot. */
    void onCopyProgress(int cur, int tot);

    /** Resource records read so far of total. */
    void onReadProgress(int cur, int total);

    @Override
    default void onEvent(DownloadFile file, int code, int value) {
        onDownloadProgress(file, code, value);
    }

    @Override
    default void onPress(int x, int y) {
        onUnzipProgress(x, y);
    }

    @Override
    default void onDrag(int x, int y) {
        onReadProgress(x, y);
    }

    @Override
    default void onRelease(int x, int y) {
        onCopyProgress(x, y);
    }
}
