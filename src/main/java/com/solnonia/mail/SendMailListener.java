/*
 * Send button handler that checks the input before calling requestSend. The recipient is checked
 * first, and an empty recipient or body shows a message instead of sending.
 */
package com.solnonia.mail;

import com.solnonia.MessageOverlay;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class SendMailListener
	extends EmptyEventListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	SendMailListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		String s = detail.recipientInput.getText();
		// The body is checked through currentText, which only setText fills, not through the
		// editor widget.
		if(s == null || s.length() <= 0)
			MessageOverlay.show("请输入收件人名称");
		else
		if(detail.currentText == null || detail.currentText.length() <= 0)
			MessageOverlay.show("请输入正文内容");
		else
			detail.manager.requestSend();
	}
}
