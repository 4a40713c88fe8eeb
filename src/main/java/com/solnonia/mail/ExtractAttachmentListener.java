package com.solnonia.mail;

import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.ui.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Asks the game server to hand over the selected mail's attachment.
 */
final class ExtractAttachmentListener
	extends ClickListener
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
	public final void onClick(Widget widget, TouchEvent touchevent)
	{
		// Only mails with status 0 can be extracted; others and a missing selection are ignored
		// without a request.
		if(detail.manager.selectedMail == null || detail.manager.selectedMail.status != 0)
			return;
		// The tip dialog opens before the request is sent; nothing here closes it.
		TipDialog.show();
		Packet packet = PacketSender.newPacket(5005);
		packet.writeInt(detail.manager.selectedMail.mailId);
		ServerManager.sendToGame(packet);
	}
}
