/*
 * Touch listener built by LoadingManager that calls TipDialog.hideIfShown on every hit, so
 * touching its widget dismisses a tip if one is showing.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.TipDialog;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class SocialRefreshListener extends EmptyEventListener {
    final LoadingManager owner;

    SocialRefreshListener(LoadingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        TipDialog.hideIfShown();
    }
}
