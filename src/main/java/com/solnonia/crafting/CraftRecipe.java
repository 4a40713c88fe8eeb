/*
 * Holds one craftable product with its price, crafted quantity, material list and slot index, and
 * is itself the grid widget shown for that product. compareTo orders recipes by the product's
 * power and then its subTier, both descending; Arrays.sort in CraftScreen relies on this order.
 */
package com.solnonia.crafting;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.widget.SpriteWidget;

/**
 * A craft recipe: the output item, its price, its materials and the
 * crafted quantity.
 */
public class CraftRecipe extends SpriteWidget implements Comparable {

    /** Product item. */
    public final RankedPlayer template;
    public long price;
    public int quantity;
    public Ingredient[] materials;
    public byte slotIndex;

    public CraftRecipe(RankedPlayer template) {
        this.template = template;
        setStyle((byte) 2);
    }

    /** Primary: high power first · secondary: high tier first. */
    @Override
    public int compareTo(Object other) {
        // The cast fails for an argument that is not a recipe. Example: power 40 against 30
        // returns -1, so 40 sorts first; equal power and subTier return 0.
        CraftRecipe otherRecipe = (CraftRecipe) other;
        if (template.power > otherRecipe.template.power) {
            return -1;
        }
        if (template.power < otherRecipe.template.power) {
            return 1;
        }
        if (template.subTier > otherRecipe.template.subTier) {
            return -1;
        }
        if (template.subTier < otherRecipe.template.subTier) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return TextUtil.dumpFields(this, false);
    }
}
