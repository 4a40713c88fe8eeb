/*
 * Second step of dismissing: when button 0 is chosen it sends a use-soul request with flag 1 for
 * SoulPanel.selectedId, the id LieutenantSelectHandler stored on the last selection.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class DismissConfirmHandler implements DialogCallback
{
    final DismissClickHandler parentHandler;

    DismissConfirmHandler(final DismissClickHandler parentHandler) {
        this.parentHandler = parentHandler;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int button) {
        if (button == 0) {
            final SoulPanel owner = this.parentHandler.lieutenantPanel.owner;
            SoulPanel.sendUseSoul(SoulPanel.selectedId, (byte)1);
        }
        return true;
    }
}
