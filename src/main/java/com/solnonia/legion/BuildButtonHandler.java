/*
 * Handles taps on the legion build button. When the owner's buildCount is zero or less it shows
 * the daily-limit message; otherwise it shows a BuildTypeMenu built once in the constructor for
 * that owner.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class BuildButtonHandler extends EmptyEventListener {
    final LegionBuildPanel owner;
    BuildTypeMenu confirmDialog;

    BuildButtonHandler(final LegionBuildPanel owner) {
        super();
        this.owner = owner;
        this.confirmDialog = new BuildTypeMenu(this.owner, (byte)0);
    }

    @Override
    public final void onHit(final Widget widget, final TouchEvent touchEvent) {
        if (this.owner.buildCount <= 0) {
            MessageOverlay.show("今日建设次数已达上限");
            return;
        }
        this.confirmDialog.setVisible(true);
    }
}
