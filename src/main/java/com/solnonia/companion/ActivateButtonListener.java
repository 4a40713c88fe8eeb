/*
 * Callback for one activation confirmation: accepting it sends the status-with-range request for
 * the panel's current general, the level id at index and the slot count. Cancel and deny do
 * nothing.
 */
package com.solnonia.companion;

import com.solnonia.dispatch.handlers.StatusPacketHandler;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * Sends the activate request for the chosen level and count once the
 * activate confirmation is accepted.
 */
final class ActivateButtonListener implements ConfirmCallback {
    final PotentialPanel owner;
    final int index;
    final int slot;

    ActivateButtonListener(PotentialPanel owner, int index, int slot) {
        this.owner = owner;
        this.index = index;
        this.slot = slot;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        StatusPacketHandler.getInstance();
		// Reads selectedGeneral when confirmed, not when built, so the request targets whichever
		// general is selected at that moment.
		StatusPacketHandler.sendStatusWithRange(owner.selectedGeneral.owner.isUnlocked(), owner.selectedGeneral.owner.time, PotentialPanel.LEVEL_IDS[index], slot);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
