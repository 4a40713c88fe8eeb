/*
 * Shows one sprite animation, chosen by id, through a SpritePlayer drawn at the widget's base
 * point plus an offset. The player is built lazily: readState stores only the id and settings, and
 * the first paint creates the player with them, after which onUpdate advances one frame per call.
 * The setAnimation methods create or switch the player at once and size the widget to its bounds.
 * release frees the player, and the next paint recreates it.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.geom.Bounds;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Animation player.
 */
public class AnimatedWidget extends SimpleWidget {
    /**
     * Null until the first paint or setAnimation call; an animationId of -1 means nothing is drawn
     * or advanced.
     */
    SpritePlayer animation;
    int animationId;
    public int offsetX;
    public int offsetY;
    int loopMode;
    int playMode;

    public AnimatedWidget() {
        this.animation = null;
        this.animationId = -1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.loopMode = 0;
        this.playMode = 0;
        this.type = 51;
    }

    @Override
    public void paintSelf(Renderer renderer, int x, int y, int alpha) {
        if(this.animationId != -1) {
            if(this.animation == null) {
                this.animation = new SpritePlayer();
                this.animation.setSprite(this.animationId);
                this.animation.setActionIndex(this.loopMode);
                this.animation.setState(this.playMode);
            }

            this.animation.draw(renderer, this.offsetX + x, this.offsetY + y);
        }

    }

    @Override
    public void onUpdate(int delta) {
        if(this.animationId != -1 && this.animation != null) {
            this.animation.advanceFrame();
        }

    }

    /**
     * Switching to a different id releases the old sprite first. The bounds origin is subtracted
     * from the offsets so the sprite's box starts at the widget origin; for example, bounds.x -12
     * turns offsetX 0 into 12. Each call subtracts again, so the offsets accumulate over repeated
     * calls.
     */
    public void setAnimation(int id) {
        if(this.animation == null) {
            this.animation = new SpritePlayer();
            this.animation.setSprite(id);
        } else if(this.animationId != id) {
            this.animation.releaseResources();
            this.animation.setSprite(id);
        }

        this.animationId = id;
        Bounds bounds = this.animation.getBounds();
        this.offsetX -= bounds.x;
        this.offsetY -= bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
    }

    /**
     * Takes the size from the new bounds but leaves offsetX and offsetY untouched.
     */
    public final void setAnimationKeepOffset(int id) {
        if(this.animation == null) {
            this.animation = new SpritePlayer();
            this.animation.setSprite(id);
        } else if(this.animationId != id) {
            this.animation.releaseResources();
            this.animation.setSprite(id);
        }

        this.animationId = id;
        Bounds bounds = this.animation.getBounds();
        this.width = bounds.width;
        this.height = bounds.height;
    }

    /**
     * Field order is short id, short offsets, byte loopMode and playMode, then short position and
     * size. The stored offsets are absolute and are made relative to the widget position; for
     * example, offsetX 100 at posX 40 becomes 60.
     */
    @Override
    public final void readState(DataReader dataNode) {
        this.animationId = dataNode.readShort();
        this.offsetX = dataNode.readShort();
        this.offsetY = dataNode.readShort();
        this.loopMode = dataNode.readByte();
        this.playMode = dataNode.readByte();
        this.posX = dataNode.readShort();
        this.posY = dataNode.readShort();
        this.width = dataNode.readShort();
        this.height = dataNode.readShort();
        this.offsetX -= this.posX;
        this.offsetY -= this.posY;
    }

    /**
     * Needs the player to exist already, as getFrameCount does.
     */
    public final void setAnimationFrame(int frame) {
        this.animation.setActionIndex(frame);
    }

    public final SpritePlayer getAnimation() {
        return this.animation;
    }

    public final int getFrameCount() {
        return this.animation.getSprite().getFrameCount();
    }

    @Override
    public final void release() {
        if(this.animation != null) {
            this.animation.releaseResources();
            this.animation = null;
        }

    }

    // Other spellings the game calls
    public void setSpriteId(int id) { setAnimation(id); }
    public void setAnimationId(int id) { setAnimation(id); }
    public void setAction(int frame) { setAnimationFrame(frame); }
    public void playAction(int frame) { setAnimationFrame(frame); }
    public void setFrame(int frame) { setAnimationFrame(frame); }
    public SpritePlayer getCurrentAction() { return getAnimation(); }
    public void tick(int delta) { update(delta); }
    public void setAvatar(int id) { setAnimation(id); }
}
