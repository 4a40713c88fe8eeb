/*
 * Reply button handler: it selects tab index 3, switches the screen to mode 2 with the selected
 * mail, then writes that mail's subject into the recipient field. selectedMail must be non-null.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ReplyMailListener
	extends EmptyEventListener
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
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		detail.manager.tabBar.setSelectedIndex(3);
		detail.manager.switchMode((byte)2, detail.manager.selectedMail);
		detail.recipientInput.setText(detail.manager.selectedMail.subject);
	}
}
