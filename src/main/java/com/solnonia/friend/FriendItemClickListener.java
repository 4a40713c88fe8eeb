/*
 * Tap handler for FriendItem rows in FriendListScreen: it hides the screen and passes the tapped
 * item's friendName to the mail dispatcher.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.mail.MailDispatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FriendItemClickListener extends EmptyEventListener {
	final FriendListScreen screen;

	FriendItemClickListener(FriendListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onHit(Widget component, TouchEvent event) {
		this.screen.setShown(false);
		// FriendListScreen sets this listener only on FriendItem rows, so the cast holds; any
		// other widget would throw ClassCastException.
		FriendItem item = (FriendItem) component;
		MailDispatcher.getInstance().dispatch(item.friendName);
	}
}
