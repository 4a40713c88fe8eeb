/*
 * Callbacks fired as sprites enter or leave the scene's index, and on load.
 */
package com.cyvolia.kvm.engine.sprite;

public interface SpriteListener
{
    public void onSpriteAdded(Sprite sprite);
    public void onSpriteRemoved(Sprite sprite);
    void onClear();
}
