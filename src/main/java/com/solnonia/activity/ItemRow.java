/*
 * Lays out children in a row at paint time: each visible child is drawn at the summed widths of
 * the visible children before it, so hidden ones take no space.
 */
package com.solnonia.activity;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;

// Draws the visible children side by side, left to right.
final class ItemRow extends SimpleWidget {

    @Override
    protected final void paintChildren(Renderer renderer, int x, int y, int anchor) {
        int posX = 0;
        for (int i = 0; i < this.children.size(); i++) {
            Widget ex = (Widget) this.children.get(i);
            if (ex.isVisible()) {
                // Only x is computed here; y keeps each child's own offset.
                ex.draw(renderer, x + posX, ex.getY() + y, anchor);
                posX += ex.getWidth();
            }
        }
    }
}
