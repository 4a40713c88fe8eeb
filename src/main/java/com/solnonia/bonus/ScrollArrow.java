/*
 * A page-turn arrow for GeneralScreen that is drawn only when a turn in its direction is possible:
 * forward arrows above page 1, the others below the last page. A per-paint counter makes it
 * jiggle: after counter values 1 to 4 at rest, values 5 to 11 draw it 2 pixels outward, and it
 * resets at 11, giving an 11-paint cycle. Clicks are handled by GeneralScreen.onHit, which reads
 * forward to pick the direction.
 */
package com.solnonia.bonus;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

class ScrollArrow
    extends SimpleWidget {

    /**
     * Kept only to read the page index and page count of the owner's list on each paint.
     */
    final GeneralScreen owner;
    int frame = 0;
    boolean forward = false;

    ScrollArrow(GeneralScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final void paintSelf(Renderer g, int xCenter, int yCenter, int state) {
        SpriteImage frame = ImageCache.get(5455);
        // The counter advances before the test, so it never paints with value 0.
        this.frame++;
        if (this.frame < 5) {
            if (forward) {
                // The visibility tests use the list's page index against 1 and getPageCount,
                // matching the 1-based index set in onListLoaded.
                if (owner.generalList.getPageIndex() > 1) {
                    frame.drawFrame(g, xCenter, yCenter, 0);
                }
            } else {
                if (owner.generalList.getPageIndex() < owner.generalList.getPageCount()) {
                    frame.drawFrame(g, xCenter, yCenter, -2);
                }
            }

        } else if (this.frame >= 5) {
            // The shift is outward: left for the forward arrow and right for the other one.
            if (forward) {
                if (owner.generalList.getPageIndex() > 1) {
                    frame.drawFrame(g, xCenter - 2, yCenter, 0);
                }
            } else {
                if (owner.generalList.getPageIndex() < owner.generalList.getPageCount()) {
                    frame.drawFrame(g, xCenter + 2, yCenter, -2);
                }
            }
        }

        // Reset at 11, so the cycle is 4 paints at rest and 7 shifted.
        if (this.frame >= 11) {
            this.frame = 0;
        }
    }
}
