/*
 * Mutable holder for one item or general card, tied to the Prize given at construction. The
 * constructor fixes the array sizes and a starting stack size of 1. Every other field keeps its
 * Java default until callers fill it.
 */
package com.solnonia.config;

import java.util.ArrayList;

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
    // General-card values (companion GeneralScreen.readCardData fills them).
    public int exp;
    public int maxExp;
    public byte faction;
    public int battlePower;
    public String title;
    public int attack;
    public int defense;
    public int health;
    public int speed;
    public String skillName;
    public int levelIcon;
    /** Battle attributes: the same array as slotIds. */
    public final int[] attributes;
    /** Extra rates in tenths of a percent: the same array as slotValues. */
    public final short[] extraRates;

    public ItemStack(final Prize item) {
        this.stackSize = 1;
        this.slotIds = new int[4];
        this.slotValues = new short[8];
        // attributes and extraRates share the slot arrays, so a write through either name shows
        // through the other. They hold 4 and 8 entries.
        this.attributes = this.slotIds;
        this.extraRates = this.slotValues;
        this.affixes = new ArrayList(5);
        this.item = item;
    }
}
