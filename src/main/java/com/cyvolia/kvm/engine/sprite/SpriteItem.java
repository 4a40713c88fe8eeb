/*
 * A scene sprite drawn in one of four modes chosen by stateType: a whole cached image, one frame
 * of an image, a PartContainer drawable, or a SpritePlayer animation. load reads the mode byte and
 * its fields, then the position. draw anchors images at their bottom centre on that position, and
 * tick advances animations and marks the sprite alive only while it is on screen. An optional
 * SpriteStore is touched before and after each draw and cleared on each tick.
 */
package com.cyvolia.kvm.engine.sprite;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.geom.Bounds;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class SpriteItem implements Sprite {
    /**
     * 1 whole image, 2 single frame, 3 drawable, 4 animation; any other value draws nothing.
     */
    private byte stateType;
    private int resourceId;
    private int resourceIndex;
    /**
     * Its meaning depends on the mode: a draw transform for 1 and 2, an alpha for 3, and the
     * animation state for 4.
     */
    private byte direction;
    protected int posX;
    protected int posY;
    protected int yOffset;
    protected SpriteKey visual;
    protected boolean paused;
    /**
     * Only its width and height are set, from the stream in mode 3; no method here reads them.
     */
    Bounds timer;
    public SpritePlayer animation;
    protected SpriteStore attachment;
    protected boolean visible;
    protected boolean active;
    /**
     * tick recomputes this only in mode 4; other modes keep the true set at construction.
     */
    public boolean alive;

    public SpriteItem() {
        this.visual = null;
        this.paused = false;
        this.timer = new Bounds();
        this.animation = null;
        this.attachment = null;
        this.visible = true;
        this.active = true;
        this.alive = true;
        this.visual = SpriteKey.EMPTY;
    }

    public SpriteItem(byte keyType, long keyValue) {
        this.visual = null;
        this.paused = false;
        this.timer = new Bounds();
        this.animation = null;
        this.attachment = null;
        this.visible = true;
        this.active = true;
        this.alive = true;
        // A key type of 0 shares SpriteKey.EMPTY instead of building a key.
        if (keyType != 0) {
            this.visual = new SpriteKey(keyType, keyValue);
        } else {
            this.visual = SpriteKey.EMPTY;
        }

    }

    /**
     * Switches to mode 1 or 2, first releasing any animation player so its resources don't outlive
     * the switch.
     */
    private void setState(int resId, int resIndex, int dir) {
        if (this.animation != null) {
            this.animation.releaseResources();
            this.animation = null;
            this.avatar = null;
        }

        this.resourceId = resId;
        ResourceManager.getInstance();
        // The result is discarded. The lookup itself marks a cached image used and may start its
        // background load before the first draw.
        ResourceManager.peekSprite(this.resourceId);
        this.resourceIndex = resIndex;
        this.direction = (byte)dir;
        // -1 means the whole image, otherwise a single frame of it
        this.stateType = resIndex == -1 ? (byte) 1 : (byte) 2;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setAttachment(SpriteStore store) {
        // Clearing an existing attachment first calls addSprite with null on the old store.
        // Setting a store registers this sprite with the new one, and the previous store is not
        // told.
        if (this.attachment != null && store == null) {
            this.attachment.addSprite((Sprite)null);
            this.attachment = null;
        } else {
            this.attachment = store;
            if (this.attachment != null) {
                this.attachment.addSprite(this);
            }
        }

    }

    @Override
    public final void draw(Renderer renderer, int offsetX, int offsetY, int frame) {
        int drawX = this.posX + offsetX;
        int drawY = this.posY + offsetY;
        if (this.visible) {
            if (this.attachment != null) {
                this.attachment.touchSprite(renderer);
            }

            drawY += this.yOffset;
            switch(this.stateType) {
                case 1:
                    ResourceManager.getInstance();
                    // peekSprite never blocks, so nothing is drawn until the bitmap has loaded.
                    SpriteImage image = ResourceManager.peekSprite(this.resourceId);
                    if (image == null) {
                        return;
                    }

                    // Anchored at the bottom centre: with drawX 100 and an image 40 wide and 60
                    // high, the draw call gets (80, drawY − 60).
                    image.drawFrame(renderer, drawX - image.getImageWidth() / 2, drawY - image.getImageHeight(), this.direction);
                    break;
                case 2:
                    ResourceManager.getInstance();
                    SpriteImage frameImage = ResourceManager.peekSprite(this.resourceId);
                    if (frameImage == null) {
                        return;
                    }

                    try {
                        frameImage.drawFrameFlipped(renderer, drawX - frameImage.getFrameWidth(this.resourceIndex) / 2, drawY - frameImage.getFrameHeight(this.resourceIndex), this.resourceIndex, this.direction);
                    } catch (Exception e) {
                        KnightLog.log("xxxxxxxxxxxxxxxxxxxx" + this.resourceId + ", " + this.resourceIndex);
                    }
                    break;
                case 3:
                    PartContainer part = ImageCache.getDrawable(this.resourceId);
                    if (part == null) {
                        return;
                    }

                    part.setPosition(drawX, drawY);
                    int savedAlpha = renderer.getWidth();
                    // In this mode, direction is handed to setAlpha for the drawable.
                    renderer.setAlpha(this.direction);
                    part.setPosition(drawX, drawY);
                    part.draw(renderer, frame);
                    renderer.setAlpha(savedAlpha);
                    break;
                case 4:
                    // Mode 4 is only set by changeToAnimation, which creates the player first.
                    this.animation.draw(renderer, drawX, drawY);
            }

            if (this.attachment != null) {
                this.attachment.removeSprite(renderer);
            }

        }
    }

    @Override
    public final void tick(int viewX) {
        if (this.active) {
            if (this.stateType == 4) {
                this.animation.advanceFrame();
                // Alive only while x lies within one screen width to the right of viewX. With
                // viewX 100 and a width of 800, x from 100 to 900 is alive and 950 is not.
                if (this.posX >= viewX && this.posX <= EngineDispatcher.getScreenWidth() + viewX) {
                    this.alive = true;
                } else {
                    this.alive = false;
                }
            }

            if (this.attachment != null) {
                this.attachment.clear();
            }

        }
    }

    /**
     * Reuses an existing player by pointing it at the new resource. acquireResources runs before
     * the action and state are set.
     */
    public final void changeToAnimation(int resId, int state, int dir) {
        this.resourceId = resId;
        KnightLog.log("xxxxxxxxxxx changeToAnimation，resID=" + resId + ", state=" + state + ", dir=" + dir);
        if (this.animation != null) {
            this.animation.setSprite(resId);
        } else {
            this.animation = new SpritePlayer();
            this.animation.setSprite(resId);
        }
        this.avatar = this.animation;

        this.animation.acquireResources();
        this.animation.setActionIndex(state);
        this.animation.setState(dir);
        this.stateType = 4;
    }

    public final void load(DataReader reader) {
        // Each mode reads its own fields next, and x and y are always the last two shorts. An
        // unknown mode reads only those two.
        this.stateType = reader.readByte();
        KnightLog.log("精灵资源类型" + this.stateType);
        int resId;
        byte value;
        PartContainer part;
        switch(this.stateType) {
            case 1:
                resId = reader.readShort();
                value = reader.readByte();
                // Mode 1 passes -1 as the frame index, so setState keeps it as a whole-image
                // sprite.
                this.setState(resId, -1, value);
                break;
            case 2:
                resId = reader.readShort();
                value = reader.readByte();
                byte dir = reader.readByte();
                this.setState(resId, value, dir);
                break;
            case 3:
                resId = reader.readShort();
                value = reader.readByte();
                if (this.animation != null) {
                    this.animation.releaseResources();
                    this.animation = null;
                    this.avatar = null;
                }

                this.stateType = 3;
                this.resourceId = resId;
                // A drawable already in the cache has resetAll called; a missing one is not loaded
                // here.
                part = ImageCache.getDrawable(this.resourceId);
                if (part != null) {
                    part.resetAll();
                }

                this.direction = value;
                this.timer.width = (int)reader.readShort();
                this.timer.height = (int)reader.readShort();
                break;
            case 4:
                int animId = reader.readShort();
                int action = reader.readByte();
                value = reader.readByte();
                this.changeToAnimation(animId, action, value);
        }

        this.posX = reader.readShort();
        this.posY = reader.readShort();
    }

    @Override
    public final void setSelected(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final SpriteKey getKey() {
        return this.visual;
    }

    @Override
    public final boolean isReady() {
        return this.visible;
    }

    @Override
    public final boolean isDead() {
        return this.paused;
    }

    @Override
    public final boolean isEnabled() {
        return this.alive;
    }

    @Override
    public final int getX() {
        return this.posX;
    }

    @Override
    public final int getY() {
        return this.posY;
    }

    public final SpriteStore getAttachment() {
        return this.attachment;
    }

    @Override
    public final void release() {
        // The image modes call flush, which is not given this sprite's resource. Mode 3 releases
        // nothing.
        switch(this.stateType) {
            case 1:
                ResourceManager.getInstance();
                ResourceManager.flush();
                break;
            case 2:
                ResourceManager.getInstance();
                ResourceManager.flush();
                break;
            case 4:
                this.animation.releaseResources();
        }

    }

    // Other spellings the game calls
    /** The game's name for animation; every assignment of animation above also sets it. */
    public SpritePlayer avatar;

    public final boolean isShown() { return isReady(); }
    public final void setVisible(boolean visible) { setSelected(visible); }
    public final SpriteStore getData() { return getAttachment(); }
    public final SpriteStore getController() { return getAttachment(); }
    public final void attach(SpriteStore store) { setAttachment(store); }
    public final void setStore(SpriteStore store) { setAttachment(store); }
}
