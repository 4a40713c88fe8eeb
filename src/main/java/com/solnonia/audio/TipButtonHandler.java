/*
 * Shared click handler for TipDialog's buttons: it passes the hit button's tag, its index, to the
 * dialog's callback when one is set, and then hides the dialog whether or not a callback ran.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.TouchEvent;

final class TipButtonHandler extends EmptyEventListener
{
    final TipDialog owner;

    TipButtonHandler(final TipDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        if (this.owner.callback != null) {
            final TipChoiceListener callback = this.owner.callback;
            final TipDialog tipDialog = this.owner;
            // The callback's boolean result is not used; the dialog is hidden either way.
            callback.onChoice(((TextLabel2)component).getTag());
        }
        else {
            final TipDialog tipDialog2 = this.owner;
            ((TextLabel2)component).getTag();
            TipDialog.isSupportedPlatform();
        }
        // Hiding comes after the callback, so the callback runs while the dialog is still shown.
        this.owner.setShown(false);
    }
}
