/*
 * Text label button for one item stack, grouped with GeneralScreen.sharedBuffer and fixed at 130
 * pixels wide.
 */
package com.solnonia.companion;

import com.solnonia.config.ItemStack;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.widget.TextLabel2;

class CompanionInfoButton extends TextLabel2
{
    boolean selected;
    final ItemStack owner;

    public CompanionInfoButton(ItemStack stack)
    {
        owner = stack;

        setGroup(GeneralScreen.sharedBuffer);
        setStyle((byte) 2);
        // The looked-up value is unboxed to int, so a null result throws NullPointerException.
        int idx = (Integer) ProtocolHandler.intTable.lookup(stack.item.level);
        setFrameIds(stack.item.weight, idx);
        setFrameIds(3704, 2142);
        setSize(130, getHeight());
    }
}
