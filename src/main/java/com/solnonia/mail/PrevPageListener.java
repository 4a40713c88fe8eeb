/*
 * Previous-page button handler; a hit calls hasPrevPage on the panel's screen and ignores any
 * value it returns.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class PrevPageListener
	extends EmptyEventListener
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
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		panel.manager.hasPrevPage();
	}
}
