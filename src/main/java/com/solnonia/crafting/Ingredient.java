package com.solnonia.crafting;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.widget.TextUtil;

/**
 * Material slot inside a craft recipe — how much you have and how
 * much is required.
 */
public final class Ingredient {

    /** What the material is. */
    public final RankedPlayer item;
    /** Quantity required. */
    public int required;
    /** Quantity the player currently owns. */
    public int owned;

    /**
     * Starts at 0 required and 0 owned until the packet fills both in.
     */
    public Ingredient(RankedPlayer item) {
        this.item = item;
    }

    @Override
    public final String toString() {
        return TextUtil.dumpFields(this, false);
    }
}
