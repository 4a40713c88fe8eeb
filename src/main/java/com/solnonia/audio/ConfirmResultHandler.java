/*
 * Dialog callback for ItemDetailPanel: pressing button 0 calls the static sellItem with mode 1 and
 * id 0; other buttons do nothing, and every result returns true.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class ConfirmResultHandler implements DialogCallback
{
    final ItemDetailPanel panel;

    ConfirmResultHandler(final ItemDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int button) {
        if (button == 0) {
            final ItemDetailPanel itemDetailPanel = this.panel;
            ItemDetailPanel.sellItem((byte)1, 0);
        }
        return true;
    }
}
