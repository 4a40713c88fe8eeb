/*
 * Draws one sprite, or one frame of it, chosen by imageId, and keeps its own size in step with
 * what it draws. setImage takes the size from ImageCache; setFrame and paintSelf take it from
 * ResourceManager.peekSprite. A frame of -1 means the whole sprite, and an imageId of 0 or below
 * draws nothing. load and release pass the caching work to ImageCache.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class ImageView extends SimpleWidget {
    protected int imageId = 0;
    /**
     * -1 selects the whole sprite; other values pick a frame.
     */
    protected int frame = -1;
    /**
     * Combined with the renderer's getWidth value when painting.
     */
    protected int flags = 0;

    public ImageView() {
        this.type = 0;
        this.enabled = false;
    }

    @Override
    public void paintSelf(Renderer renderer, int i, int i2, int i3) {
        int i4 = 0;
        // Holds renderer.getWidth(), not this widget's width; it is compared against flags below.
        int width = renderer.getWidth();
        int i5 = this.imageId;
        if (i5 > 0) {
            ResourceManager.getInstance();
            SpriteImage peekSprite = ResourceManager.peekSprite(i5);
            if (peekSprite != null) {
                // The size is refreshed from the sprite on every paint.
                if (this.frame == -1) {
                    this.width = peekSprite.getWidth();
                    this.height = peekSprite.getHeight();
                    int flags = this.flags;
                    int i6 = i - this.posX;
                    int i7 = i2 - this.posY;
                    // the renderer's mode and the own flags may only differ if one of them is 0
                    if (width != flags) {
                        if (width != 0 && flags != 0) {
                            return;
                        }
                        // When exactly one value is 0, the sum equals the other; when they are
                        // equal, the drawing value stays 0. Example: renderer 0 and flags 2 draw
                        // with 2, both 2 draw with 0, and 1 with 2 draws nothing.
                        i4 = flags + width;
                    }
                    // A renderer value of -1 draws at y = i2 - posY - sprite height; -2 does the
                    // same on x with the sprite width.
                    if (width == -1) {
                        i2 = -this.posY - peekSprite.getHeight() + this.posY + i7;
                    } else if (width == -2) {
                        i = -this.posX - peekSprite.getWidth() + this.posX + i6;
                    }
                    peekSprite.drawFrame(renderer, i, i2, i4);
                } else {
                    // The frame branch follows the same flag rule, using the frame's dimensions.
                    this.width = peekSprite.getFrameWidth(this.frame);
                    this.height = peekSprite.getFrameHeight(this.frame);
                    int flags = this.flags;
                    if (width != flags) {
                        if (width != 0 && flags != 0) {
                            return;
                        }
                        i4 = flags + width;
                    }
                    if (width == -1) {
                        i2 = -this.posY - peekSprite.getFrameHeight(this.frame) + this.posY + (i2 - this.posY);
                    } else if (width == -2) {
                        i = -this.posX - peekSprite.getFrameWidth(this.frame) + this.posX + (i - this.posX);
                    }
                    peekSprite.drawFrameFlipped(renderer, i, i2, this.frame, i4);
                }
            }
        }
    }

    @Override
    public final void readState(DataReader dataReader) {
        // Record layout: x, y and imageId as shorts, then flags and frame as bytes; the size is
        // not stored.
        this.posX = dataReader.readShort();
        this.posY = dataReader.readShort();
        this.imageId = dataReader.readShort();
        this.flags = dataReader.readByte();
        this.frame = dataReader.readByte();
    }

    /**
     * The size stays unchanged if ImageCache has no sprite for the id.
     */
    public void setImage(int i) {
        this.imageId = i;
        SpriteImage sprite = ImageCache.getSprite(i);
        if (sprite != null) {
            this.width = sprite.getWidth();
            this.height = sprite.getHeight();
        }
    }

    /**
     * The frame is stored even when the sprite is not available; only the size update depends on
     * it.
     */
    public final void setFrame(int i) {
        this.frame = i;
        ResourceManager.getInstance();
        SpriteImage peekSprite = ResourceManager.peekSprite(this.imageId);
        if (peekSprite != null) {
            int i2 = this.frame;
            if (i2 == -1) {
                this.width = peekSprite.getWidth();
                this.height = peekSprite.getHeight();
                return;
            }
            this.width = peekSprite.getFrameWidth(i2);
            this.height = peekSprite.getFrameHeight(this.frame);
        }
    }

    public final int getImageId() {
        return this.imageId;
    }

    @Override
    public final void release() {
        int imageId = this.imageId;
        ImageCache.clearAll();
    }

    @Override
    public final void load() {
        // Requests the sprite by id from ImageCache and discards the result.
        ImageCache.getSprite(this.imageId);
    }

    // Other spellings the game calls
    /**
     * Frame arguments for setImage(int, int): an icon draws the whole sprite, a frame style its
     * first frame.
     */
    public static final int STYLE_ICON = -1;
    public static final int STYLE_FRAME = 0;

    public void setImage(int imageId, int frame) {
        setImage(imageId);
        setFrame(frame);
    }

    public void setImageId(int i) { setImage(i); }
    public void setPicture(int i) { setImage(i); }
    public void setBackground(int i) { setImage(i); }
    public void selectFrame(int i) { setFrame(i); }
    public void setStep(int i) { setFrame(i); }
    public void setAnchor(int anchor) { this.flags = anchor; }
    /** A still image shows its first frame; an animated one the whole sprite strip. */
    public void setAnimated(boolean animated) { setFrame(animated ? -1 : 0); }
    public void clearContent() { setImage(-1); }
}
