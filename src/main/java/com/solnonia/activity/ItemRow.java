package com.solnonia.activity;

import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.engine.ui.Container;
import com.cyvolia.kvm.platform.Renderer;

// Draws the visible children side by side, left to right.
final class ItemRow extends Container {

    @Override
    protected final void drawContent(Renderer renderer, int x, int y, int anchor) {
        // Children are placed by their running width, ignoring their own x. Hidden children take
        // no space.
        int posX = 0;
        for (int i = 0; i < this.children.size(); i++) {
            Component ex = (Component) this.children.get(i);
            if (ex.isVisible()) {
                ex.draw(renderer, x + posX, ex.getY() + y, anchor);
                posX += ex.getWidth();
            }
        }
    }
}
