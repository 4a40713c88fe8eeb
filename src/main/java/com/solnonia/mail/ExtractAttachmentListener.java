/*
 * Attachment button handler in the detail view. It shows a wait tip and then sends one game-server
 * packet that carries the selected mail's id.
 */
package com.solnonia.mail;

import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ExtractAttachmentListener
	extends EmptyEventListener
{
	final MailDetailPanel		detail;
	final MailScreen		manager;

	ExtractAttachmentListener(MailDetailPanel mailContentPanel, MailScreen mailTabShape)
	{
		super();
		detail = mailContentPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		// This is the same status-0 case in which MailDetailPanel adds this button; with no
		// selected mail or another status, nothing is shown and nothing is sent.
		if(detail.manager.selectedMail == null || detail.manager.selectedMail.status != 0)
			return;
		TipDialog.show();
		Message2 packet = PacketSender.newPacket(5005);
		packet.writeLong(detail.manager.selectedMail.mailId);
		ServerManager.sendToGame(packet);
	}
}
