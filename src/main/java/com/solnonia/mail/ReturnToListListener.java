/*
 * Back button handler in the detail view; a hit switches the screen to mode 0 with no mail, the
 * reverse of MailItemListener's switch to mode 1.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ReturnToListListener
	extends EmptyEventListener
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
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		detail.manager.switchMode((byte)0, null);
	}
}
