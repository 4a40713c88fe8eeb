/*
 * A companion animation that drifts around one actor's anchor point. draw advances and paints the
 * animation, and every few seconds picks a new random offset to drift toward. While the owner
 * moves, the animation follows the owner's facing. The moving flag it leaves tells the owner which
 * of its two draw hooks should paint it.
 */
package com.solnonia.actor;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;

public final class Wanderer
{
    private final SpritePlayer anim;
    private int spriteId;
    private int offsetX;
    private int offsetY;
    private int targetX;
    private int targetY;
    // true while the offset lies below the anchor point
    boolean moving;
    private final Actor owner;
    private CountdownTimer timer;

    public Wanderer(final Actor owner) {
        super();
        this.spriteId = -1;
        this.timer = new CountdownTimer();
        this.owner = owner;
        this.anim = new SpritePlayer(this.spriteId);
    }

    /**
     * The animation is reset only when the id changes, so calling this on every tick does not
     * restart it.
     */
    public final void setSpriteId(final int spriteId) {
        if (this.spriteId != spriteId) {
            this.anim.setAnimation(spriteId);
            this.spriteId = spriteId;
        }
    }

    final void draw(final Renderer renderer, final int x, final int y) {
        boolean moving = true;
        // Nothing happens while spriteId is -1, its starting value.
        if (this.spriteId != -1) {
            try {
                this.anim.update();
                this.anim.draw(renderer, this.offsetX + x, this.offsetY + y + 20);
                if (this.timer.isFinished()) {
                    // Both axes take the same value of random(150) - 75, so the target lies on the
                    // diagonal through the anchor. The facing is set from the side of the current
                    // offset the target lies on, but only while the owner is still. The next pick
                    // comes after random(3) + 4 seconds.
                    this.targetX = Geometry.random(150) - 75;
                    this.targetY = this.targetX;
                    if (!this.owner.isMoving()) {
                        if (this.targetX < this.offsetX) {
                            this.anim.setAction(3);
                        }
                        else {
                            this.anim.setAction(4);
                        }
                    }
                    this.timer.startSeconds(Geometry.random(3) + 4);
                }
                if (this.owner.isMoving()) {
                    this.anim.setAction(this.owner.avatar.getDirection());
                }
                final int dx = this.offsetX - this.targetX;
                final int dy = this.offsetY - this.targetY;
                final int base = KnightGameLogic.getFontSize();
                // The step is the font size plus Geometry.random of it. It is split across the
                // axes as in Monster.clear, so the longer gap gets the full step.
                int stepX = base + Geometry.random(base);
                final int absX = Math.abs(dx);
                final int absY = Math.abs(dy);
                int stepY;
                if (absX > absY) {
                    stepY = stepX * absY / ((absX == 0) ? 1 : absX);
                }
                else {
                    final int scaled = absX * stepX / ((absY == 0) ? 1 : absY);
                    stepY = stepX;
                    stepX = scaled;
                }
                this.offsetX = CampMatcher.approach(this.offsetX, this.targetX, stepX);
                this.offsetY = CampMatcher.approach(this.offsetY, this.targetY, stepY);
                if (this.offsetY + y <= y) {
                    moving = false;
                }
                this.moving = moving;
            }
            catch (Throwable t) {}
        }
    }
}
