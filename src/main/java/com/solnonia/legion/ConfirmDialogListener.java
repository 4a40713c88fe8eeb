/*
 * Answers the build confirm dialog: confirming sends a build request with the owner's
 * buildCurrency as it is at that moment, while cancel and deny do nothing.
 */
package com.solnonia.legion;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class ConfirmDialogListener implements ConfirmCallback {
    final LegionBuildPanel owner;

    ConfirmDialogListener(final LegionBuildPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onConfirm(final ConfirmDialog confirmDialog) {
        LegionBuildPanel.sendBuildRequest(this.owner.buildCurrency);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }
}
