/*
 * Holds the sprite page of a one-shot effect and plays it. A page greater than zero means the
 * effect is active, and zero or less means it is empty. setPage starts the effect, stop is called
 * once per tick to move it forward, and draw paints it over the given sprite in screen
 * coordinates.
 */
package com.solnonia.actor.effect;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;

public final class PageHolder {
    private int page = -1;
    private SpritePlayer renderer = null;

    public PageHolder() {
    }

    public final void stop() {
        // The renderer is never null here, because setPage creates it before it ever stores a
        // positive page. When the animation finishes, the page drops back to -1 and the holder
        // reads as empty.
        if (page > 0) {
            renderer.advanceFrame();
            if (renderer.finished) {
                page = -1;
            }
        }
    }

    public final void setPage(int newPage) {
        if (this.page != newPage) {
            this.page = newPage;
            if (page > 0) {
                if (renderer == null) {
                    // The player is created lazily on the first positive page and reused after
                    // that; setting the same page again does nothing.
                    renderer = new SpritePlayer(page);
                } else {
                    renderer.setSprite(page);
                }
            }
        }
    }

    public final void draw(Renderer canvas, Sprite sprite) {
        if (sprite != null && page > 0) {
            // Subtracting the view offsets turns world coordinates into screen coordinates.
            int offsetX = GameScreen.gameObjects.getOffsetX();
            int offsetY = GameScreen.gameObjects.getOffsetY();
            renderer.draw(canvas, sprite.getX() - offsetX, sprite.getY() - offsetY);
        }
    }

    public final boolean isEmpty() {
        return this.page <= 0;
    }
}
