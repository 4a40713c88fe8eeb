package com.solnonia.session;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

final class DialogClickListener extends ClickListener {
    final Dialog dialog;

    DialogClickListener(final Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * The button's index selects the action. With no callback, isCloseable decides, and by default
     * the dialog closes.
     */
    @Override
    public final void onClick(Component source, final TouchEvent touchEvent) {
        boolean dismiss;
        if (this.dialog.callback != null) {
            dismiss = this.dialog.callback.onResult(this.dialog, source.getIndex());
        } else {
            source.getIndex();
            dismiss = this.dialog.isCloseable();
        }
        if (dismiss) {
            this.dialog.setShown(false);
        }
    }
}
