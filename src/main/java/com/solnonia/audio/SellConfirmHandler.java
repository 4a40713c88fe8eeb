/*
 * Completes a sale when the dialog's first button is chosen: it sells the selected cell's item
 * with mode 0, then clears the shared grid template's selection, turns off multi-select, unsets
 * the selected item and closes it. The sale is sent before the reset because it reads the selected
 * cell. Other buttons change nothing, and every result returns true.
 */
package com.solnonia.audio;

import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class SellConfirmHandler implements DialogCallback
{
    final SellClickHandler parent;

    SellConfirmHandler(final SellClickHandler parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int button) {
        if (button == 0) {
            final ItemDetailPanel panel = this.parent.panel;
            ItemDetailPanel.sellItem((byte)0, ItemDetailPanel.selectedCell.getItemId());
            ItemGridPanel.cellTemplate.clearSelection();
            ItemGridPanel.cellTemplate.setMultiSelect(false);
            ItemGridPanel.cellTemplate.setSelectedItem(false, null);
            ItemGridPanel.cellTemplate.setOpen(false);
        }
        return true;
    }
}
