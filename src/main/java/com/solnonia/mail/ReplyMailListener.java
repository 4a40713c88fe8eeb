package com.solnonia.mail;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Switches to the compose tab and fills the recipient from the mail being read.
 */
final class ReplyMailListener
	extends ClickListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	ReplyMailListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		detail.manager.tabBar.setSelectedIndex(3);
		detail.manager.switchMode((byte)2, detail.manager.selectedMail);
		// Must follow switchMode, since showMail in compose mode clears the recipient field.
		detail.recipientInput.setText(detail.manager.selectedMail.subject);
	}
}
