package com.solnonia.mail;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Forwards previous-page taps to the manager; the panel and manager fields are kept but only
 * panel.manager is read.
 */
final class PrevPageListener
	extends ClickListener
{
	final MailListPanel		panel;
	final MailScreen		manager;
	
	PrevPageListener(MailListPanel mailListPanel, MailScreen mailTabShape)
	{
		super();
		panel = mailListPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		panel.manager.hasPrevPage();
	}
}
