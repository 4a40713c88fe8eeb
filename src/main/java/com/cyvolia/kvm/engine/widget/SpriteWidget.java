/*
 * Draws a cached sprite looked up by spriteId, with an optional overlay sprite drawn first and a
 * TextLabel drawn last, placed by layoutFlags. drawMode picks how the sprite is drawn: frame 0 or
 * 1 according to isActive2, frame 0 always or only while isActive2 holds, or stretched to the
 * widget size. Sprites are only peeked from ResourceManager, so a sprite not yet available leaves
 * the size unchanged and only the label is painted.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Sprite widget.
 */
public class SpriteWidget extends PartButton {
    public static byte MODE_AUTO = 0;
    public static byte MODE_FIRST = 1;
    public static byte MODE_VISIBLE_ONLY = 2;
    public static byte MODE_SCALED = 3;
    public static byte MODE_SCALED_VISIBLE = 4;
    public int spriteId = -1;
    /**
     * Holds one of the MODE_ constants; MODE_AUTO can switch itself to MODE_FIRST during paint.
     */
    public byte drawMode = 0;

    protected TextLabel label = null;
    /**
     * Flag 8 right-aligns and flag 32 bottom-aligns the label, while flags 1 and 2 centre it
     * horizontally and vertically; the default 3 centres it on both axes.
     */
    int layoutFlags = 3;

    public int extraValue = 0;
    public int overlayId = -1;

    public SpriteWidget() {
        this.type = 81;
    }

    /**
     * The alignment offsets add up. For example, width 100, label width 40 and flags 9 give labelX
     * x+60+30 = x+90, while flag 1 alone gives x+30. The label's own position is added on top.
     */
    private void paintLabel(Renderer renderer, int x, int y, int alpha) {
        if(this.label != null) {
            int layoutFlags = this.layoutFlags;
            int labelX = x;
            if((layoutFlags & 8) != 0) {
                labelX = x + (this.width - this.label.width);
            }

            int labelY = y;
            if((layoutFlags & 32) != 0) {
                labelY = y + (this.height - this.label.height);
            }

            if((layoutFlags & 1) != 0) {
                labelX += this.width - this.label.width >> 1;
            }

            if((layoutFlags & 2) != 0) {
                labelY += this.height - this.label.height >> 1;
            }

            this.label.paintSelf(renderer, this.label.getX() + labelX, this.label.getY() + labelY, alpha);
        }

    }

    /**
     * MODE_AUTO sizes the widget to frame 1 and the other modes to the whole image; nothing is
     * resized while the sprite is unavailable.
     */
    public final void setSprite(int spriteId, byte drawMode) {
        ResourceManager.getInstance();
        SpriteImage sprite = ResourceManager.peekSprite(spriteId);
        this.spriteId = spriteId;
        this.drawMode = drawMode;
        if(sprite != null) {
            if(this.drawMode == MODE_AUTO) {
                this.width = sprite.getFrameWidth(1);
                this.height = sprite.getFrameHeight(1);
            } else {
                this.width = sprite.getImageWidth();
                this.height = sprite.getImageHeight();
            }
        }

    }

    public final void setSpriteWithOverlay(int spriteId, int overlayId, byte drawMode) {
        ResourceManager.getInstance();
        SpriteImage sprite = ResourceManager.peekSprite(spriteId);
        this.spriteId = spriteId;
        this.overlayId = overlayId;
        this.drawMode = drawMode;
        if(sprite != null) {
            if(this.drawMode == MODE_AUTO) {
                this.width = sprite.getFrameWidth(1);
                this.height = sprite.getFrameHeight(1);
            } else {
                this.width = sprite.getImageWidth();
                this.height = sprite.getImageHeight();
            }
        }

    }

    public final void setLabel(TextLabel label) {
        this.label = label;
    }

    public final void setLabelWithLayout(TextLabel label, int layoutFlags) {
        this.label = label;
        this.layoutFlags = layoutFlags;
    }

    public final void setText(String text) {
        int savedFlags = this.layoutFlags;
        if(this.label == null) {
            this.label = new TextLabel();
        }

        this.label.setText(text);
        this.layoutFlags = savedFlags;
    }

    public final void setOverlayId(int overlayId) {
        this.overlayId = overlayId;
    }

