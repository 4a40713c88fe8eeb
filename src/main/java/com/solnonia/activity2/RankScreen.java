/*
 * Leaderboard panel whose tabs are built once from a server reply and whose rows are cached per
 * tab. allocateId sends packet 8305 before the first reply; after that it redraws the selected
 * group's cached rows and asks for fresh data when that group's throttle allows. addChildListener
 * builds one RankGroup tab per record, opens the first tab and sets loaded. removeChildListener
 * replaces the selected group's rows with a new reply. selectedGroup is the shared state that
 * reply handling, redraws and painting all rely on.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageBox;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Leaderboard panel with one tab per rank type.
 * On first open, fetches the tab list from server. Selecting a tab
 * may trigger a rank data request (sub-command 8306).
 * Each rank group holds RankEntry rows showing player info, stage
 * and stars. Tapping a player's name in a row selects that player.
 */
public final class RankScreen extends SimpleWidget
{
	/**
	 * Set once the tab records are parsed. It stops addChildListener from adding duplicate tabs on
	 * a second reply, and it switches allocateId from requesting tabs to redrawing them.
	 */
	boolean loaded;
	
	TextButton	titleLabel			= new TextButton("诸神之战");
	TextLabel	rulesLabel			= new TextLabel("?排行说明", (char) 0);
	
	/**
	 * Texts drawn along the bottom edge at x offsets 15 and 240; each rank data reply replaces
	 * both, and readFooter also replaces footerText.
	 */
	String		headerText	= "";
	String		footerText	= "";
	/**
	 * Rules text from the tab reply, shown by showRules; it stays empty until that reply arrives.
	 */
	private String		summary		= "";
	private RankGroup	selectedGroup;
	
	GridListView listView = new GridListView();
	PartButtonGroup tabGroup = new PartButtonGroup();
	
	public RankScreen()
	{
		setSize(773, 375);
		setPosition(13, 80);
		rulesLabel.setPosition(width- rulesLabel.getWidth() - 40, height - rulesLabel.getHeight() - 10);
		addChild(rulesLabel);
		
		listView.setSize(width - 10 - 10, height - 50 - 40);
		listView.setPosition(10, 50);
		addChild(listView);
	}
	
	/* 切换标签显示排行数据，需要时向服务器请求该排行榜数据 */
	final void selectGroup(RankGroup group)
    {
        // Reselecting the current group does nothing. Cached rows are shown at once, and the 8306
        // request carries the rank type byte and the stored version as an int; removeChildListener
        // fills selectedGroup from a rank data reply.
        if (selectedGroup != group)
        {
            titleLabel.setSelected(true);
            selectedGroup = group;
            group.setSelected(true);
            group.owner.listView.removeAllChildren();
            if (!group.entries.isEmpty())
            {
                for (int i = 0; i < group.entries.size(); i++)
                {
                    RankEntry rankEntry = (RankEntry) group.entries.get(i);
                    group.owner.listView.addChild(rankEntry);
                }
                group.refreshEntries();
            }
            if (group.selfInfo.shouldCheck())
            {
            	Message2 message = PacketSender.newPacket(8306);
                message.writeByte(group.rankType);
                message.writeInt((int) group.selfInfo.getVersion());
                ServerManager manager = ServerManager.instance;
                manager.sendToGame(message);
    	        TipDialog.show();
            }
        }
   }
	
	public final void addChildListener(Packet packet)
	{
		if (!loaded)
		{
			// Each record is a byte rank type, a string name and an int version; count is read as
			// a signed byte, so at most 127 tabs are built.
			byte count = packet.readByte();
			for (int index = 0; index < count; index++)
			{
				byte rankType = packet.readByte();
				String name = packet.readString();
				int value = packet.readInt();
				RankGroup group = new RankGroup(this, name, rankType);
				group.selfInfo.setVersion(value);
				addChild(group);
				group.onAttach(tabGroup);
				// Tabs are laid out left to right from x 120; with a 60-pixel tab width the second
				// tab starts at (60+100)*1+120 = 280.
				group.setPosition((group.getWidth() + 100) * index + 120, 10);
			}
			
			summary = packet.readString();
			// Opening the first tab may send the 8306 request; loaded is set afterwards, so this
			// parsing runs only once.
			if (tabGroup.getCount() > 0)
			{
				selectGroup((RankGroup) tabGroup.getButton(0));
			}
			loaded = true;
			TipDialog.hideTip();
		}
	}
	
