/*
 * Select-all marker in the list panel. It draws a sprite 5 px in while the panel's showIcon is
 * true and paints nothing when it is false.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class NewMailIcon
	extends SimpleWidget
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
	public final void paintSelf(Renderer g, int i, int j, int k)
	{
		SpriteImage icon = panel.showIcon ? ImageCache.getSprite(2409) : null;
		if(icon != null)
			g.drawBitmap(icon.getBitmap(), i + 5, j + 5);
	}
}
