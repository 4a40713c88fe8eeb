package com.solnonia.mail;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Forwards delete taps to the manager, which acts on the current selection.
 */
final class DeleteSelectedListener
	extends ClickListener
{
	final MailListPanel		panel;
	final MailScreen		manager;

	DeleteSelectedListener(MailListPanel mailListPanel, MailScreen mailTabShape)
	{
		super();
		panel = mailListPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		panel.manager.requestDelete();
	}
}
