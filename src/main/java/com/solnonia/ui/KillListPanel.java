package com.solnonia.ui;

import com.solnonia.TipDialog;
import com.solnonia.session.GameSession;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class KillListPanel extends WidgetNode
{
	private TextLabel2 titleLabel = null;
	private KillListView list = null;
	int rowCount = 0;
	
	public KillListPanel()
	{
		this.topLevel = false;
		this.interactive = false;
		this.list = new KillListView(this);
	}
	
	public final void setEntries(DataReader entries)
	{
		this.list.setEntries(entries);
		TipDialog.hideAll();
	}
	
	@Override
	public final void onHit(Widget source, TouchEvent event)
	{
		if (source == this.titleLabel)
		{
			ServerManager.sendToGame(PacketSender.newPacket(1612));
			
			GameSession.loadingScreen.setShown(true);
			
			this.list.setShown(true);
		}
	}
	
	@Override
	public final void setShown(boolean shown)
	{
		super.setShown(shown);
		
		if (!shown)
		{
			this.list.setShown(false);
		}
	}
	
	@Override
	public final void onHide()
	{
	}

	@Override
	public final void onShow()
	{
		if (titleLabel == null)
		{
			titleLabel = new TextLabel2("击杀列表");
			titleLabel.setFrameIds(2593, 3268);
			titleLabel.setPosition(0, 0);
			titleLabel.setSize(100, titleLabel.getHeight());
			this.addChild(titleLabel);
		}
		
		/**
		 * Sizes the panel to the title button.
		 */
		this.setSize(titleLabel.getWidth(), titleLabel.getHeight());
		
		/**
		 * Places the panel near the right edge of the screen.
		 */
		this.setPosition(EngineDispatcher.getScreenWidth() - this.width - 20, 130);
		
		/**
		 * Places the list to the left of the panel.
		 */
		this.list.setPosition(getX() - list.getWidth(), 100);
	}
	
	/** Width of the HUD column that slides in at the right edge of the screen. */
	private static final int COLUMN_WIDTH = 75;
	
	/**
	 * The right HUD column slid in over this panel's place: the panel and its list move left by
	 * the column's width.
	 */
	public final void onSlideIn()
	{
		this.setPosition(EngineDispatcher.getScreenWidth() - this.width - 20 - COLUMN_WIDTH, getY());
		this.list.setPosition(getX() - list.getWidth(), this.list.getY());
	}
	
	/** The HUD column slid away: the panel goes back to its place at the right edge. */
	public final void onSlideOut()
	{
		this.setPosition(EngineDispatcher.getScreenWidth() - this.width - 20, getY());
		this.list.setPosition(getX() - list.getWidth(), this.list.getY());
	}
}
