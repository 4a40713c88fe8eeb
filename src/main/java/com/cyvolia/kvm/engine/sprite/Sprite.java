/*
 * Contract for scene objects: a lookup key, per-frame tick, life-state checks, position, selection
 * and offset drawing.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.kvm.platform.Renderer;

public interface Sprite
{
    void release();
    void draw(Renderer g, int px, int py, int anchor);
    void setSelected(boolean selected);
    void tick(int offsetX);
    SpriteKey getKey();
    boolean isEnabled();
    boolean isReady();
    boolean isDead();
    int getX();
    int getY();
}
