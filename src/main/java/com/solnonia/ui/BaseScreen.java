/*
 * Popup base that draws a stretched background with a corner image. It hides itself on a close hit
 * or, when enabled, on a press and release that no child handled. onPress records whether super
 * left the press unhandled and onRelease reads that flag, so the two must arrive in
 * press-then-release order.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 通用弹出对话框背景
 * 
 */
public class BaseScreen extends WidgetNode {
    /**
     * Set by onPress when super.onPress returned false; cleared when onRelease acts on it.
     */
    private boolean pressedOutside;

    private final boolean dismissOnOutsideClick;

    public BaseScreen() {
        this(true);
    }

    public BaseScreen(boolean dismissOnOutsideClick) {
        this.dismissOnOutsideClick = dismissOnOutsideClick;
    }

    @Override
    protected void paintSelf(Renderer ctx, int x, int y, int state) {
        // The background is stretched to full width and height. The second sprite is drawn 2 px in
        // from the top-right corner, for example at x + 368 for width 400 and a 30-wide image.
        final SpriteImage background = ImageCache.getSprite(2888);
        if (background != null) {
            background.drawFrameBasic(ctx, x, y, width, height);
        }

        final SpriteImage spriteImage = ImageCache.getSprite(3467);
        if (spriteImage != null) {
            spriteImage.drawFrame(ctx, x + width - spriteImage.getImageWidth() - 2, y + 2, 0);
        }
    }

    @Override
    public boolean dispatchEvent(TouchEvent event) {
        // A close hit is consumed here and never reaches the children.
        if (isCloseHit(event)) {
            setShown(false);
            return true;
        }
        return super.dispatchEvent(event);
    }

    @Override
    protected final boolean handlePress(TouchEvent event) {
        boolean result = super.handlePress(event);
        // Dismisses only when both press and release went unhandled, so pressing a child and
        // releasing over empty space does not close the screen.
        if (dismissOnOutsideClick && pressedOutside && !result) {
            pressedOutside = false;
            setShown(false);
        }
        return result;
    }

    @Override
    protected final boolean handlePointerDown(TouchEvent event) {
        boolean result = super.handlePointerDown(event);
        if (dismissOnOutsideClick) {
            if (!result) {
                pressedOutside = true;
            } else {
                pressedOutside = false;
            }
        }
        return result;
    }

    /** Keeps the popup centred after its size changed. */
    public void relayout() {
        centerOnScreen();
    }

    /** Shows the popup centred on the screen. */
    public void display() {
        showCentered();
    }

    /** True while the popup is shown. */
    public boolean isShowing() {
        return isVisible();
    }

    /** Closes the popup. */
    public void hide() {
        setShown(false);
    }

    /**
     * Set on a popup that one static instance serves for every owner (the bag grids' item detail
     * and compare popups, see ItemGridPanel). Only recorded; no code reads it yet.
     */
    public boolean shared;

    public final void setShared(boolean shared) {
        this.shared = shared;
    }
}
