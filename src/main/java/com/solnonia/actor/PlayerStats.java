/*
 * Holds four combat values for a sprite; load fills them and the getters read them back, while the
 * draw and per-call hooks do nothing.
 */
package com.solnonia.actor;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.platform.Renderer;

public final class PlayerStats implements SpriteStore
{
    private int attack;
    private int defense;
    private int speed;
    private byte kind;
    private Sprite owner = null;

    public PlayerStats() {
        super();
    }

    /**
     * Reads three shorts and then a byte, in the order attack, defense, speed, kind. Changing the
     * order shifts every later value.
     */
    @Override
    public final void load(DataReader reader) {
        this.attack = reader.readShort();
        this.defense = reader.readShort();
        this.speed = reader.readShort();
        this.kind = reader.readByte();
    }

    public final int getAttack() {
        return this.attack;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final byte getKind() {
        return this.kind;
    }

    @Override
    public final void addSprite(final Sprite owner) {
        this.owner = owner;
    }

    @Override
    public final void removeSprite(final Renderer renderer) {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void touchSprite(final Renderer renderer) {
    }
}
