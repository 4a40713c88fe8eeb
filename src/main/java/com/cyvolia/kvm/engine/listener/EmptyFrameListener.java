/*
 * No-op FrameListener. Subclasses may override drawBefore, but drawAfter is final and always does
 * nothing.
 */
package com.cyvolia.kvm.engine.listener;

import com.cyvolia.kvm.platform.Renderer;

public class EmptyFrameListener implements FrameListener {
    @Override
    public void drawBefore(Renderer g, int originX, int originY) {
    }

    @Override
    public final void drawAfter(Renderer g, int originX, int originY) {
    }
}
