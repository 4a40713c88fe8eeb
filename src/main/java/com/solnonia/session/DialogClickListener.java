/*
 * Handles clicks on a Dialog's pooled buttons. If there is a callback, it receives the button's
 * pool index (-1 for any other widget), and its return value decides whether the dialog hides.
 * Without a callback, isCloseable decides, and Dialog always answers true.
 */
package com.solnonia.session;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class DialogClickListener extends EmptyEventListener {
    final Dialog dialog;

    DialogClickListener(final Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onHit(Widget source, final TouchEvent touchEvent) {
        boolean dismiss;
        if (this.dialog.callback != null) {
            dismiss = this.dialog.callback.onResult(this.dialog, this.dialog.indexOfButton(source));
        } else {
            this.dialog.indexOfButton(source);
            dismiss = this.dialog.isCloseable();
        }
        if (dismiss) {
            this.dialog.setShown(false);
        }
    }
}
