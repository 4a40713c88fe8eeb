/*
 * Runs a four-tab panel whose tabs 0 to 3 each show one child panel. For each tab it sends
 * requests to the game server and fills the panels from the replies. setMode swaps the visible
 * child and sends that tab's opening request. The matching reply handler reloads soulList or
 * itemList, sorts it, and calls switchTab, which filters by selectedQuality and pushes the result
 * into the active panel. Request senders that call TipDialog.show have replies whose handlers call
 * TipDialog.hideTip. currentMode decides where a reply is rendered. soulList is shared by the
 * 13020 and 3500 replies, so whichever arrived last is what it holds.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextButton;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root widget of the tabs, sized 800 by 480 and centred in onShow. Its first showing also triggers
 * the one-time 13034 request that builds the quality filter list.
 */
public final class SoulPanel extends WidgetNode {

    /**
     * Group joining the four top tab buttons. It is created only inside onShow's first-time block,
     * and onShow later picks a button from it by pendingTab.
     */
    PartButtonGroup emptyFilter;
    /**
     * Listener shared by all four top tab buttons.
     */
    TabSwitchListener tabGroup;
    private SoulPurifyPanel refinePanel;
    private SoulCardListPanel cultivatePanel;
    private PartyPanel hirePanel;
    SoulAbsorbPanel capturePanel;
    /**
     * Filter most recently applied by switchTab; -1 means no filter, the value carried by the
     * "all" button.
     */
    byte selectedType;
    /**
     * Entries from the latest 13020 reply (tab 2) or 3500 reply (tab 3); each of these replies
     * clears and refills it.
     */
    List soulList;
    /**
     * Entries of soulList whose level equals the tab-2 filter, rebuilt on every filtered switchTab
     * call.
     */
    List filteredList;
    /**
     * Cards from the latest 13010 reply, sorted by SoulCardComparator.
     */
    List itemList;
    /**
     * Cards of itemList whose frame equals the filter in tabs 1 and 3.
     */
    List filteredItems;
    /**
     * Set after a successful 13031 reply; cleared by onShow and by sendRefine once no points
     * remain.
     */
    boolean busy;
    /**
     * Card last tapped in tab 1 or tab 3.
     */
    static ItemCellWidget soulItem;
    /**
     * Key used with selectedFlag by removeSoul to find the entry to drop after a 13021 or 13022
     * reply.
     */
    public static int selectedId;
    public static boolean selectedFlag;
    ShopScreen pickDialog;
    /**
     * Material choices parsed from the latest 13030 reply.
     */
    ArrayList refineList;
    /**
     * Vertical list at the left edge that shows tabList, one column wide.
     */
    GridListView itemSortList;
    /**
     * The "all" button (kind -1) followed by one ItemButton per 13034 entry; each button's kind is
     * the filter value.
     */
    ArrayList tabList;
    /**
     * Holds the material id sent by sendRefine until onRefineResult swaps it for the matching
     * refineList entry.
     */
    static ItemChoicePanel refineItem = new ItemChoicePanel((byte) 2);
    private PartButton helperSprite;
    /**
     * Tab that the next onShow opens; enterMode sets it to 2 and onTabList puts it back to 0.
     */
    private byte pendingTab;
    /**
     * Passed only to the tab-3 item info dialog, so its action button runs AbsorbAllListener.
     */
    private final EmptyEventListener useCallback;
    /**
     * While this or showLoading is set, paintChildren darkens the whole panel.
     */
    boolean showEffect;
    boolean showLoading;
    /**
     * Lets onUpdate clear showLoading once only, the first time effectSprite is found hidden.
     */
    boolean firstEntry;
    private SoulSelectDialog tabMenu;
    private final EmptyEventListener tabCallback;
    PointAllocDialog captureDialog;
    BattleListPanel effectSprite;
    /**
     * sortKey of the tab-2 row to select once the 13020 reply arrives.
     */
    private int pendingId;
    /**
     * Group shared by every ItemButton that onTabList builds.
     */
    static final PartButtonGroup emptyTabFilter = new PartButtonGroup();
    /**
     * Makes setMode rebuild even when the mode is unchanged; the no-filter branch of switchTab
     * consumes it.
     */
    private boolean pendingSelect = false;
    /**
     * Guards the one-time 13034 request; setShown and enterMode both check and set it.
     */
    private boolean initialized = false;
    /**
     * Active tab: -1 for none, 0 refinePanel, 1 cultivatePanel, 2 hirePanel, 3 capturePanel.
     */
    byte currentMode;
    private static final String[] labels;
    /**
     * The four top tab buttons, indexed like labels and currentMode.
     */
    final TextButton[] tabButtons;
    /**
     * Filter value that reply handlers pass to switchTab; onShow resets it to -1.
     */
    public static byte selectedQuality;

    /**
     * Child panels start null and are built lazily by setMode or onShow. emptyFilter also stays
     * null until onShow's first run.
     */
    public SoulPanel() {
        tabGroup = null;
        refinePanel = null;
        cultivatePanel = null;
        hirePanel = null;
        capturePanel = null;
        selectedType = -1;
        soulList = new ArrayList();
        filteredList = new ArrayList();
        itemList = new ArrayList();
        filteredItems = new ArrayList();
        busy = false;
        pickDialog = null;
        refineList = new ArrayList();
        itemSortList = new GridListView();
        tabList = new ArrayList();
        pendingTab = 0;
        useCallback = new AbsorbAllListener(this);
        showEffect = false;
        showLoading = false;
        firstEntry = true;
        tabMenu = null;
        tabCallback = new TypeSelectListener(this);
        captureDialog = null;
        effectSprite = null;
        currentMode = -1;
        tabButtons = new TextButton[4];
        emptyFilter = null;
    }