	@Override
	protected final void paintSelf(Renderer renderer, int x, int y, int z)
	{
		ResourceManager.getInstance();
		SpriteImage icon = ResourceManager.peekSprite(2875);
		if (icon != null)
		{
			icon.drawFrame(renderer, x, y, 0);
		}
		KnightGameLogic.drawTextOutline(renderer, headerText, x + 15, height + y
				- 5 - renderer.getPalette().getLineHeight(), 0, 0, -1);
		KnightGameLogic.drawTextOutline(renderer, footerText, x + 240, height + y
				- 5 - renderer.getPalette().getLineHeight(), 0, 0, -1);

		
		// A selected group with no rows draws a placeholder text centered in the panel instead.
		if (selectedGroup != null && selectedGroup.entries.isEmpty())
		{
			KnightGameLogic.drawTextOutline(renderer, "暂无数据", x + width / 2, y
					+ height / 2, 1, 0, -1);
		}
	}

	public final void removeChildListener(Packet packet)
	{
		// Parses rows for the selected group until a player id of -1, then reads the new version
		// and the header and footer strings. selectedGroup must be set before this runs, and rows
		// are rebuilt from scratch each time rather than reused.
		int i = 0;
		selectedGroup.entries.clear();
		int index = 0;
		while (true)
		{
			long playerId = packet.readLong();
			if (playerId == -1L)
			{
				break;
			}
			RankEntry entry = new RankEntry(selectedGroup.owner);
			index++;
			// index is already incremented here, so the first, third and fifth rows are
			// highlighted.
			boolean striped = (index % 2 == 0) ? false : true;
			entry.highlighted = striped;
			entry.playerId = playerId;
			entry.iconId = packet.readInt();
			entry.playerName = packet.readString();
			entry.subtitle = packet.readString();
			entry.stage = packet.readInt();
			entry.stars = packet.readInt();
			selectedGroup.entries.add(entry);
		}
		// Stores the new version so the next shouldCheck and the next 8306 request use it.
		selectedGroup.selfInfo.setVersion(packet.readInt());
		selectedGroup.owner.headerText = packet.readString();
		selectedGroup.owner.footerText = packet.readString();
		selectedGroup.owner.listView.removeAllChildren();
		while (i < selectedGroup.entries.size())
		{
			selectedGroup.owner.listView.addChild((Widget) selectedGroup.entries
							.get(i));
			i++;
		}
		selectedGroup.refreshEntries();
		TipDialog.hideTip();
	}

	public final void readFooter(Packet packet)
	{
		footerText = packet.readString();
	}
	
	final void allocateId()
	{
		// Before the tab list is loaded, this asks the server for it. Afterwards it repeats
		// selectGroup's redraw and refresh for the current group, which selectGroup itself would
		// skip because the group has not changed.
		titleLabel.setSelected(true);
		if (!loaded)
		{
			ServerManager manager = ServerManager.instance;
			manager.sendToGame(PacketSender.newPacket(8305));
			TipDialog.show();
		}
		else if (selectedGroup != null)
		{
			selectedGroup.owner.listView.removeAllChildren();
			if (!selectedGroup.entries.isEmpty())
			{
				for (int i = 0; i < selectedGroup.entries.size(); i++)
				{
					RankEntry rankEntry = (RankEntry) selectedGroup.entries.get(i);
					selectedGroup.owner.listView.addChild(rankEntry);
				}
				selectedGroup.refreshEntries();
			}
			if (selectedGroup.selfInfo.shouldCheck())
			{
				Message2 message = PacketSender.newPacket(8306);
				message.writeByte(selectedGroup.rankType);
				message.writeInt((int) selectedGroup.selfInfo.getVersion());
				ServerManager manager = ServerManager.instance;
				manager.sendToGame(message);
				TipDialog.show();
			}
		}
	}
	
	/* 弹出排行榜规则对话框 */
	final void showRules()
	{
		// Uses the rules label's own text as the dialog title and the summary from the tab reply
		// as its body.
		MessageBox.showTitledMessage(rulesLabel.getText(), summary);
	}

}
