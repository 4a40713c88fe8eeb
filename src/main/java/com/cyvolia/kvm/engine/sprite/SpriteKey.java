/*
 * Pairs a type byte with a long id as the key of the scene's sprite index, with the hash computed
 * up front. The key (0,0) counts as empty, and the scene refuses to index it.
 */
package com.cyvolia.kvm.engine.sprite;

public final class SpriteKey
{
    public static final SpriteKey EMPTY = new SpriteKey((byte)0,0);
    /**
     * 类型 
     */
    private byte type;
    /**
     * id
     */
    private long id;
    /**
     * hashCode 
     */
    private int hash;

    public SpriteKey(byte type, long id)
    {
        this.type = type;
        this.id = id;
        // Example: type 1 and id 5 give 624 * 89 + 5 = 55541; the upper 32 bits of id are folded
        // in by the XOR.
        this.hash = (type + 623) * 89 + (int) (id ^ id >>> 32);
    }

    /**
     * Changing a key that is already stored in a HashMap leaves the entry under its old hash, so
     * lookups with the new value miss it.
     */
    public final void set(byte type, long id)
    {
        this.type = type;
        this.id = id;
        this.hash = (type + 623) * 89 + (int) (id ^ id >>> 32);
    }

    public final boolean isEmpty()
    {
        return this.type == 0 && this.id == 0;
    }

    public final byte getType()
    {
        return type;
    }

    public final long getId()
    {
        return id;
    }

    public final boolean equals(Object o)
    {
        boolean eq = false;
        // Equality compares type and id only; the cached hash follows from them.
        if (o == null || getClass() != o.getClass())
        {
            return eq;
        }
        SpriteKey the = (SpriteKey)o;
        if (type == the.type && id == the.id)
        {
            eq = true;
        }
        return eq;
    }

    public final int hashCode()
    {
        return hash;
    }

    public final String toString()
    {
        return "SpriteKey{type=" + type + ", id=" + id + '}';
    }
}