    @Override
    public void paintSelf(Renderer renderer, int x, int y, int alpha) {
        SpriteImage drawSprite = null;
        if(this.spriteId != -1) {
            ResourceManager.getInstance();
            drawSprite = ResourceManager.peekSprite(this.spriteId);
        }

        if(drawSprite == null) {
            if(this.isActive2()) {
                renderer.setColor(65280);
            } else {
                renderer.setColor(16711935);
            }

            this.paintLabel(renderer, x, y, alpha);
        } else {
            // The overlay is drawn before the main sprite, so it sits underneath; the scaled modes
            // stretch it to the widget size as well.
            if(this.overlayId != -1) {
                ResourceManager.getInstance();
                SpriteImage overlaySprite = ResourceManager.peekSprite(this.overlayId);
                if(overlaySprite != null) {
                    if(this.drawMode != MODE_SCALED && this.drawMode != MODE_SCALED_VISIBLE) {
                        overlaySprite.drawFrame(renderer, x, y, 0);
                    } else {
                        overlaySprite.drawFrameBasic(renderer, x, y, this.width, this.height);
                    }
                }
            }

            // With fewer than two frames, MODE_AUTO becomes MODE_FIRST, which draws from the next
            // paint on. Otherwise the widget is resized to frame 1 on each paint, and frame 1 or 0
            // is drawn according to isActive2.
            if(this.drawMode == MODE_AUTO) {
                if(drawSprite.getFrameCount() < 2) {
                    this.drawMode = 1;
                } else if(this.isActive2()) {
                    this.width = drawSprite.getFrameWidth(1);
                    this.height = drawSprite.getFrameHeight(1);
                    drawSprite.drawFrameFlipped(renderer, x, y, 1, 0);
                } else {
                    this.width = drawSprite.getFrameWidth(1);
                    this.height = drawSprite.getFrameHeight(1);
                    drawSprite.drawFrameFlipped(renderer, x, y, 0, 0);
                }
            } else if(this.drawMode == MODE_FIRST) {
                drawSprite.drawFrame(renderer, x, y, 0);
            } else if(this.drawMode == MODE_VISIBLE_ONLY) {
                if(this.isActive2()) {
                    drawSprite.drawFrame(renderer, x, y, 0);
                }
            } else if(this.drawMode == MODE_SCALED) {
                drawSprite.drawFrameBasic(renderer, x, y, this.width, this.height);
            } else if(this.drawMode == MODE_SCALED_VISIBLE && this.isActive2()) {
                drawSprite.drawFrameBasic(renderer, x, y, this.width, this.height);
            }

            this.paintLabel(renderer, x, y, alpha);
        }

    }

    /**
     * Reads position, size and spriteId as shorts, then a byte into mode, an int into extraValue
     * and a byte into drawMode; the label and overlay are left unchanged.
     */
    @Override
    public final void readState(DataReader dataNode) {
        this.posX = dataNode.readShort();
        this.posY = dataNode.readShort();
        this.width = dataNode.readShort();
        this.height = dataNode.readShort();
        this.spriteId = dataNode.readShort();
        this.mode = dataNode.readByte();
        this.extraValue = dataNode.readInt();
        this.drawMode = dataNode.readByte();
    }

    @Override
    public final void release() {
        int spriteId = this.spriteId;
        ImageCache.clearAll();
    }

    @Override
    public final void load() {
        ImageCache.getSprite(this.spriteId);
    }

    // Other spellings the game calls
    /**
     * drawMode values under the names the game passes (see the MODE_ constants).
     */
    public static final byte DEFAULT_MODE = 0;
    public static final byte DEFAULT_STYLE = 0;
    public static final byte DEFAULT_FRAME = 0;
    public static final byte DEFAULT_ALIGN = 0;
    public static final byte NORMAL = 0;
    public static final byte STYLE_DOUBLE = 0;
    public static final byte defaultIconFrame = 0;
    public static final byte STYLE = 2;
    public static final byte STYLE_FRAMED = 3;
    public static final byte BACKGROUND_MODE = 3;
    public static final byte STYLE_BORDERLESS = 1;

    /**
     * Changes the sprite and keeps the current drawMode.
     */
    public void setImage(int spriteId) { setSprite(spriteId, this.drawMode); }
    public void setIcon(int spriteId) { setSprite(spriteId, this.drawMode); }
    public void setImage(int spriteId, byte drawMode) { setSprite(spriteId, drawMode); }
    public void setIcon(int spriteId, byte drawMode) { setSprite(spriteId, drawMode); }
    /** The frame drawn under the icon; a widget with no icon takes it as its image. */
    public void setBackground(int spriteId, byte drawMode) {
        if (this.spriteId == -1) setSprite(spriteId, drawMode); else setOverlayId(spriteId);
    }
    public void setCheckImage(int spriteId, byte drawMode) { setSprite(spriteId, drawMode); }
    public void setStateFrame(int spriteId, byte drawMode) { setSprite(spriteId, drawMode); }
    public void setImages(int spriteId, int overlayId, byte drawMode) { setSpriteWithOverlay(spriteId, overlayId, drawMode); }
    public void setFrameImage(int overlayId) { setOverlayId(overlayId); }
    public void setBackground(int overlayId) { setOverlayId(overlayId); }
    public void attach(TextLabel label, int layoutFlags) { setLabelWithLayout(label, layoutFlags); }
    public void addAligned(TextLabel label, int layoutFlags) { setLabelWithLayout(label, layoutFlags); }
    public void addAnchored(TextLabel label, int layoutFlags) { setLabelWithLayout(label, layoutFlags); }
    /** Width the widget draws: the sprite's frame width, or the widget's own without a sprite. */
    public int getDrawWidth() {
        SpriteImage sprite = this.spriteId > 0 ? ImageCache.getSprite(this.spriteId) : null;
        return sprite != null ? sprite.getFrameWidth(0) : this.width;
    }
}
