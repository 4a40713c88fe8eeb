/*
 * Only private state: origin, cell coordinates, id and flag arrays, and an owner scene.
 */
package com.cyvolia.kvm.engine.sprite;

public final class Overlay {
    private int originX = 0;
    private int originY = 0;
    private int cellX = 0;
    private int cellY = 0;
    private short[] ids = null;
    private short[] flags = null;
    private SpriteScene owner = null;
}
