package com.solnonia.friend;

import com.cyvolia.kvm.engine.event.ActionAdapter;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Any action on it just closes the friend list screen.
 */
final class ReloadListener extends ActionAdapter
{
    final FriendListScreen screen;

    ReloadListener(FriendListScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void onAction(Component component, TouchEvent event)
    {
        this.screen.setShown(false);
    }
}
