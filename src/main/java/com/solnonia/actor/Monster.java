/*
 * An enemy actor that walks toward a destination and carries a Wanderer companion animation. clear
 * advances the position and the avatar state. The two draw hooks paint the label and an image, and
 * draw the companion in one hook or the other depending on its moving flag. Type-6 monsters pick a
 * new random target whenever they come to rest.
 */
package com.solnonia.actor;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class Monster extends Actor
{
    public String name;
    public short level;
    public int hp;
    public byte kind;
    public int mode;
    int destX;
    int destY;
    int moveSpeed;
    public int targetId;
    Wanderer mover;

    public Monster(final byte type, final long uid) {
        super(type, uid);
        this.mode = 0;
        this.moveSpeed = 10;
        this.targetId = -1;
        this.mover = new Wanderer(this);
        // The monster is its own store, so store calls reach the overridden methods below.
        this.setStore((SpriteStore)this);
    }

    @Override
    public final void removeSprite(final Renderer renderer) {
        final int x = GameScreen.gameObjects.screenX(this);
        final int y = GameScreen.gameObjects.screenY(this);
        final int height = this.avatar.getBounds().height;
        // The label's icon slot is fed from hp, its grade index from mode and its badge count from
        // kind.
        this.drawLabel(renderer, x, y, this.name, this.level, this.hp, this.mode, this.kind);
        if (this.mover.moving) {
            this.mover.draw(renderer, x, y - height / 2);
        }
    }

    @Override
    public final void touchSprite(final Renderer renderer) {
        final int frameHeight = this.avatar.getFrameHeight();
        final int x = GameScreen.gameObjects.screenX(this);
        final int y = GameScreen.gameObjects.screenY(this);
        ImageCache.prepare();
        final SpriteImage image = ImageCache.get(5208);
        if (image != null) {
            renderer.drawBitmapAlpha(image.getBitmap(), x, y, 3);
        }
        // The two hooks test the moving flag the opposite way, so the companion is drawn by one of
        // them, never both.
        if (!this.mover.moving) {
            this.mover.draw(renderer, x, y - frameHeight / 2);
        }
    }

    @Override
    public final void addSprite(final Sprite sprite) {
    }

    @Override
    public final boolean isMoving() {
        return this.posX != this.destX || this.posY != this.destY;
    }

    @Override
    public final void clear() {
        // Direction stays 3 when the target lies to the left. It becomes 4 when the target lies to
        // the right, and 0 when x already matches.
        int direction = 3;
        this.mover.setSpriteId(this.targetId);
        if (this.isMoving()) {
            final int lastX = this.posX;
            final int lastY = this.posY;
            final int baseStep = Hero.stepSize;
            int stepX = KnightGameLogic.getFontSize();
            if (this.destX > this.posX) {
                direction = 4;
            }
            else if (this.destX >= this.posX) {
                direction = 0;
            }
            final int absX = Math.abs(this.destX - this.posX);
            final int absY = Math.abs(this.destY - this.posY);
            int stepY;
            // The longer axis moves a full font-size step and the shorter one moves in proportion.
            // With a step of 6 and a gap of 30 by 10, x moves 6 and y moves 2; with a gap of 10 by
            // 30, x moves 2 and y moves 6. The zero checks avoid dividing by zero once one axis is
            // done.
            if (absX > absY) {
                stepY = absY * stepX / ((absX == 0) ? 1 : absX);
            }
            else {
                final int scaled = stepX * absX / ((absY == 0) ? 1 : absY);
                stepY = stepX;
                stepX = scaled;
            }
            this.posX = Geometry.approach(this.posX, this.destX, stepX);
            this.posY = Geometry.approach(this.posY, this.destY, stepY);
            // If neither coordinate moved, the destination is snapped to the current position, so
            // isMoving turns false and the avatar rests in state 0.
            if (lastX == this.posX && lastY == this.posY) {
                this.destX = this.posX;
                this.destY = this.posY;
                this.avatar.setState(0);
                this.avatar.setDirection(direction);
            }
            else {
                this.avatar.setState(1);
                this.avatar.setDirection(direction);
                // A step that lands exactly on the destination returns the avatar to the rest
                // state within the same call.
                if (!this.isMoving()) {
                    this.avatar.setState(0);
                    this.avatar.setDirection(direction);
                }
            }
        }
        else if (super.getKey().getType() == 6) {
            if (Geometry.random(3) == 1) {
                this.setDestination(Geometry.random(GameScreen.gameObjects.getWidth() - 100), EngineDispatcher.getLoadingY(), false);
            }
            else {
                this.setDestination(Geometry.random(GameScreen.gameObjects.getWidth() - 100), GameScreen.gameObjects.getHeight() - 10, false);
            }
        }
    }

    /**
     * With b true the monster jumps to the destination at once; otherwise clear moves it there
     * step by step.
     */
    public final void setDestination(final int destX, final int destY, final boolean b) {
        this.destX = destX;
        this.destY = destY;
        if (b) {
            this.posX = destX;
            this.posY = destY;
        }
    }
}
