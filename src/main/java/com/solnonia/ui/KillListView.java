/*
 * Panel listing killed players. setEntries fills a one-column GridListView with KillEntry rows
 * read from a DataReader. onHit either closes the view, opens the player menu for a row, or sends
 * request 1607 for that row and shows the loading screen. paintSelf draws the frame, a divider, a
 * corner image and the title behind the rows.
 */
package com.solnonia.ui;

import com.solnonia.session.GameSession;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

final class KillListView extends WidgetNode
{
	final KillListPanel owner;
	/**
	 * Pool of KillEntry rows reused across setEntries calls. It only grows, and rows past the
	 * current count are kept but not added back to the grid.
	 */
	private List entries = new ArrayList();
	private GridListView layout = new GridListView();

	public KillListView(KillListPanel panel)
	{
		super();
		this.owner = panel;
		this.interactive = false;
		this.topLevel = false;
		// The grid is 250 wide and 230 shorter than the screen, placed at (5, 50); the view adds
		// 10 px of width and 60 px of height around it.
		this.layout.setSize(250, EngineDispatcher.getScreenHeight() - 230);
		this.layout.setPosition(5, 50);
		this.setSize(this.layout.getWidth() + 10, this.layout.getHeight() + 60);
		this.addChild(this.layout);
	}

	public final void setEntries(DataReader data)
	{
		KillEntry entry;
		this.layout.removeAll();
		// Record layout: a short count, then for each row a long player id, a string name and a
		// short level. A count of zero or less leaves the grid empty.
		int count = data.readShort();

		for (int i = 0; i < count; ++i)
		{
			if (i < this.entries.size())
			{
				entry = (KillEntry) this.entries.get(i);
			}
			else
			{
				entry = new KillEntry(this.owner);
				this.entries.add(entry);
			}

			entry.setSize(250, 30);
			entry.playerId = data.readLong();
			entry.name = data.readString();
			entry.level = data.readShort();
			this.layout.addChild(entry);
		}

		this.layout.setColumns(1);
		this.layout.arrange(1000, 1, 10, 10);
	}

	/**
	 * Taps on the left part of an entry open the player; taps further right send request 1607 for that player.
	 */
	@Override
	public final void onHit(Widget source, TouchEvent event)
	{
		// The close hit is tested before any row hit.
		if (super.isCloseHit(event))
		{
			this.setShown(false);
		}
		else if (source instanceof KillEntry)
		{
			KillEntry entry = (KillEntry) source;
			if (event.x < 150)
			{
				GameScreen.playerMenu.open(entry.playerId, entry.name);
			}
			else
			{
				Message2 packet = PacketSender.newPacket(1607);
				packet.writeLong(entry.playerId);
				ServerManager.sendToGame(packet);
				GameSession.loadingScreen.showCentered();
			}
		}
	}

	@Override
	protected final void paintSelf(Renderer gameCanvas, int x, int y, int subState)
	{
		SpriteImage image = ImageCache.get(2888);
		if (image != null)
		{
			image.drawFrameBasic(gameCanvas, x, y, width, height);
		}

		SpriteImage lineImage = ImageCache.get(3066);
		if (lineImage != null)
		{
			// The divider is centred and placed one line height below y+20, where the title is
			// drawn.
			lineImage.drawFrame(
					gameCanvas,
					(this.getWidth() - lineImage.getImageWidth()) / 2 + x,
					y + 20 + TextMetrics.getDefault().getLineHeight(),
					0);
		}
		image = ImageCache.get(3467);
		if (image != null)
		{
			image.drawFrame(gameCanvas, x + this.width - 40, y + 10, 0);
		}

		gameCanvas.setColor(16777215);
		gameCanvas.drawText("击杀列表", x + this.width / 2, y + 20, 3);
	}

	@Override
	public final void onHide()
	{
	}
}
