/*
 * A sprite store that only remembers the sprite it is attached to. Its load reads nothing from the
 * stream, and its draw and per-call hooks do nothing.
 */
package com.solnonia.actor;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Renderer;

public final class EmptyHandler implements SpriteStore
{
    private SpriteItem view;

    public EmptyHandler() {
        super();
        this.view = null;
    }

    @Override
    public final void load(final DataReader reader) {
    }

    @Override
    public final void addSprite(final Sprite sprite) {
        this.view = (SpriteItem)sprite;
    }

    @Override
    public final void removeSprite(final Renderer renderer) {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void touchSprite(final Renderer renderer) {
    }
}
