/*
 * Draw listener attached by RoleListScreen that paints, before the screen itself, images at the
 * screen's modelX/modelY and a profession label for the role at hoverIndex. It draws nothing while
 * modelX is 0, which RoleListScreen sets when no roles remain.
 */
package com.solnonia.loading;

import com.solnonia.config.Entity;
import com.cyvolia.kvm.engine.listener.EmptyFrameListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RoleInfoDrawer extends EmptyFrameListener {
    final RoleListScreen owner;

    RoleInfoDrawer(RoleListScreen screen) {
        super();
        owner = screen;
    }

    @Override
    public final void drawBefore(Renderer graphics2D, int x, int y) {
        SpriteImage modelImg;
        if (owner.modelX != 0) {
            modelImg = ImageCache.getImage(5310);
            if (modelImg != null) {
                modelImg.draw(graphics2D, x + owner.modelX + 15, y + owner.modelY + 15, 0);
            }
            modelImg = ImageCache.getImage(2030);
            if (modelImg != null) {
                graphics2D.drawImage(modelImg.getImage(), (float) (x + owner.modelX), (float) (y + owner.modelY), 0, 0, 50, 50);
            }

            // The size check keeps get from reading past the end of the registry after a deletion.
            // Direction 1, 2 or 3 picks the label, and any other value draws no text.
            if (Entity.registry.size() > owner.hoverIndex) {
                Entity entity = (Entity) Entity.registry.get(owner.hoverIndex);
                if (entity.direction == 1) {
                    graphics2D.setColor(16777215);
                    // Each label sits 100 px right of modelX and 40 px below modelY, since x + 120
                    // + modelX - 20 reduces to x + modelX + 100.
                    graphics2D.drawString("战士", x + 120 + owner.modelX - 20, y + owner.modelY + 40, 0);
                } else if (entity.direction == 2) {
                    graphics2D.setColor(16777215);
                    graphics2D.drawString("射手", x + 120 + owner.modelX - 20, y + owner.modelY + 40, 0);
                } else if (entity.direction == 3) {
                    graphics2D.setColor(16777215);
                    graphics2D.drawString("炼金", x + 120 + owner.modelX - 20, y + owner.modelY + 40, 0);
                }
            }
        }

    }
}
