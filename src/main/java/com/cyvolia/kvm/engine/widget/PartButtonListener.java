/*
 * Shared touch listener for every PartButton: it applies the button's mode to hits and resets the
 * pressed state on stop.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

final class PartButtonListener
        extends EmptyEventListener {
    int lastX = 0;
    int lastY = 0;

    @Override
    public final void onHit(Widget part, TouchEvent pt0) {
        PartButton pb = (PartButton) part;
        if (pb.mode == 1) {
            if (pb.selected) {
                // Deselecting writes the field directly, so the group is not told.
                pb.selected = false;
            }
            else {
                pb.setSelected(true);

            }
        }
        else if (pb.mode == 2) {
            if (!pb.selected) {
                pb.setSelected(true);
            }
        }
    }

    @Override
    public final void onStop(Widget part) {
        PartButton pb = (PartButton) part;
        pb.pressState = 0;
    }

    @Override
    public final void onRelease(Widget part, TouchEvent pt0) {
        // Shared by all buttons, so this holds the last release on any of them.
        lastX = (int) pt0.x;
        lastY = (int) pt0.y;
    }
}
