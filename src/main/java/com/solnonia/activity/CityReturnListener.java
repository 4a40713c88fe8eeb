/*
 * Callback for the confirm dialog that CityReturnPanel shows in mode 2. Confirming calls the
 * static CityReturnPanel.returnToCity, and cancel and deny do nothing.
 */
package com.solnonia.activity;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * 确认对话框回调：确认后返回城市
 */
final class CityReturnListener implements
        ConfirmCallback {
    final CityReturnPanel owner;

    CityReturnListener(CityReturnPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        CityReturnPanel.returnToCity();
    }

    @Override
    public final void onCancel() { }

    @Override
    public final void onDeny() { }
}
