/*
 * A mutable rectangle with public fields: the origin x, y and the extent width, height. Sprite
 * players grow one in place while merging frame parts, which is why reset exists and returns all
 * four values to 0.
 */
package com.cyvolia.kvm.engine.geom;

public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public void reset() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
}
