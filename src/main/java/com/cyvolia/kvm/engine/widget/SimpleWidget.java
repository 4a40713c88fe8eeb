/*
 * Gives the abstract Widget hooks and the loading, release and load hooks empty bodies, so
 * subclasses override only what they use; dispatchEvent(UiEvent) overloads, not overrides, the
 * touch dispatcher.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.util.UiEvent;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Base class for simple widgets, with empty default hooks.
 */
public class SimpleWidget extends Widget {
    public void dispatchEvent(UiEvent event) {
    }

    @Override
    protected void paintSelf(Renderer renderer, int x, int y, int alpha) {
    }

    @Override
    protected void onUpdate(int delta) {
    }

    public void readState(DataReader dataNode) {
    }

    public void release() {
    }

    public void load() {
    }

    // Other spellings the game calls
    /**
     * Default drawing mode (SpriteWidget.MODE_AUTO) that layout code passes as a mode argument.
     */
    public static final byte ALIGN_DEFAULT = 0;
}
