package com.solnonia.companion;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Fills the background of the inherit hint area with a rounded rectangle.
 */
final class SlotIconDrawer extends SimpleWidget {

    final PotentialPanel owner;

    SlotIconDrawer(PotentialPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void paintSelf(Renderer gc, int x, int y, int tick) {
        // Fills the full component bounds with corners of radius 20, behind the hint lines.
        gc.setColor(0x3A2C1F);
        gc.fillRectEx(x, y, width, height, 20, 20);
    }
}
