/*
 * Listener bound to one menu action code on GeneralScreen. Code 0 equips the selected item, 1 asks
 * to unequip the hovered item if there is one, 2 uses the selected item, and 3 goes through
 * dismissCallback. Any other code does nothing.
 */
package com.solnonia.companion;

import com.solnonia.inventory.RankedPlayer;
import com.solnonia.ui.NumberInputDialog;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class MenuActionListener extends EmptyEventListener
{
    final GeneralScreen owner;

    private final int action;

    public MenuActionListener(GeneralScreen dialogbox, int action)
    {
        owner = dialogbox;
        this.action = action;
    }

    @Override
    public final void onHit(Widget source, TouchEvent event)
    {
        switch(action)
        {
        default:
            break;

        case 0: // 0x0
            GeneralScreen.equipItem(owner, owner.selectedItem);
            break;

        case 1: // 0x1
            if (owner.hoveredItem != null) {
                RankedPlayer item = owner.hoveredItem;
                GeneralScreen.requestUnequip(owner, item.id);
            }
            break;

        case 2: // 0x2
            owner.useItem(owner.selectedItem);
            break;

        case 3: // 0x3
            // If stars is exactly 1, or the rank level carries flag 2, dismissCallback runs at
            // once. Otherwise NumberInputDialog opens with 1 and the item's stars and receives the
            // callback instead.
            if(owner.selectedItem.stars == 1 || CampMatcher.hasFlag(owner.selectedItem.rankLevel, (byte)2))
            {
                owner.dismissCallback.onHit(source, event);
                break;
            }
            NumberInputDialog numberinputdialog = NumberInputDialog.INSTANCE;
            numberinputdialog.open(1, owner.selectedItem.stars, owner.dismissCallback);
            break;
        }
    }
}
