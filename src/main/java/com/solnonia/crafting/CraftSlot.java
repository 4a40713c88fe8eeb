package com.solnonia.crafting;

import com.solnonia.widget.IconPanel;
import com.solnonia.widget.TextUtil;

/**
 * A single craft category slot. Owns the list of recipes valid for
 * {@link #slotIndex} and caches them after the first fetch.
 */
class CraftSlot extends IconPanel {
    /** Category id of this slot. */
    final byte slotIndex;
    /** Recipes available for this slot, fetched lazily. */
    CraftRecipe[] recipes;

    /**
     * The slot index is fixed for the slot's lifetime and is sent when its recipes are requested.
     */
    CraftSlot(byte slotIndex) {
        this.slotIndex = slotIndex;
        setStyle((byte) 2);
    }

    @Override
    public String toString() {
        return TextUtil.dumpFields(this, false);
    }
}
