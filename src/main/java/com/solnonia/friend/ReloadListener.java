/*
 * Tap handler that only hides the FriendListScreen it was created for, whatever widget or touch
 * event it receives.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ReloadListener extends EmptyEventListener
{
    final FriendListScreen screen;

    ReloadListener(FriendListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onHit(Widget component, TouchEvent event)
    {
        this.screen.setShown(false);
    }
}
