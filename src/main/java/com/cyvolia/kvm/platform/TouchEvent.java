/*
 * Mutable touch record holding an action code and a position; toString renders all three fields on
 * one line.
 */
package com.cyvolia.kvm.platform;

public final class TouchEvent {

    public int action;
    public float x, y;

    public final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "MotionEvent action=" + action + ", x=" + x + ", y=" + y;
    }
}
