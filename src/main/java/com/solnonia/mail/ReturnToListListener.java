package com.solnonia.mail;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Back button: returns to list mode with no selected mail.
 */
final class ReturnToListListener
	extends ClickListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	ReturnToListListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		detail.manager.switchMode((byte)0, null);
	}
}
