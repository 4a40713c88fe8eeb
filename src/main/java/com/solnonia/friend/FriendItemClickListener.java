package com.solnonia.friend;

import com.solnonia.mail.MailDispatcher;
import com.cyvolia.kvm.engine.event.ActionAdapter;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Closes the list and starts mail to the tapped friend's name.
 */
final class FriendItemClickListener extends ActionAdapter {
	final FriendListScreen screen;

	FriendItemClickListener(FriendListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onAction(Component component, TouchEvent event) {
		this.screen.setShown(false);
		// Only FriendItem widgets get this listener, so the cast holds.
		FriendItem item = (FriendItem) component;
		MailDispatcher.getInstance().dispatch(item.friendName);
	}
}