    /**
     * Packet 13021 carries an int slot followed by one byte. Its reply goes to onHireResult.
     */
    static void sendUseSoul(int slot, byte quality) {
        System.out.println("****13021********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13021);
        request.writeInt(slot);
        request.write(quality);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Packet 13032 carries three ints. The logged labels do not follow the parameter order, but
     * the bytes go out as slot, itemType, itemId. The reply goes to onCountInfo.
     */
    static void sendUseItem(int slot, int itemType, int itemId) {
        System.out.println("****13032********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13032);
        request.writeInt(slot);
        request.writeInt(itemType);
        request.writeInt(itemId);
        System.out.println("_itemId____" + slot);
        System.out.println("__number___" + itemType);
        System.out.println("___selectId__" + itemId);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Drops one entry from soulList and redraws tab 2, keeping the current filter. selectIndex is
     * a memberList row; callers pass the selected row minus one.
     */
    private void removeSoul(int slot, boolean type, int selectIndex) {
        if (!soulList.isEmpty()) {
            int index = 0;
            for (int i = 0; i < soulList.size(); i++) {
                // An entry counts only when both sortKey and locked equal the arguments; if
                // several match, the last one is removed.
                if (slot == ((SoulGroup) soulList.get(i)).sortKey && type == ((SoulGroup) soulList.get(i)).locked) {
                    index = i;
                }
            }
            soulList.remove(index);
        }
        // With no filter the shortened list is shown whole. Otherwise switchTab rebuilds
        // filteredList from it.
        if (selectedType == -1) {
            hirePanel.refreshMembers(soulList);
        } else {
            switchTab(selectedType);
        }
        // Restores a selection only for a positive index. A caller whose selected row was 3 passes
        // 2, so row 2 becomes selected; rows 0 and 1 give no selection.
        if (selectIndex > 0) {
            hirePanel.memberList.setSelectedIndex(selectIndex);
        }
    }

    /**
     * Packet 3502 carries one long. Its reply, onCaptureStart, opens the point allocation dialog.
     */
    static void sendHire(long soulId) {
        System.out.println("****3502********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(3502);
        request.write(soulId);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Packet 3503 carries a long and a count, then one byte quality and one int index for each of
     * the first slotCount entries. slotCount must not exceed slots.size().
     */
    static void sendCapture(long soulId, int slotCount, List slots) {
        System.out.println("****3503********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(3503);
        request.write(soulId);
        request.writeInt(slotCount);
        for (int i = 0; i < slotCount; i++) {
            request.write(((LieutenantPanel) slots.get(i)).quality);
            request.writeInt(((LieutenantPanel) slots.get(i)).selectedIndex);
        }
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Packet 3501 carries a long and a boolean. When all is true only selectedQuality follows;
     * otherwise a count and each card's rank follow. The reply goes to onCultivateDone.
     */
    static void sendCultivate(long soulId, boolean all, List cards) {
        System.out.println("****3501********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(3501);
        request.write(soulId);
        request.write(all);
        if (all) {
            request.write(selectedQuality);
        } else {
            request.writeInt(cards.size());
            for (int i = 0; i < cards.size(); i++) {
                request.writeInt(((ItemCellWidget) cards.get(i)).getRank());
            }
        }
        ServerManager.instance.sendToGame(request);
    }

    /**
     * An empty list leaves the current GridListView contents untouched. A non-empty one replaces them
     * and selects the first entry, which for tabList is the "all" button added by onTabList.
     */
    private void refreshList(ArrayList items) {
        if (!items.isEmpty()) {
            itemSortList.removeAll();
            for (int i = 0; i < items.size(); i++) {
                itemSortList.addItem((Widget) items.get(i));
            }
            ((ItemButton) itemSortList.getItem(0)).setSelected(true);
        }
    }

    /**
     * Packet 13033 carries one byte; onPanelInfo handles the reply. setShown sends 0, and setMode
     * sends 0 when it first builds refinePanel and 1 after that.
     */
    private static void sendHelp(byte type) {
        System.out.println("****13033********CM  ******");
        TipDialog.show();
        System.out.println("灵魂天平帮助**********");
        Message2 request = PacketSender.newPacket(13033);
        request.write(type);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Packet 13022 carries an int slot and then the constant 1; onRefineList handles the reply.
     */
    static void sendCancel(int slot) {
        System.out.println("****13022********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13022);
        request.writeInt(slot);
        System.out.println("****13022********CM  ******" + slot);
        request.write(1);
        System.out.println("****13022********CM  ******1");
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Empty packet 13010 asks for the card list that onSoulList parses. Tabs 1 and 3 send it, and
     * so does onCultivateDone after each reply.
     */
    static void sendOpen() {
        System.out.println("****13010********CM******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13010);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Empty packet 13030 asks for the material list that onMinorList shows.
     */
    static void sendRefresh() {
        System.out.println("****13030********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13030);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * This one request shows no TipDialog, and onTabList, which handles its reply, does not hide
     * one.
     */
    private static void sendInit() {
        System.out.println("****13034********CM  ******");
        Message2 request = PacketSender.newPacket(13034);
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Records the filter, then filters the data of the current tab. Tabs 1 and 3 filter itemList
     * by frame, tab 2 filters soulList by level, and tab 0 does nothing. Example: filter 2 with
     * cards of frames 1, 2 and 2 leaves the last two cards.
     */
    final void switchTab(byte tabIndex) {
        int index = 0;
        selectedType = tabIndex;
        if (currentMode != 1) {
            if (currentMode != 2) {
                if (currentMode == 3) {
                    if (!filteredItems.isEmpty()) {
                        filteredItems.clear();
                    }
                    if (!itemList.isEmpty()) {
                        // With no filter and a non-empty list the full itemList goes to the panel,
                        // skipping the copy. With an empty list the panel receives the cleared
                        // filteredItems.
                        if (tabIndex == -1) {
                            capturePanel.showCards(itemList);
                            return;
                        } else {
                            while (index < itemList.size()) {
                                if (((ItemCellWidget) itemList.get(index)).getFrame() == tabIndex) {
                                    filteredItems.add(itemList.get(index));
                                }
                                index++;
                            }
                        }
                    }
                    capturePanel.showCards(filteredItems);
                }
            } else {
                // After enterMode, the row whose sortKey equals pendingId is selected. The row is
                // i + 1 because memberList rows sit one above soulList indices. The pending state
                // is then cleared so later refreshes keep the user's choice.
                if (tabIndex == -1) {
                    hirePanel.refreshMembers(soulList);
                    if (pendingSelect && !soulList.isEmpty()) {
                        for (int i = 0; i < soulList.size(); i++) {
                            if (pendingId == ((SoulGroup) soulList.get(i)).sortKey) {
                                hirePanel.memberList.setSelectedIndex(i + 1);
                            }
                        }
                        pendingSelect = false;
                        pendingId = 0;
                    }
                } else {
                    if (!filteredList.isEmpty()) {
                        filteredList.clear();
                    }
                    if (!soulList.isEmpty()) {
                        if (hirePanel != null) {
                            while (index < soulList.size()) {
                                if (((SoulGroup) soulList.get(index)).level == tabIndex) {
                                    filteredList.add(soulList.get(index));
                                }
                                index++;
                            }
                        }
                    }
                    hirePanel.refreshMembers(filteredList);
                }
            }
        } else {
            if (!filteredItems.isEmpty()) {
                filteredItems.clear();
            }
            if (!itemList.isEmpty()) {
                // Same frame filtering as tab 3, but the result goes to cultivatePanel.
                if (tabIndex == -1) {
                    cultivatePanel.showCards(itemList);
                    return;
                } else {
                    while (index < itemList.size()) {
                        if (((ItemCellWidget) itemList.get(index)).getFrame() == tabIndex) {
                            filteredItems.add(itemList.get(index));
                        }
                        index++;
                    }
                }
            }
            cultivatePanel.showCards(filteredItems);
        }
    }

    /**
     * Puts the chosen card into refinePanel's card slot and locks that slot. It marks the filter
     * button whose kind equals quality and remembers that quality. It then sends 13035 with the
     * card's item id, which happens even without refinePanel; onQualityList fills material slots A
     * and B from the reply.
     */
    final void onSoulSelected(ItemCellWidget soulCard, byte quality) {
        if (refinePanel != null) {
            showLoading = false;
            refinePanel.soulCardSlot.setItemId(soulCard.getItemId());
            refinePanel.soulCardSlot.setSlot(soulCard.getSlot());
            refinePanel.soulCardSlot.setFrame(soulCard.getFrame());
            refinePanel.soulCardSlot.showFrame();
            refinePanel.soulCardSlot.setHighlighted(false);
            refinePanel.soulCardSlot.active = false;
            // The material selector is offered only once a card sits in the slot and no material
            // has been chosen yet.
            if (refinePanel.soulCardSlot.getItemId() > 0 && refinePanel.materialSelector.getItemId() <= 0) {
                refinePanel.materialSelector.setHighlighted(true);
                refinePanel.materialSelector.active = true;
            }
            for (int i = 0; i < tabList.size(); i++) {
                if (quality == ((ItemButton) tabList.get(i)).getKind()) {
                    ((ItemButton) tabList.get(i)).setSelected(true);
                    selectedQuality = quality;
                }
            }
        }
        System.out.println("****13035********CM  ******");
        TipDialog.show();
        Message2 request = PacketSender.newPacket(13035);
        request.writeInt(soulCard.getItemId());
        ServerManager.instance.sendToGame(request);
    }

    /**
     * Reply 13010 gives a count, then five ints per card: item id, frame, rank, quantity and slot.
     * After sorting, tabs 1 and 3 apply the current filter. Tab 0 opens the card picker with every
     * card, pre-filtered by selectedQuality, and darkens the panel behind it. Tab 2 only hides the
     * tip.
     */
    final void onSoulList(DataReader reader) {
        int count = reader.readInt();
        ItemCellWidget card;
        if (!itemList.isEmpty()) {
            itemList.clear();
        }
        for (int i = 0; i < count; i++) {
            card = new ItemCellWidget();
            card.setItemId(reader.readInt());
            card.setFrame(reader.readInt());
            card.setRank(reader.readInt());
            card.setQuantity(reader.readInt());
            card.setSlot(reader.readInt());
            itemList.add(card);
        }
        SoulCardComparator cmp = new SoulCardComparator(this);
        Collections.sort(itemList, cmp);
        if (currentMode == 1) {
            switchTab(selectedQuality);
        } else {
            if (currentMode == 0) {
                // An empty bag shows a message and closes the tip before returning, so no empty
                // picker opens.
                if (itemList.isEmpty()) {
                    MessageOverlay.show("当前背包没有魂卡");
                    TipDialog.hideTip();
                    return;
                }
                // The picker is built once, around the tabList object that exists at that time.
                if (tabMenu == null) {
                    tabMenu = new SoulSelectDialog(tabList);
                }
                showLoading = true;
                tabMenu.setAllCards(itemList);
                tabMenu.showCards(itemList);
                tabMenu.filterByType(selectedQuality);
                tabMenu.setShown(true);
            } else if (currentMode == 3) {
                switchTab(selectedQuality);
            }
        }
        TipDialog.hideTip();
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        if (source == helperSprite) {
            setShown(false);
        }
        if (source instanceof ItemCellWidget) {
            if (currentMode == 1) {
                soulItem = (ItemCellWidget) source;
            } else {
                if (currentMode != 3) {
                    return;
                }
                soulItem = (ItemCellWidget) source;
                // in batch mode a tap only toggles the card's selection
                if (capturePanel.batchMode) {
                    if (soulItem.active) {
                        soulItem.active = false;
                        return;
                    } else {
                        soulItem.active = true;
                        return;
                    }
                }
            }
            ItemCellWidget item = soulItem;
            if (currentMode == 0) {
                ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, false, item.getItemId(), 0L, "确定", null);
            } else if (currentMode == 1) {
                ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, false, item.getItemId(), 0L, "确定", null);
            } else if (currentMode == 3) {
                // Only tab 3 gives the info dialog an action button wired to useCallback.
                ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, false, item.getItemId(), 0L, "吸魂", useCallback);
            }
        }
    }

    @Override
    public final void paintSelf(Renderer graphics, int x, int y, int anchor) {
        super.paintSelf(graphics, x, y, anchor);
        SpriteImage decorImage = ImageCache.getImage(4740);
        if (decorImage != null) {
            decorImage.drawFrame(graphics, x, y, anchor);
        }
    }

    @Override
    public final void setShown(boolean visible) {
        super.setShown(visible);
        if (!initialized) {
            initialized = true;
            sendInit();
        }
        if (visible) {
            sendHelp((byte) 0);
        } else {
            if (refinePanel != null) {
                refinePanel.soulCardSlot.reset();
                refinePanel.soulCardSlot.setHighlighted(true);
                refinePanel.soulCardSlot.active = true;
                refinePanel.materialSlotA.reset();
                refinePanel.materialSlotA.setFilled(false);
                refinePanel.materialSlotA.setSlot(4430);
                refinePanel.materialSlotB.reset();
                refinePanel.materialSlotB.setFilled(false);
                refinePanel.materialSlotB.setSlot(4430);
                refinePanel.materialSelector.reset();
                refinePanel.materialSelector.setHighlighted(false);
                refinePanel.materialSelector.active = false;
            }
            if (capturePanel != null) {
                capturePanel.batchMode = false;
                capturePanel.batchButton.setUniformColorText("批量选择", 16777215);
            }
        }
    }

    @Override
    public final void onShow() {
        setSize(800, 480);
        centerOnScreen();
        System.out.println("init: " + initialized);
        if (!initialized) {
            if (helperSprite == null) {
                helperSprite = new PartButton();
                helperSprite.setSize(80, 80);
                helperSprite.setPosition((width - helperSprite.getWidth()), 0);
                addChild(helperSprite);
            }
            itemSortList.setPosition(47, 139);
            itemSortList.setSize(132, 305);
            itemSortList.setScrollMode(1);
            itemSortList.setGrid(Integer.MAX_VALUE, 1, 102, 14);
            addChild(itemSortList);
            tabGroup = new TabSwitchListener(this, (byte) 0);
            emptyFilter = new PartButtonGroup();
            for (int i = 0; i < 4; i++) {
                TextButton button = new TextButton(labels[i]);
                tabButtons[i] = button;
                button.setPosition(235 + i * (25 + button.getWidth()), 40);
                button.setListener(tabGroup);
                button.setGroup(emptyFilter);
                addChild(button);
                if (i == 0) {
                    button.setSelected(true);
                }
            }
        }
        byte state = pendingTab;
        System.out.println("state");
        emptyFilter.getButton(state).setSelected(true);
        setMode(state);
        // Covers opening on a tab other than 0, where setMode does not create refinePanel.
        if (refinePanel == null) {
            refinePanel = new SoulPurifyPanel(this);
        }
        refinePanel.resultText = "";
        // Does nothing until the 13034 reply has filled tabList.
        refreshList(tabList);
        selectedQuality = -1;
        busy = false;
        selectedType = -1;
    }

    @Override
    protected final void onUpdate(int elapsed) {
        if (ItemGridPanel.cellTemplate.isShown()) {
            if (currentMode == 3) {
                showEffect = true;
            }
        } else {
            showEffect = false;
        }
        if (effectSprite != null && !effectSprite.isShown() && firstEntry) {
            showLoading = false;
            firstEntry = false;
        }
    }

    /**
     * Returns early for the same mode unless pendingSelect forces a reload. Otherwise it detaches
     * the old child and attaches the new one, creating it on first use. Each tab then sends its
     * request: tab 0 asks for help data, tab 1 sends 13010, tab 2 sends 13020, and tab 3 sends
     * 13010 and 3500.
     */
    final void setMode(byte mode) {
        if (currentMode == mode && !pendingSelect) {
            return;
        }
        switch (currentMode) {
            case 0:
                removeChild(refinePanel);
                break;
            case 1:
                removeChild(cultivatePanel);
                break;
            case 2:
                removeChild(hirePanel);
                break;
            case 3:
                // Leaving tab 3 moves any selection above row 0 back to row 1.
                if (capturePanel.entryGrid.getSelectedIndex() > 0) {
                    capturePanel.entryGrid.setSelectedIndex(1);
                }
                removeChild(capturePanel);
                break;
            default:
                break;
        }

        // Updated before the requests go out, so their replies are routed using the new mode.
        currentMode = mode;
        switch (mode) {
            case 0:
                if (refinePanel == null) {
                    refinePanel = new SoulPurifyPanel(this);
                    sendHelp((byte) 0);
                } else {
                    sendHelp((byte) 1);
                }
                addChild(refinePanel);
                break;
            case 1:
                if (cultivatePanel == null) {
                    cultivatePanel = new SoulCardListPanel(this);
                }
                addChild(cultivatePanel);
                sendOpen();
                break;
            case 2:
                if (hirePanel == null) {
                    hirePanel = new PartyPanel(this);
                }
                addChild(hirePanel);
                System.out.println("****13020******CM  *******");
                TipDialog.show();
                Message2 request = PacketSender.newPacket(13020);
                ServerManager.instance.sendToGame(request);
                break;
            case 3:
                if (capturePanel == null) {
                    capturePanel = new SoulAbsorbPanel(this);
                }
                sendOpen();
                System.out.println("****3500********CM  ******");
                TipDialog.show();
                // request was declared under case 2; Java scopes it to the whole switch block, so
                // case 3 assigns it anew.
                request = PacketSender.newPacket(3500);
                ServerManager.instance.sendToGame(request);
                addChild(capturePanel);
                break;
            default:
                break;
        }
    }

    /**
     * Reply 13020 gives, per entry, an int sortKey, a boolean locked and a presence flag. Only
     * present entries read the four remaining fields and are kept. For example, count 3 with the
     * middle flag false yields two entries. The list is sorted and then refiltered through
     * switchTab.
     */
    final void onCultivateResult(DataReader reader) {
        System.out.println("****13020******SM  *******");
        int count = reader.readInt();
        if (!soulList.isEmpty()) {
            soulList.clear();
        }
        selectedType = -1;
        for (int i = 0; i < count; i++) {
            SoulGroup group = new SoulGroup(this);
            group.sortKey = reader.readInt();
            group.locked = reader.readBoolean();
            if (reader.readBoolean()) {
                group.label = reader.readString();
                group.count = reader.readInt();
                group.level = reader.readInt();
                group.title = reader.readString();
                soulList.add(group);
            }
        }
        if (!soulList.isEmpty()) {
            SoulGroupComparator cmp = new SoulGroupComparator(this);
            Collections.sort(soulList, cmp);
        }
        switchTab(selectedQuality);
        TipDialog.hideTip();
    }

    @Override
    protected final void paintChildren(Renderer graphics, int x, int y, int anchor) {
        super.paintChildren(graphics, x, y, anchor);
        if (showEffect || showLoading) {
            graphics.setStrokeWidth(140);
            graphics.setColor(0);
            graphics.fillRect(x, y, width, height);
            graphics.setStrokeWidth(255);
        }
    }

    /**
     * Status 2 requests the material list only while refinePanel still reports remaining or free
     * points. refinePanel must already exist.
     */
    final void checkHelp(byte flag) {
        if (flag == 2) {
            if (refinePanel.remainingPoints != 0 || refinePanel.freePoints != 0) {
                sendRefresh();
            }
        }
    }

    /**
     * Reply 13021 gives a byte and a boolean. Type 1 or 0 with true removes the selected entry and
     * shows the matching message. Type 0 removes only when soulList is not empty. Any other pair
     * just closes the tip.
     */
    final void onHireResult(DataReader reader) {
        System.out.println("****13021********SM  ******");
        byte type = reader.readByte();
        boolean locked = reader.readBoolean();
        if (type == 1 && locked) {
            System.out.print("解雇状态");
            int slotIndex = hirePanel.memberList.getSelectedIndex();
            removeSoul(selectedId, selectedFlag, (slotIndex - 1));
            MessageOverlay.show("解雇成功");
        } else if (type == 0 && locked) {
            System.out.print("驱散状态");
            if (!soulList.isEmpty()) {
                int slotIndex = hirePanel.memberList.getSelectedIndex();
                removeSoul(selectedId, selectedFlag, (slotIndex - 1));
            }
            MessageOverlay.show("驱散成功");
        }
        TipDialog.hideTip();
    }

    @Override
    public final void onHide() {
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
    }

    /**
     * Opens the panel on tab 2 and marks the entry with this sortKey for selection. It calls
     * super.setShown, so this class's help request and hide-time reset are skipped. On the first
     * ever call pendingTab stays 2 until the 13034 reply resets it; otherwise it goes back to 0 at
     * once.
     */
    public final void enterMode(int soulType) {
        pendingTab = 2;
        pendingSelect = true;
        super.setShown(true);
        pendingId = soulType;
        if (!initialized) {
            initialized = true;
            sendInit();
        } else {
            pendingTab = 0;
        }
    }

    /**
     * Reply 13022 gives a byte and a boolean. Only the pair (1, true) removes the selected entry.
     * The selected row is read before that check, so hirePanel must exist.
     */
    final void onRefineList(DataReader reader) {
        System.out.println("****13022********SM  ******");
        byte type = reader.readByte();
        boolean locked = reader.readBoolean();
        int slotIndex = hirePanel.memberList.getSelectedIndex();
        if (type == 1 && locked) {
            removeSoul(selectedId, selectedFlag, slotIndex - 1);
            if (hirePanel.recruitButton.getText().equals("招入队伍")) {
                MessageOverlay.show("招入队伍成功");
            }
        }
        TipDialog.hideTip();
    }

    /**
     * Reply 13030 gives a signed byte count, so a count above 127 arrives negative and builds
     * nothing. Each entry reads an item id, stack count, success percent, name, index and two text
     * lines. The stack count and success percent become two extra lines, colored with HtmlTags.
     * The picker dialog is created once with its titles and then shown. Its items are replaced
     * only when the reply has at least one entry.
     */
    final void onMinorList(DataReader reader) {
        System.out.println("****13030********SM  ******");
        byte count = reader.readByte();
        System.out.println("****13030*****SM  *******" + count);
        if (!refineList.isEmpty()) {
            refineList.clear();
        }
        for (int i = 0; i < count; i++) {
            ItemChoicePanel entry = new ItemChoicePanel((byte) 2);
            entry.setItemId(reader.readInt());
            entry.extra = reader.readInt();
            entry.price = reader.readInt();
            // The stack count is copied into offset, which onRefineResult later uses as the
            // selector level.
            entry.offset = entry.extra;
            entry.setName(reader.readString());
            entry.setIndex(reader.readInt());
            String line1 = reader.readString();
            String line2 = reader.readString();
            String line3 = "叠加数:" + entry.extra;
            String coloredLine3 = HtmlTags.color(line3, "32b83b");
            String line4 = "合成成功率:" + entry.price + "%";
            String coloredLine4 = HtmlTags.color(line4, "32b83b");
            String[] lines = new String[] {line1, line2, coloredLine3, coloredLine4};
            entry.setOptions(lines);
            refineList.add(entry);
        }
        SoulPurifyPanel panel = refinePanel;
        ArrayList dialogItems = refineList;
        if (panel.screen.pickDialog == null) {
            panel.screen.pickDialog = new ShopScreen();
            panel.screen.pickDialog.setTitles("请选择净化所需材料", "（每次净化将会使用该材料，直至消耗殆尽）");
        }
        panel.screen.pickDialog.setShown(true);
        if (dialogItems.isEmpty()) {
            System.out.println("list is Empty");
        } else {
            panel.screen.pickDialog.setItems(dialogItems);
        }
        TipDialog.hideTip();
    }

    /**
     * Reply 13031 gives a success flag, and a failure carries a message string. On success it
     * looks up the refineList entry whose itemId matches the id stored by sendRefine. That entry
     * becomes refineItem and is copied into the material selector: index as slot, quantity 1,
     * offset as level. The selector is then locked.
     */
    final void onRefineResult(DataReader reader) {
        System.out.println("****13031********SM  ******");
        boolean success = reader.readBoolean();
        if (!success) {
            MessageOverlay.show(reader.readString());
        } else {
            busy = true;
            if (!refineList.isEmpty()) {
                for (int i = 0; i < refineList.size(); i++) {
                    if (refineItem.itemId == ((ItemChoicePanel) refineList.get(i)).itemId) {
                        refineItem = (ItemChoicePanel) refineList.get(i);
                        ItemChoicePanel selected = refineItem;
                        if (refinePanel != null) {
                            // Measures resultText before the next assignment replaces it, so it
                            // holds the width of the previous text.
                            refinePanel.successPercent = TextMetrics.getDefault().measureString(refinePanel.resultText);
                            refinePanel.materialSelector.setSlot(selected.index);
                            refinePanel.materialSelector.setItemId(selected.itemId);
                            refinePanel.materialSelector.setQuantity(1);
                            refinePanel.materialSelector.setLevel(selected.offset);
                            refinePanel.materialSelector.setHighlighted(false);
                            refinePanel.materialSelector.active = false;
                            refinePanel.resultText = "当前净化成功率：" + selected.price + "%";
                        }
                    }
                }
            }
            pickDialog.setShown(false);
        }
        TipDialog.hideTip();
    }

    /**
     * The id is stored before sending so onRefineResult can match the reply. When no points
     * remain, the picker closes at once and the selector empties. It is offered again only if a
     * card is still in its slot.
     */
    final void sendRefine(int itemId) {
        System.out.println("****13031********CM  ******");
        refineItem.itemId = itemId;
        TipDialog.show();
        Message2 req = PacketSender.newPacket(13031);
        req.writeInt(itemId);
        ServerManager.instance.sendToGame(req);
        if (refinePanel.freePoints == 0 && refinePanel.remainingPoints == 0) {
            pickDialog.setShown(false);
            refinePanel.materialSelector.reset();
            if (refinePanel.soulCardSlot.getItemId() > 0) {
                refinePanel.materialSelector.setHighlighted(true);
                refinePanel.materialSelector.active = true;
            }
            busy = false;
        }
    }

    /**
     * Reply 13032 gives a text line and two ints for remaining and free points. A boolean is then
     * read and ignored to keep the stream aligned, followed by a message string shown to the user.
     */
    final void onCountInfo(DataReader reader) {
        System.out.println("****13032********SM  ******");
        String days = reader.readString();
        refinePanel.remainingPoints = reader.readInt();
        refinePanel.freePoints = reader.readInt();
        refinePanel.dailyCountText = days;
        System.out.println("countInfo  :" + days);
        System.out.println("residue  :" + refinePanel.remainingPoints);
        System.out.println("free  :" + refinePanel.freePoints);
        reader.readBoolean();
        String msg = reader.readString();
        MessageOverlay.show(msg);
        TipDialog.hideTip();
    }

    /**
     * Selects capture row i + 1 for the entry whose slot equals slotIndex; rows sit one above list
     * indices, and the last match wins.
     */
    final void checkCapture(int slotIndex) {
        if (capturePanel != null && !soulList.isEmpty()) {
            for (int i = 0; i < soulList.size(); i++) {
                if (slotIndex == ((SoulGroup) soulList.get(i)).slot) {
                    capturePanel.entryGrid.setSelectedIndex(i + 1);
                }
            }
        }
    }

    /**
     * Reply 13033 begins with a byte. When that byte is 0, a name follows and sets up the
     * lieutenant slot at 144 by 170. Then come the same text and point fields as 13032, without
     * the trailing flag and message.
     */
    final void onPanelInfo(DataReader reader) {
        System.out.println("****13033********SM  ******");
        if (reader.readByte() == 0) {
            String selectedName = reader.readString();
            refinePanel.lieutenantListBox.setText(selectedName, 136);
            refinePanel.lieutenantSlot.setStyle(1);
            refinePanel.lieutenantSlot.setAnchor(1);
            refinePanel.lieutenantSlot.setSize(144, 170);
        }
        String days = reader.readString();
        refinePanel.remainingPoints = reader.readInt();
        refinePanel.freePoints = reader.readInt();
        refinePanel.dailyCountText = days;
        System.out.println("countInfo  :" + days);
        System.out.println("residue  :" + refinePanel.remainingPoints);
        System.out.println("free  :" + refinePanel.freePoints);
        TipDialog.hideTip();
    }

    /**
     * Reply 13035 gives two groups, each a count followed by four ints per entry: item id, slot,
     * quantity and frame. Every entry overwrites the same slot, so with countA 2 slot A shows the
     * second entry. The fields are read even without refinePanel so the stream stays aligned.
     */
    final void onQualityList(DataReader reader) {
        System.out.println("****13035********SM  ******");
        boolean success = reader.readBoolean();
        if (!success) {
            MessageOverlay.show(reader.readString());
        } else {
            int countA = reader.readInt();
            for (int i = 0; i < countA; i++) {
                int levelA = reader.readInt();
                int qualityA = reader.readInt();
                int baseA = reader.readInt();
                int typeA = reader.readInt();
                System.err.println(" qualityType  " + typeA);
                if (refinePanel != null) {
                    refinePanel.materialSlotA.setItemId(levelA);
                    refinePanel.materialSlotA.setSlot(qualityA);
                    refinePanel.materialSlotA.setQuantity(baseA);
                    refinePanel.materialSlotA.setFilled(true);
                    refinePanel.materialSlotA.setFrame(typeA);
                    refinePanel.materialSlotA.showFrame();
                }
            }
            int countB = reader.readInt();
            for (int i = 0; i < countB; i++) {
                int levelB = reader.readInt();
                int qualityB = reader.readInt();
                int baseB = reader.readInt();
                int typeB = reader.readInt();
                System.err.println(" 13035   qualityType  " + typeB);
                if (refinePanel != null) {
                    refinePanel.materialSlotB.setItemId(levelB);
                    refinePanel.materialSlotB.setSlot(qualityB);
                    refinePanel.materialSlotB.setQuantity(baseB);
                    refinePanel.materialSlotB.setFilled(true);
                    refinePanel.materialSlotB.setFrame(typeB);
                    refinePanel.materialSlotB.showFrame();
                }
            }
        }
        TipDialog.hideTip();
    }

    /**
     * Reply 13034 gives a count and then a label and a byte kind per filter. The "all" button goes
     * first with kind -1, the value switchTab treats as no filter. Every button shares
     * emptyTabFilter and tabCallback.
     */
    final void onTabList(DataReader reader) {
        System.out.println("****13034********SM  ******");
        int count = reader.readInt();
        if (!tabList.isEmpty()) {
            tabList.clear();
        }
        ItemButton allButton = new ItemButton("全部", (byte) -1);
        allButton.setGroup(emptyTabFilter);
        allButton.setListener(tabCallback);
        tabList.add(allButton);
        for (int i = 0; i < count; i++) {
            String label = reader.readString();
            byte icon = reader.readByte();
            ItemButton button = new ItemButton(label, icon);
            button.setGroup(emptyTabFilter);
            button.setListener(tabCallback);
            tabList.add(button);
        }
        refreshList(tabList);
        pendingTab = 0;
    }

    /**
     * Reply 3500 reads per entry a long key, a label, four ints (rank, slot, count, quota) and a
     * boost flag. The long is cast to int, which keeps its low 32 bits.
     */
    final void onCaptureList(DataReader reader) {
        System.out.println("****3500********SM  ******");
        int count = reader.readInt();
        if (!soulList.isEmpty()) {
            soulList.clear();
        }
        for (int i = 0; i < count; i++) {
            SoulGroup member = new SoulGroup(this);
            member.sortKey = (int) reader.readLong();
            member.label = reader.readString();
            member.rank = reader.readInt();
            member.slot = reader.readInt();
            member.count = reader.readInt();
            member.quota = reader.readInt();
            member.boost = reader.readBoolean();
            soulList.add(member);
        }
        capturePanel.showEntries(soulList);
        TipDialog.hideTip();
    }

    /**
     * Reply 3501 carries one success flag. Success marks the entry at the selected capture row
     * minus one as boosted and leaves batch mode. The card list is then reloaded with 13010 in
     * either case.
     */
    final void onCultivateDone(DataReader reader) {
        System.out.println("****3501********SM  ******");
        boolean success = reader.readBoolean();
        int slotIndex = capturePanel.entryGrid.getSelectedIndex();
        if (success) {
            ((SoulGroup) soulList.get(slotIndex - 1)).boost = success;
            capturePanel.batchButton.setUniformColorText("潜能突破", 16777215);
            capturePanel.batchMode = false;
        }
        TipDialog.hideTip();
        sendOpen();
    }

    /**
     * Reply 3502 fills the point dialog, created once, with the owner id, tag, level, attribute
     * and points. The points are also kept in the static savedPoints. Each entry reads a quality
     * byte, a label and an icon, then an optional run of four-field AttributeStep records, then a
     * title. The panel is darkened while the dialog is open.
     */
    final void onCaptureStart(DataReader reader) {
        System.out.println("****3502********SM  ******");
        if (captureDialog == null) {
            captureDialog = new PointAllocDialog();
        }
        if (!captureDialog.items.isEmpty()) {
            captureDialog.items.clear();
        }
        captureDialog.ownerId = reader.readLong();
        String tag = reader.readString();
        captureDialog.levelIcon.setText(tag);
        int rank = reader.readInt();
        captureDialog.setLevel(rank);
        int attr = reader.readInt();
        captureDialog.decorator.setValue(attr);
        int points = reader.readInt();
        PointAllocDialog.savedPoints = points;
        captureDialog.currentPoints = points;
        captureDialog.pointsText.setText("" + points);
        int count = reader.readInt();
        for (int i = 0; i < count; i++) {
            byte quality = reader.readByte();
            String label = reader.readString();
            int icon = reader.readInt();
            LieutenantPanel entry = new LieutenantPanel(label, icon, quality);
            if (reader.readBoolean()) {
                int propCount = reader.readInt();
                for (int j = 0; j < propCount; j++) {
                    int effectId = reader.readInt();
                    int effectRank = reader.readInt();
                    String effectName = reader.readString();
                    String effectTag = reader.readString();
                    AttributeStep prop = new AttributeStep(effectId, effectRank, effectName, effectTag);
                    entry.items.add(prop);
                }
                entry.title = reader.readString();
            } else {
                entry.title = reader.readString();
            }
            captureDialog.items.add(entry);
        }
        captureDialog.setItems(captureDialog.items);
        TipDialog.hideTip();
        showLoading = true;
        captureDialog.setShown(true);
    }

    /**
     * Reply 3503 either clears the selected entry's boost and leaves batch mode, or reports
     * success. Both paths close the dialog and the dark overlay.
     */
    final void onCaptureDone(DataReader resp) {
        System.out.println("****3503********SM  ******");
        if (!resp.readBoolean()) {
            captureDialog.setShown(false);
            showLoading = false;
            capturePanel.batchButton.setUniformColorText("批量选择", 16777215);
            capturePanel.batchMode = false;
            int slotIndex = capturePanel.entryGrid.getSelectedIndex();
            ((SoulGroup) soulList.get(slotIndex - 1)).boost = false;
        } else {
            captureDialog.setShown(false);
            showLoading = false;
            MessageOverlay.show("潜能突破成功");
        }
        TipDialog.hideTip();
    }

    static {
        // Labels of the four top tab buttons, indexed by mode.
        labels = new String[] {
        	"灵魂天平", "灵魂背包",
            "副将展现", "副将突破"
        };
    }

    // Reply handlers under the names audio/PacketDispatcher calls, by packet id
    final void handle3500(Packet packet) { onCaptureList(packet); }
    final void handle3501(Packet packet) { onCultivateDone(packet); }
    final void handle3502(Packet packet) { onCaptureStart(packet); }
    final void handle3503(Packet packet) { onCaptureDone(packet); }
    /**
     * 13010 replies reach onSoulList whichever tab asked, and currentMode decides where the cards
     * go.
     */
    final void handle13010(Packet packet) { onSoulList(packet); }
    final void handle13020(Packet packet) { onCultivateResult(packet); }
    final void handle13021(Packet packet) { onHireResult(packet); }
    final void handle13022(Packet packet) { onRefineList(packet); }
    final void handle13030(Packet packet) { onMinorList(packet); }
    final void handle13031(Packet packet) { onRefineResult(packet); }
    final void handle13032(Packet packet) { onCountInfo(packet); }
    final void handle13033(Packet packet) { onPanelInfo(packet); }
    final void handle13034(Packet packet) { onTabList(packet); }
    final void handle13035(Packet packet) { onQualityList(packet); }
    /** Status byte of packet 13012 addressed to this panel. */
    final void onStatus(byte status) { checkHelp(status); }

    // Other spellings the dialogs of this package call
    /** BattleListPanel hands over the group slot of the picked cell. */
    final void setSelected(int slot) { checkCapture(slot); }
    /** ItemChoicePanel (kind 2) hands over the chosen purify material. */
    final void select(int itemId) { sendRefine(itemId); }
}
