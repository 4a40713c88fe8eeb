package com.solnonia.mail;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Reloads the shared friend list; it changes neither the recipient field nor the mail shown.
 */
final class FriendListListener
	extends ClickListener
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
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		GameScreen.mapCache.friendList.reloadFriends();
	}
}
