package com.solnonia.audio;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * Soul hunting screen (猎魂, feature 126, GameScreen.itemDetailPanel). Five hunters sit in a row; only
 * the current one (selectedIndex) can be tapped, and a hunt may move the row on to the next hunter.
 * Hunted soul cards land in the result grid, where each card can be picked up into the soul bag or
 * sold, one at a time from the item popup or all at once. A hunted lieutenant is offered in a tip
 * with the choice to disperse it or to see it in the soul panel's party tab.
 * <p>
 * The first commit has no sender for this screen, so the request ids follow the rule of
 * {@link SoulPanel}, where a request and its reply share an id: 13001 state of a hunting tab,
 * 13002 hunt, 13003 pick up, 13004 sell, 13007 hunting items, 13013 use a hunting item. The reply
 * layouts start like the other soul replies (a status byte, 0 for success, otherwise an error
 * text) and a card is the five ints of the soul bag list (13010).
 */
public final class ItemDetailPanel extends WidgetNode {
	static final TextButton[] tabButtons = new TextButton[4];
	private static final String[] TAB_NAMES = {"猎魂一", "猎魂二", "猎魂三", "猎魂四"};
	/** Index, from 0, of the hunter that hunts next; ItemSlotWidget blinks slot selectedIndex + 1. */
	static int selectedIndex;
	/** Card whose item popup is open; pick-up and sell act on it. */
	static ItemCellWidget selectedCell;
	/** Card waiting for the sell confirmation of SellCallback. */
	static ItemCellWidget pendingCell;
	/** Shelf of hunting items, built on the first 13007 reply. */
	private static ShopScreen itemShop;

	/** True while a hunt is in flight; the current hunter stops blinking. */
	boolean locked;
	final int[] frameIds = new int[5];
	final String[] labels = {"", "", "", "", ""};
	final int[] colors = new int[5];
	/** Lieutenant of the last hunt that found one, handed to the soul panel. */
	int soulId;
	String selectedName = "";

	private byte currentTab;
	private boolean initialized;
	private final ArrayList cards = new ArrayList();
	private final GridListView cardGrid = new GridListView();
	private final PartButtonGroup tabGroup = new PartButtonGroup();
	private TextLabel2 batchButton;
	private TextLabel2 shopButton;
	private TextLabel2 lieutenantButton;
	private final EmptyEventListener pickupListener = new PickupClickHandler(this);
	private final EmptyEventListener sellListener = new SellClickHandler(this);
	private final TipDialog lieutenantTip = new TipDialog();
	private final Dialog gridFullDialog = new Dialog();

	@Override
	public final void onShow() {
		setSize(800, 480);
		centerOnScreen();
		if (!initialized) {
			initialized = true;
			ButtonIndexHandler tabListener = new ButtonIndexHandler(this, (byte) 0);
			for (int i = 0; i < tabButtons.length; i++) {
				TextButton tab = new TextButton(TAB_NAMES[i]);
				tabButtons[i] = tab;
				tab.setPosition(150 + i * (tab.getWidth() + 25), 20);
				tab.setGroup(tabGroup);
				tab.addEventListener(tabListener);
				addChild(tab);
			}
			for (byte slot = 1; slot <= 5; slot++) {
				ItemSlotWidget hunter = new ItemSlotWidget(this, slot);
				hunter.setPosition(130 + (slot - 1) * 110, 80);
				addChild(hunter);
			}
			cardGrid.setPosition(40, 185);
			cardGrid.setSize(720, 220);
			cardGrid.setOrientation(1);
			addChild(cardGrid);
			batchButton = new TextLabel2("一键处理");
			batchButton.setFrameIds(3704, 2142);
			batchButton.setPosition(150, 420);
			addChild(batchButton);
			shopButton = new TextLabel2("猎魂道具");
			shopButton.setFrameIds(3704, 2142);
			shopButton.setPosition(350, 420);
			addChild(shopButton);
			lieutenantButton = new TextLabel2("查看副将");
			lieutenantButton.setFrameIds(3704, 2142);
			lieutenantButton.setPosition(550, 420);
			lieutenantButton.addEventListener(new ConfirmStartHandler(this));
			addChild(lieutenantButton);
		}
		selectFirstTab();
	}

	@Override
	public final void onHide() {
		ItemGridPanel.cellTemplate.setSaleMode(false, null);
		ItemGridPanel.cellTemplate.setCanSell(false);
		ImageCache.release();
	}

	@Override
	public final boolean dispatchEvent(TouchEvent event) {
		if (isCloseHit(event)) {
			setShown(false);
			return true;
		}
		return super.dispatchEvent(event);
	}

