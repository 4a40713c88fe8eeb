/*
 * Contract for a sprite container: loading from a reader, adding sprites, renderer-driven removal
 * and touching, clearing.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;

public interface SpriteStore
{
    void load(DataReader reader);
    void addSprite(Sprite sprite);
    void removeSprite(Renderer renderer);
    void touchSprite(Renderer renderer);
    void clear();
}
