/*
 * Confirm callback that passes the static pendingCell to ItemDetailPanel.confirmSelection and then
 * returns the panel to its first tab; cancel and deny leave everything as it was.
 */
package com.solnonia.audio;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class SellCallback implements ConfirmCallback {
    final ItemDetailPanel panel;

    SellCallback(final ItemDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onConfirm(final ConfirmDialog confirmDialog) {
        final ItemDetailPanel panel = this.panel;
        ItemDetailPanel.confirmSelection(ItemDetailPanel.pendingCell);
        this.panel.selectFirstTab();
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
