/*
 * Contract for scene layers. getKind tells them apart (TileMap 0, Trigger 10), setOwner precedes
 * draw, and release frees data.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.platform.Renderer;

public interface Layer {
    int getKind();

    void load(DataReader reader);

    void setOwner(SpriteScene owner);

    void update();

    boolean isVisible();

    void draw(Renderer renderer, int frame);

    void release();
}
