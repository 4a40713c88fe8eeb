/*
 * A button that draws a background image with centred gradient text. While pressed or hovered, it
 * draws a second image and the same text in a second palette on top. By default both images come
 * from two static ids and the button takes the normal image's size; setBackgroundImages swaps
 * them. Text goes through CampMatcher.drawGradientText at size 20.
 */
package com.solnonia.widget;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class TextButton extends PartButton {
    private static int defaultIcon = 0xe00;
    private static int highlightIcon = 0xb08;
    /**
     * The two text colour sets: borderColors for the normal state and gradientColors while pressed
     * or hovered (see palette and hoverPalette).
     */
    private static int[] gradientColors = new int[]{ 16772864, 16766208, 16756736, 16750592 };
    private static int[] borderColors = new int[]{ 10714145, 9267744, 7426846 };

    private String text;
    private int iconId;
    private int hoverIconId;
    private int lineHeight;

    private int[] palette = borderColors;
    private int[] hoverPalette = gradientColors;

    public TextButton() {
        this("");
    }

    public TextButton(String caption) {
        this.applyText(caption);
        this.applyDefaultIcons();
    }

    private void applyText(String caption) {
        this.text = caption;
        this.lineHeight = 20;
    }

    @Override
    public final void addDrawListener(PartButtonGroup window) {
        this.setLayoutMode((byte)2);
        super.addDrawListener(window);
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int unused) {
        SpriteImage sprite;

        // An id of 0 or less, or an image that does not load, draws no background. At exactly the
        // image's size the image is drawn unscaled at x, y, since both centring offsets are 0. Any
        // other size goes through drawFrameBasic over the button's full area.
        if (this.iconId > 0 && (sprite = ImageCache.getImage(this.iconId)) != null) {
            if (this.width == sprite.getImageWidth() && this.height == sprite.getImageHeight()) {
                sprite.drawFrame(g,
                    x + (this.width > sprite.getImageWidth() ? (this.width - sprite.getImageWidth()) / 2 : -(sprite.getImageWidth() - this.width) / 2),
                    y + (this.height > sprite.getImageHeight() ? (this.height - sprite.getImageHeight()) / 2 : -(sprite.getImageHeight() - this.height) / 2),
                    0);
            } else {
                sprite.drawFrameBasic(g, x, y, this.width, this.height);
            }
        }
        // Anchor 3 at the half width and half height centres the text. >> 1 halves the value; for
        // example, width 120 places it at x + 60.
        CampMatcher.drawGradientText(g, this.text, this.lineHeight, this.palette, x + (this.width >> 1), y + (this.height >> 1), 3);
        // Idle buttons stop here. The pressed pass paints over the normal image and text.
        if (!this.isPressed() && !this.isHovered()) {
            return;
        }
        if (this.hoverIconId > 0) {
            ImageCache.getInstance();
            if ((sprite = ImageCache.getSprite(this.hoverIconId)) != null) {
                if (this.width == sprite.getImageWidth() && this.height == sprite.getImageHeight()) {
                    sprite.drawFrame(g,
                        x + (this.width > sprite.getImageWidth() ? (this.width - sprite.getImageWidth()) / 2 : -(sprite.getImageWidth() - this.width) / 2),
                        y + (this.height > sprite.getImageHeight() ? (this.height - sprite.getImageHeight()) / 2 : -(sprite.getImageHeight() - this.height) / 2),
                        0);
                } else {
                    sprite.drawFrameBasic(g, x, y, this.width, this.height);
                }
            }
        }
        CampMatcher.drawGradientText(g, this.text, this.lineHeight, this.hoverPalette, x + (this.width >> 1), y + (this.height >> 1), 3);
    }

    public final void setText(String caption) {
        this.applyText(caption);
    }

    /**
     * Loads and resizes only when the normal id actually changes. iconId starts at 0, so the
     * constructor's call always loads, and later calls keep any manual setSize.
     */
    public final void applyDefaultIcons() {
        if (this.iconId != defaultIcon) {
            this.iconId = defaultIcon;
            SpriteImage sprite = ImageCache.loadImage(this.iconId, true);
            this.setSize(sprite.getImageWidth(), sprite.getImageHeight());
        }
        if (this.hoverIconId != highlightIcon) {
            this.hoverIconId = highlightIcon;
        }
    }

    /**
     * Sets the normal and the pressed background images. Like applyDefaultIcons, the button takes
     * the size of the normal image when it changes; an image that is not loaded keeps the size.
     */
    public final void setBackgroundImages(int normalIcon, int pressedIcon) {
        if (this.iconId != normalIcon) {
            this.iconId = normalIcon;
            SpriteImage sprite = ImageCache.loadImage(this.iconId, true);
            if (sprite != null) {
                this.setSize(sprite.getImageWidth(), sprite.getImageHeight());
            }
        }
        // Stored on every call. A value of 0 or less turns the pressed layer off, because
        // paintSelf checks for > 0.
        this.hoverIconId = pressedIcon;
    }
}
