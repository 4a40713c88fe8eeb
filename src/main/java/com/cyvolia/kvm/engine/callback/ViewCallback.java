/*
 * Receives a download event with a code and value, and press, drag and release positions.
 */
package com.cyvolia.kvm.engine.callback;

public interface ViewCallback {
    void onEvent(DownloadFile file, int code, int value);

    void onPress(int x, int y);

    void onDrag(int x, int y);

    void onRelease(int x, int y);
}
