/*
 * Click handler that logs a marker and asks ItemDetailPanel to pick up the item in the static
 * selected cell, passing mode 0 and that cell's item id.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class PickupClickHandler extends EmptyEventListener
{
    final ItemDetailPanel panel;

    PickupClickHandler(final ItemDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        System.out.println("拾取&");
        final ItemDetailPanel panel = this.panel;
        ItemDetailPanel.pickupItem((byte)0, ItemDetailPanel.selectedCell.getItemId());
    }
}
