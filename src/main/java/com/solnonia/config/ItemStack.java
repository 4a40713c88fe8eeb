package com.solnonia.config;

import java.util.ArrayList;

/**
 * An ItemStack wraps one Prize. The slot arrays and affix list are final, so they keep their sizes
 * of 4, 8 and 5.
 */
public final class ItemStack {
    public short quality;
    public int count;
    public byte kind;
    public byte rarity;
    public int level;
    public String name;
    public String description;
    public int power;
    public int agility;
    public int intellect;
    public int stamina;
    public int spirit;
    public int durability;
    public String tag;
    public int stackSize;
    public final int[] slotIds;
    public final short[] slotValues;
    public final ArrayList affixes;
    public Prize item;

    public ItemStack(final Prize item) {
        // Stack size starts at 1 rather than 0.
        this.stackSize = 1;
        this.slotIds = new int[4];
        this.slotValues = new short[8];
        this.affixes = new ArrayList(5);
        this.item = item;
    }
}
