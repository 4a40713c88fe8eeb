/*
 * A popup listing friends (type 1) or the blacklist, built from the relation panel's
 * FriendDetailPanel rows; tapping a name closes it and opens mail to that friend. showList copies
 * each row's player name and level into a new FriendItem that is a third of the screen wide. An
 * empty list shows a "no friends" overlay only the first time, tracked by warned. reloadFriends
 * resets the relation panel's online state and reapplies relation type 1.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.MessageOverlay;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextUtil;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

public final class FriendListScreen extends BaseScreen {
	private GridListView listView = new GridListView();
	private EntryListBase              header   = new EntryListBase();
	private final int                  margin   = 10;
	/**
	 * Cleared after the first empty-list message, so later empty lists show nothing at all.
	 */
	boolean                            warned   = true;
	private EmptyEventListener           reloadListener    = new ReloadListener(this);
	private final EmptyEventListener     itemClickListener = new FriendItemClickListener(this);

	public static void reloadFriends() {
		GameScreen.relationScreen.relationPanel.onlineState.reset();
		GameScreen.relationScreen.relationPanel.applyRelation((byte) 1, false);
	}

	/** Shows the list again after a 7103 update, while the mail screen is open. */
	public final void refresh(byte listType) {
		showList(listType);
	}

	public final void showList(byte listType) {
		ArrayList list = GameScreen.relationScreen.relationPanel.listFor(listType);
		if (TextUtil.isEmpty(list)) {
			if (warned) {
				MessageOverlay.show("您还没有好友");
				warned = false;
			}
		} else {
			removeAllChildren();
			listView.removeAllChildren();
			int itemWidth = EngineDispatcher.getScreenWidth() / 3;
			// Every item takes the first row's height; the list is ten rows tall, and the window
			// adds two more row heights, e.g. 40 px rows give a 400 px list in a 480 px window.
			int itemHeight = ((FriendDetailPanel) list.get(0)).getHeight();
			for (FriendDetailPanel panel : (ArrayList<FriendDetailPanel>) list) {
				FriendItem item = new FriendItem((byte) 0);
				item.setClickable(true);
				item.setListener(itemClickListener);
				item.level = "Lv " + panel.getPlayer().level;
				item.friendName = panel.getPlayer().name;
				item.setLabel(item.friendName + item.level);
				item.setSize(itemWidth, itemHeight);
				listView.addChild(item);
			}

			// Any listType other than 1 gets the blacklist title.
			String title = listType == 1 ? "好友列表" : "黑名单列表";
			header.setText(HtmlTags.colorize(title, 16774656));
			listView.setSize(itemWidth, itemHeight * 10);
			setSize(itemWidth + 20, listView.getHeight() + itemHeight * 2);
			listView.setLayoutMode(1);
			listView.setScrollRange(1000);
			// The list sits 10 px in from the left and 30 px below the header text's height.
			listView.setPosition(10, header.getTextHeight() + 30);
			header.setPosition((getWidth() - header.getTextWidth()) / 2, 5);
			addChild(header);
			addChild(listView);
			showCentered();
		}
	}

	@Override
	protected final void paintSelf(Renderer g, int x, int y, int transform) {
		super.paintSelf(g, x, y, transform);
		ImageCache.getInstance();
		SpriteImage icon = ImageCache.getSprite(3802);
		if (icon != null) {
			icon.draw(g, x + (width - icon.getWidth()) / 2, y + g.getFont().getLineHeight() + 5, 0);
		}
	}
}
