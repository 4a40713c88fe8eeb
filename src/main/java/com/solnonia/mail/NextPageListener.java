/*
 * Next-page button handler; a hit calls hasNextPage on the panel's screen and ignores any value it
 * returns.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class NextPageListener
	extends EmptyEventListener
{
	final MailListPanel		panel;
	final MailScreen		manager;

	NextPageListener(MailListPanel mailListPanel, MailScreen mailTabShape)
	{
		super();
		panel = mailListPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		panel.manager.hasNextPage();
	}
}
