/*
 * Touch listener built by LoadingManager whose onHit ignores every hit; it only stores its owner,
 * which nothing here reads.
 */
package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class SocialNoOpListener extends EmptyEventListener {
    final LoadingManager owner;

    SocialNoOpListener(LoadingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
    }
}