	@Override
	public final void onHit(Widget source, TouchEvent event) {
		if (source instanceof ItemSlotWidget) {
			// Only the blinking hunter hunts.
			if (((ItemSlotWidget) source).slotIndex == selectedIndex + 1 && !locked) {
				locked = true;
				Message2 request = newRequest(13002);
				request.write((byte) selectedIndex);
				send(request);
			}
		} else if (source instanceof ItemCellWidget) {
			selectedCell = (ItemCellWidget) source;
			ItemGridPanel.cellTemplate.setSaleMode(true, sellListener);
			// The popup offers its sale button (卖出) only while selling is on; a sale turns it off.
			ItemGridPanel.cellTemplate.setCanSell(true);
			ItemGridPanel.cellTemplate.open(Entity.current().id, false, selectedCell.getItemId(), 0L, "拾取", pickupListener);
		} else if (source == batchButton) {
			if (cards.isEmpty()) {
				MessageOverlay.show("没有可以处理的魂卡");
			} else {
				Dialog dialog = new Dialog();
				dialog.setTitle("一键处理");
				dialog.showThreeButtons("拾取或出售全部魂卡", "全部拾取", "全部出售", new SellPromptHandler(this));
			}
		} else if (source == shopButton) {
			send(newRequest(13007));
		}
	}

	@Override
	protected final void paintSelf(Renderer renderer, int x, int y, int alpha) {
		super.paintSelf(renderer, x, y, alpha);
		SpriteImage background = ImageCache.get(2888);
		if (background != null) {
			background.drawRegion(renderer, x, y, width, height, 20, 20);
		}
		SpriteImage closeImage = ImageCache.get(3467);
		if (closeImage != null) {
			closeImage.drawFrame(renderer, x + width - closeImage.getImageWidth() - 8, y + 8, 0);
		}
		renderer.setColor(16769044);
		renderer.drawText("猎魂", x + 40, y + 25, 0);
		if (cards.isEmpty()) {
			renderer.drawText("点击闪烁的猎魂师开始猎魂", x + (width - TextMetrics.getDefault().measureString("点击闪烁的猎魂师开始猎魂")) / 2, y + 280, 0);
		}
	}

	/** Switches the hunting tab and asks for its state. */
	final void setTab(byte tab) {
		currentTab = tab;
		tabButtons[tab].setSelected(true);
		Message2 request = newRequest(13001);
		request.write(tab);
		send(request);
	}

	final void selectFirstTab() {
		setTab((byte) 0);
	}

	// Requests

	private static Message2 newRequest(int id) {
		com.solnonia.TipDialog.show();
		return PacketSender.newPacket(id);
	}

	private static void send(Message2 request) {
		ServerManager.sendToGame(request);
	}

	/** Mode 0 picks up the card with this id, mode 1 every card of the grid. */
	static void pickupItem(byte mode, int itemId) {
		Message2 request = newRequest(13003);
		request.write(mode);
		request.writeInt(itemId);
		send(request);
	}

	/** Mode 0 sells the card with this id, mode 1 every card of the grid. */
	static void sellItem(byte mode, int itemId) {
		Message2 request = newRequest(13004);
		request.write(mode);
		request.writeInt(itemId);
		send(request);
	}

	/** SellPromptHandler's first choice: pick up (mode 1: everything). */
	static void sendAction(byte mode, int itemId) {
		pickupItem(mode, itemId);
	}

	/** SellConfirmAction, after the sell-all confirmation. */
	static void sendConfirm(byte mode, int itemId) {
		sellItem(mode, itemId);
	}

	/** SellCallback: the confirmed card is sold. */
	static void confirmSelection(ItemCellWidget cell) {
		if (cell != null) {
			sellItem((byte) 0, cell.getItemId());
		}
	}

	/** A hunting item chosen on the item shelf (ItemChoicePanel kind 1) is used. */
	static void selectItem(int itemId) {
		Message2 request = newRequest(13013);
		request.writeInt(itemId);
		send(request);
	}

	// Replies (audio/PacketDispatcher)

	/** Status byte; 0 is success, any other value is followed by the error text, which is shown. */
	private static boolean readStatus(DataReader reader) {
		if (reader.readByte() == 0) {
			return true;
		}
		MessageOverlay.show(reader.readString());
		return false;
	}

	private static ItemCellWidget readCard(DataReader reader) {
		ItemCellWidget card = new ItemCellWidget();
		card.setItemId(reader.readInt());
		card.setFrame(reader.readInt());
		card.setRank(reader.readInt());
		card.setQuantity(reader.readInt());
		card.setSlot(reader.readInt());
		return card;
	}

	private void refreshGrid() {
		cardGrid.removeAllChildren();
		for (int i = 0; i < cards.size(); i++) {
			cardGrid.addChild((Widget) cards.get(i));
		}
		cardGrid.layoutGrid(Integer.MAX_VALUE, 7, 20, 10);
	}

