/*
 * Confirm callback for the purify dialog: on confirm it sends a use-item request with the material
 * selector's item id and chosen quantity plus the soul card slot's item id; cancel and deny do
 * nothing.
 */
package com.solnonia.audio;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class PurifyCallback implements ConfirmCallback {
    final SoulPurifyPanel panel;

    PurifyCallback(final SoulPurifyPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onConfirm(final ConfirmDialog confirmDialog) {
        final SoulPanel screen = this.panel.screen;
        SoulPanel.sendUseItem(this.panel.materialSelector.getItemId(), this.panel.materialSelector.getQuantity(), this.panel.soulCardSlot.getItemId());
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
