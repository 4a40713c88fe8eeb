/*
 * Friend-list button handler beside the recipient field in compose mode. A hit only calls
 * FriendListScreen.reloadFriends and touches neither mail panel.
 */
package com.solnonia.mail;

import com.solnonia.friend.FriendListScreen;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FriendListListener
	extends EmptyEventListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	FriendListListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		FriendListScreen.reloadFriends();
	}
}