	/** Mode 0 drops the card with this id, mode 1 every card. */
	private void removeCards(byte mode, int itemId) {
		if (mode == 1) {
			cards.clear();
		} else {
			for (int i = cards.size() - 1; i >= 0; i--) {
				if (((ItemCellWidget) cards.get(i)).getItemId() == itemId) {
					cards.remove(i);
				}
			}
		}
		refreshGrid();
	}

	/** State of a tab: current hunter, then name, colour and frame of the five hunters, then the grid's cards. */
	final void handle13001(Packet packet) {
		if (readStatus(packet)) {
			selectedIndex = packet.readByte();
			for (int i = 0; i < 5; i++) {
				labels[i] = packet.readString();
				colors[i] = packet.readInt();
				frameIds[i] = packet.readInt();
			}
			cards.clear();
			int count = packet.readInt();
			for (int i = 0; i < count; i++) {
				cards.add(readCard(packet));
			}
			refreshGrid();
			locked = false;
		}
		com.solnonia.TipDialog.hideTip();
	}

	/** Hunt result: the next hunter and the card hunted. */
	final void handle13002(Packet packet) {
		if (readStatus(packet)) {
			selectedIndex = packet.readByte();
			cards.add(readCard(packet));
			refreshGrid();
		}
		locked = false;
		com.solnonia.TipDialog.hideTip();
	}

	/** Pick-up result: the mode and id that were picked up. */
	final void handle13003(Packet packet) {
		if (readStatus(packet)) {
			removeCards(packet.readByte(), packet.readInt());
			MessageOverlay.show("拾取成功");
		}
		com.solnonia.TipDialog.hideTip();
	}

	/** Sell result: the mode and id that were sold, then the text telling what was earned. */
	final void handle13004(Packet packet) {
		if (readStatus(packet)) {
			removeCards(packet.readByte(), packet.readInt());
			MessageOverlay.show(packet.readString());
		}
		com.solnonia.TipDialog.hideTip();
	}

	/** A hunt found a lieutenant: its id, its name and the tip text. */
	final void handle13005(Packet packet) {
		soulId = packet.readInt();
		selectedName = packet.readString();
		String text = packet.readString();
		lieutenantTip.setTitle(selectedName);
		lieutenantTip.showChoice(text, "驱散", "查看", new ChoiceCallback(this));
	}

	/** The current hunter changed outside a hunt (for example after a hunting item was used). */
	final void handle13006(Packet packet) {
		selectedIndex = packet.readByte();
	}

	/** Hunting items for the shelf; same entry layout as the purify materials (13030). */
	static void handle13007(Packet packet) {
		ArrayList items = new ArrayList();
		byte count = packet.readByte();
		for (int i = 0; i < count; i++) {
			ItemChoicePanel entry = new ItemChoicePanel((byte) 1);
			entry.setItemId(packet.readInt());
			entry.extra = packet.readInt();
			entry.price = packet.readInt();
			entry.offset = entry.extra;
			entry.setName(packet.readString());
			entry.setIndex(packet.readInt());
			entry.setOptions(new String[] {packet.readString(), packet.readString()});
			items.add(entry);
		}
		if (itemShop == null) {
			itemShop = new ShopScreen();
			itemShop.setTitles("请选择猎魂道具", "");
		}
		itemShop.setShown(true);
		if (!items.isEmpty()) {
			itemShop.setItems(items);
		}
		com.solnonia.TipDialog.hideTip();
	}

	/** The hunt grid is full: the text asks whether to sell every card (ConfirmResultHandler). */
	final void handle13008(Packet packet) {
		String text = packet.readString();
		gridFullDialog.setTitle("温馨提示");
		gridFullDialog.showThreeButtons(text, "确定", "取消", new ConfirmResultHandler(this));
		locked = false;
		com.solnonia.TipDialog.hideTip();
	}

	/** Hunting is blocked or allowed again, with the reason when blocked. */
	final void handle13009(Packet packet) {
		locked = packet.readBoolean();
		if (locked) {
			MessageOverlay.show(packet.readString());
		}
	}

	/** Result of using a hunting item: on success the shelf closes and the tab is reloaded. */
	static void handle13013(Packet packet) {
		if (readStatus(packet)) {
			if (itemShop != null) {
				itemShop.setShown(false);
			}
			if (com.solnonia.network.GameScreen.itemDetailPanel != null) {
				com.solnonia.network.GameScreen.itemDetailPanel.setTab(com.solnonia.network.GameScreen.itemDetailPanel.currentTab);
			}
		}
		com.solnonia.TipDialog.hideTip();
	}

	/** Statuses 1 and 4 of packet 13012: the hunt state changed, so the current tab is reloaded. */
	final void onStatus(byte status) {
		if (isVisible()) {
			setTab(currentTab);
		}
	}
}
