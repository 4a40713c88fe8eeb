package com.solnonia.mail;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Opens the compose dialog when the body is tapped.
 */
final class ViewMailListener
	extends ClickListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	ViewMailListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		// the body is only editable while composing
		if(detail.manager.currentTab == 2)
			Platform.showDialog(detail.manager.composePanel);
	}
}
