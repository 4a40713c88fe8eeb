/*
 * Widget inside the inherit panel that draws an animated sprite centred on its own position, with
 * a label below it.
 */
package com.solnonia.companion;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Draws the animated target icon (sprite 5051) and the "传承至" label in the
 * center of the inherit panel.
 */
final class InheritTargetDrawer extends SimpleWidget {

    final PotentialPanel owner;

    InheritTargetDrawer(PotentialPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void paintSelf(Renderer gc, int x, int y, int tick) {
        SpriteImage sprite = ImageCache.get(5051);
        if (sprite != null) {
            // Advances one frame every 4 ticks and wraps over the frame count; e.g. tick 37 with 6
            // frames gives 37/4 = 9, 9 % 6 = frame 3.
            int frame = (tick / 4) % sprite.getFrameCount();
            int halfW = -sprite.getFrameWidth(frame) / 2;
            int halfH = -sprite.getFrameHeight(frame) / 2;
            sprite.drawFrame(gc, x + halfW, y + halfH, frame, 0);
            gc.setColor(0xBE08);
            // Because halfH is negative, y - halfH + 5 puts the label 5 px below the frame's
            // bottom edge.
            gc.drawString("传承至", x, y - halfH + 5, 1);
        }
    }
}
