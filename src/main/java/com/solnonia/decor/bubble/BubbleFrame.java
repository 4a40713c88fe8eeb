package com.solnonia.decor.bubble;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Background of a tip bubble: the bubble frame image stretched over the widget's size.
 */
public final class BubbleFrame extends SimpleWidget {

    /** The bubble frame, the same image the plain tooltip balloon draws. */
    private static final int FRAME_IMAGE = 1848;

    /**
     * Fits the size to the frame after a resize: a frame is never drawn smaller than its image,
     * so the corners stay whole. Callers measure the frame after this.
     */
    public void rebuild() {
        SpriteImage frame = ImageCache.getSprite(FRAME_IMAGE);
        if (frame != null) {
            setSize(Math.max(width, frame.getImageWidth()), Math.max(height, frame.getImageHeight()));
        }
    }

    @Override
    protected void paintSelf(Renderer g, int x, int y, int alpha) {
        SpriteImage frame = ImageCache.getSprite(FRAME_IMAGE);
        if (frame != null) {
            frame.drawFrameBasic(g, x, y, width, height);
        }
    }
}
