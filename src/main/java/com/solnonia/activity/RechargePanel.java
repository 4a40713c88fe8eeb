/*
 * Shows a panel whose artwork reset loads once from ImageCache panel 25, with child 3 of it used
 * as the tap target. Touches reach the parent handler only inside that target. paint draws the
 * frame, then either the entity's remaining card days as a number or a fixed text label when
 * cardDaysLeft is -1; before reset has run nothing is drawn.
 */
package com.solnonia.activity;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RechargePanel extends FeatureButton {

    public final CountdownTimer counter = new CountdownTimer();
    private PartContainer frame = null;
    private SpriteWidget button = null;

    @Override
    public final void onInteract(FeatureButton child, TouchEvent event) {
        // Inclusive bounds offset by the child position: with the target at (10, 20), 75x50, and
        // the child at (0, 5), x 10 to 85 and y 25 to 75 pass.
        if (event.x >= child.getPosX() + this.button.getX() && event.x <= (child.getPosX() + this.button.getX()) + this.button.getWidth() && event.y >= child.getPosY() + this.button.getY() && event.y <= (child.getPosY() + this.button.getY()) + this.button.getHeight()) {
            super.onInteract(child, event);
        }
    }

    @Override
    public final void paint(Renderer gc, int timeElapsed) {
        if (this.frame != null) {
            this.frame.draw(gc, this.posX, this.posY, 0);
            Entity entity = Entity.current();
            // Without a current entity only the frame is drawn.
            if (entity == null) {
                return;
            }
            // -1 takes the other branch, which draws the same background image but a fixed text
            // instead of the day count.
            if (entity.cardDaysLeft != -1) {
                SpriteImage progress = ImageCache.get(4937);
                if (progress != null) {
                    progress.draw(gc, 0, 3, 0);
                }
                SpriteImage cp = ImageCache.get(2121);
                if (cp != null) {
                    cp.drawNumber(gc, 74, 5, entity.cardDaysLeft);
                    return;
                }
                return;
            }
            SpriteImage progress2 = ImageCache.get(4937);
            if (progress2 != null) {
                progress2.draw(gc, 0, 3, 0);
            }
            SpriteImage bar = ImageCache.get(4432);
            if (bar != null) {
                bar.draw(gc, 58, 10, 0);
            }
            KnightGameLogic.drawTextOutline(gc, "1天", 99, 9, 0, 0, 15981717);
        }
    }

    @Override
    public final void reset() {
        // Loading happens once; later calls leave the frame, the tap target size and the position
        // as they are.
        if (this.frame == null) {
            ImageCache.init();
            this.frame = ImageCache.loadPanel(25);
            this.button = (SpriteWidget) this.frame.findChild(3);
            this.button.setSize(75, 50);
            setSize(this.frame.getWidth(), this.frame.getHeight());
            setPosition(0, 5);
        }
    }

    public RechargePanel() {
        super((short) 174);
    }
}
