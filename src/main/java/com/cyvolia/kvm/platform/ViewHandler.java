/*
 * Runs on the Looper of the thread that built the view. Message 2 installs the TextProvider in
 * msg.obj, marks the view ready and shows the input field with its text; message 3 clears ready
 * and hides it; other codes are ignored.
 */
package com.cyvolia.kvm.platform;

import android.os.Handler;
import android.os.Message;

final class ViewHandler extends Handler {

    final GameSurfaceView owner;

    ViewHandler(GameSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                TextProvider callback = (TextProvider) msg.obj;
                owner.ready = true;
                owner.currentCallback = callback;
                Platform.showInputField(callback.getText());
                break;
            case 3:
                owner.ready = false;
                Platform.hideInputField();
                break;
        }
    }
}
