/*
 * Tap handler on the detail body editor. When currentTab is 2 it makes the screen's composePanel
 * the platform listener; otherwise a tap does nothing.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.TouchEvent;

final class ViewMailListener
	extends EmptyEventListener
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
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		// the body is only editable while composing
		if(detail.manager.currentTab == 2)
			Platform.setListener(detail.manager.composePanel);
	}
}
