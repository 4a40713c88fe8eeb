/*
 * Gives the abstract Widget hooks and the loading, release and load hooks empty bodies, so
 * subclasses override only what they use; dispatchEvent(UiEvent) overloads, not overrides, the
 * touch dispatcher.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.util.UiEvent;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Base class for simple widgets, with empty default hooks.
 */
public class SimpleWidget extends Widget {
    public void dispatchEvent(UiEvent event) {
    }

    @Override
    protected void paintSelf(Renderer renderer, int x, int y, int alpha) {
        if (opaque) {
            renderer.setColor(0);
            renderer.fillRect(x, y, this.width, this.height);
        }
        SpriteImage background = backgroundId > 0 ? ImageCache.getSprite(backgroundId) : null;
        if (background != null) {
            background.drawFrame(renderer, x, y, 0);
        }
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

    /** Sprite drawn (frame 0) under the content; set by setLayout, 0 for none. */
    protected int backgroundId = 0;
    /**
     * Layout hints that list containers honour; a plain container keeps them but lays out and
     * draws its children where they are.
     */
    protected boolean clipped, scrollEnabled;
    protected int alignment;
    protected int[] padding = new int[4];

    public void reset() { removeAllChildren(); }
    /** The background sprite, whose size the widget takes (its children are placed on it). */
    public void setLayout(int imageId) {
        this.backgroundId = imageId;
        SpriteImage background = ImageCache.getSprite(imageId);
        if (background != null) {
            setSize(background.getImageWidth(), background.getImageHeight());
        }
    }
    public void setClipped(boolean clipped) { this.clipped = clipped; }
    public void setScrollEnabled(boolean enabled) { this.scrollEnabled = enabled; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public void setPadding(int left, int top, int right, int bottom) { this.padding = new int[] {left, top, right, bottom}; }
    /** The framed look of a panel box: a border drawn round it (the plain frame is thinner). */
    public void initFrame() { this.borderWidth = 2; }
    public void initPlainFrame() { this.borderWidth = 1; }
    /** Whether the box fills its area before drawing (an opaque panel). */
    protected boolean opaque;
    public void setOpaque(boolean opaque) { this.opaque = opaque; }
    public void applyDefaultBackground() { initFrame(); }
    public void hideBackground() { this.borderWidth = 0; this.backgroundId = 0; this.opaque = false; }
}
