/*
 * List view of the mail screen. It holds seven of the screen's mail cells, a select-all icon,
 * paging buttons and a delete button, each wired to a listener that calls back into MailScreen.
 * The constructor creates one MailItemListener, stores it on the screen as dialogHost and attaches
 * it to the cells, so mailCells must already hold at least seven cells. paintSelf draws the folder
 * icon and, when they are non-null, leftText and rightText beside the paging buttons.
 */
package com.solnonia.mail;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class MailListPanel
	extends Widget
{
	final MailScreen		manager;
	/**
	 * Select-all state, flipped by MailItemListener and drawn by NewMailIcon.
	 */
	boolean					showIcon;
	TextLabel2				prevButton;
	TextLabel2				nextButton;
	TextLabel2				deleteButton;
	String					leftText;
	String					rightText;
	
	public MailListPanel(MailScreen mailTabShape)
	{
		super();
		manager = mailTabShape;
		showIcon = false;
		prevButton = null;
		nextButton = null;
		deleteButton = null;
		leftText = null;
		rightText = null;
		// One listener instance serves all the cells and the icon, and it tells them apart by
		// widget id.
		manager.dialogHost = new MailItemListener(manager);
		for(int i = 0; i < 7; i++)
		{
			addChild(manager.mailCells[i]);
			manager.mailCells[i].setListener(manager.dialogHost);
		}
		setSize(726, 369);
		setPosition(37, 74);

		SimpleWidget	newMialPanel = new NewMailIcon(this, manager);
		// MailItemListener treats a hit as the select-all toggle when the widget id is 10.
		newMialPanel.setId(10);
		newMialPanel.setListener(manager.dialogHost);
		SpriteImage sprite = ImageCache.getSprite(3035);
		if(sprite != null)
			newMialPanel.setSize(sprite.getImageWidth() + 10, sprite.getImageHeight() + 10);
		newMialPanel.setPosition(36, 14);
		addChild(newMialPanel);
		
		prevButton = new TextLabel2("上一页");
		prevButton.setListener(new PrevPageListener(this, manager));
		prevButton.setPosition(20, getHeight() - 45);
		addChild(prevButton);

		nextButton = new TextLabel2("下一页");
		nextButton.setListener(new NextPageListener(this, manager));
		nextButton.setPosition(200, getHeight() - 45);
		addChild(nextButton);

		deleteButton = new TextLabel2("删除选中项");
		deleteButton.setListener(new DeleteSelectedListener(this, manager));
		deleteButton.setPosition(getWidth() - deleteButton.getWidth() - 20, getHeight() - 45);
		addChild(deleteButton);
	}

	@Override
	protected final void paintSelf(Renderer g, int i, int j, int k)
	{
		if(manager.currentFolder != null)
		{
			SpriteImage icon;
			if(manager.currentFolder.folderType == 2)
				icon = ImageCache.getSprite(4368);
			else
				icon = ImageCache.getSprite(1879);
			if(icon != null)
				g.drawBitmap(icon.getBitmap(), i + 200, j + 25);
			if(leftText != null)
			{
				g.setColor(0xffffff);
				// The text starts 20 px past the button, so a button at x 20 that is 60 px wide
				// puts it at x 100.
				g.drawText(leftText, i + prevButton.getX() + prevButton.getWidth()+ 20, j + getHeight() - 35, 0);
			}
			if(rightText != null)
			{
				// red when fewer than 10 free slots remain
				if(manager.currentFolder.capacity - manager.currentFolder.mails.size() < 10)
					g.setColor(0xff0000);
				else
					g.setColor(0xffffff);
				g.drawText(rightText, i + nextButton.getX() + nextButton.getWidth() + 20, j + getHeight() - 35, 0);
			}
		}
	}

	@Override
	protected final void onUpdate(int i)
	{
	}
}
