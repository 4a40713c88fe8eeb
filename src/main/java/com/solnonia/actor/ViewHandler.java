/*
 * A sprite store that keeps the sprite it is attached to and does nothing on draw or per-call
 * hooks.
 */
package com.solnonia.actor;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Renderer;

public final class ViewHandler implements SpriteStore {
    private SpriteItem view = null;

    @Override
    public final void load(final DataReader reader) {
        // The string is read and dropped so that the reader moves past this record's single field.
        reader.readString();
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

    @Override
    public final void addSprite(Sprite sprite) {
        this.view = (SpriteItem)sprite;
    }
}
