/*
 * Delete button handler for the mail list. A hit calls requestDelete on the screen reached through
 * the panel, and that screen decides which cells count as selected.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class DeleteSelectedListener
	extends EmptyEventListener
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
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		panel.manager.requestDelete();
	}
}
