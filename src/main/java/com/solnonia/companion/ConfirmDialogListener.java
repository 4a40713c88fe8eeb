package com.solnonia.companion;

import com.solnonia.dispatch.handlers.StatusPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/**
 * Sends the potential reset request when the first button of the reset
 * confirmation dialog is chosen.
 */
final class ConfirmDialogListener implements DialogCallback {
    final PotentialPanel owner;

    ConfirmDialogListener(PotentialPanel owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onResult(Dialog dialog, int which) {
        // Only button 0 sends a request. Returning true presumably closes the dialog for any
        // choice.
        if (which == 0) {
            StatusPacketHandler.getInstance();
    		// Reads selectedGeneral when the dialog is answered, so a selection change after
    		// opening resets the new general.
    		StatusPacketHandler.sendStatusToggle(owner.selectedGeneral.owner.isUnlocked(), owner.selectedGeneral.owner.time);
        }
        return true;
    }
}
