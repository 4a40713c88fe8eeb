package com.solnonia.mail;

import com.cyvolia.kvm.engine.ui.Panel;
import com.cyvolia.kvm.engine.resource.Resources;
import com.cyvolia.kvm.platform.Renderer;

/**
 * Select-all toggle; draws its mark only while the list panel's showIcon is set.
 */
final class NewMailIcon
	extends Panel
{
	final MailListPanel		panel;
	final MailScreen		manager;
	
	NewMailIcon(MailListPanel mailListPanel, MailScreen mailTabShape)
	{
		super();
		panel = mailListPanel;
		manager = mailTabShape;
	}

	@Override
	public final void onDraw(Renderer g, int i, int j, int k)
	{
		if(panel.showIcon)
			g.drawBitmap(Resources.getSprite(2409).getBitmap(), i + 5, j + 5);
	}
}
