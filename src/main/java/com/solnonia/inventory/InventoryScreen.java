/*
 * Shows the bag as one tab per item category, each tab holding an ItemGridPanel of ItemSlot cells,
 * and runs batch selling and the equip, use and inlay confirmation. Server replies drive it:
 * showSellItems builds the tabs, applyPlayerInfo stores the bag size, onExpandResult loads one
 * tab's items into the current Entity's inventory, and onBatchSellResult removes sold items. Most
 * of these replies end in refreshSlots, which rebuilds every grid from the inventory. onShow lays
 * the widgets out once, then on every show resets the filter and sell panel and asks for bag info
 * until it has arrived. onHit sends item taps to the sell panel while it is visible and to
 * handleItemAction otherwise.
 */
package com.solnonia.inventory;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.NetworkWaitPanel;
import com.solnonia.widget.TextLabel2;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Slot;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.Arrays;
import java.util.List;

/**
 * 背包/道具主界面
 * <p>分页展示装备、道具等物品列表，支持批量出售、使用、装备、镶嵌等操作。
 * <p>每个分页内嵌道具网格面板，支持按等级与类型条件标记不可用物品。
 */
public final class InventoryScreen extends WidgetNode {

    /** 关闭按钮 */
    private PartButton closeButton;
    /** 当前标签页索引 */
    private int tabIndex;
    /** 分类分页面板 */
    private FlowGroup slotList;
    /** 扩容按钮 */
    private TextLabel2 expandButton;
    /** 批量出售按钮 */
    private TextLabel2 batchSellButton;
    /** 出售面板 */
    private SellDialog sellPanel;
    /** 当前选中的分页 */
    private Slot selectedSlot;
    private int columnCount;
    /** 是否已初始化 */
    private boolean initialized;
    /** 是否已获取背包容量信息 */
    private boolean dataLoaded;
    /**
     * 物品操作确认回调
     */
    private final EmptyEventListener confirmListener;
    /**
     * 启用过滤的分页类型ID
     */
    private int highlightId;
    /** 过滤角色等级上限 */
    private short playerLevel;
    /** 是否启用过滤 */
    private boolean filterActive;
    /** 过滤类型 */
    private byte filterType;
    /** 待确认回调的物品数据 */
    RankedPlayer pendingItem;
    /** 待确认回调的组件 */
    WidgetNode pendingCallback;

    public InventoryScreen() {
        closeButton = new PartButton();
        tabIndex = 0;
        slotList = new FlowGroup();
        expandButton = new TextLabel2();
        batchSellButton = new TextLabel2();
        sellPanel = new SellDialog();
        columnCount = 2;
        // Bound to this screen so the confirmation dialog can read pendingItem and pendingCallback
        // back when its button is tapped.
        confirmListener = new UseConfirmListener(this);
    }

    /** 显示物品使用确认对话框 */
    private static void showUseDialog(RankedPlayer item, String label, EventListener listener) {
        System.out.println("****item name ******" + item.name);
        // The shared cellTemplate opens the dialog for the current entity with the item's category
        // from getRank, its id and the button label; the listener is what the confirm button runs,
        // and handleItemAction passes null when no flag combination matches.
        ItemGridPanel.cellTemplate.open(Entity.current().id, true, item.getRank(), item.id, label, listener);
    }

    /** 初始化分页内容面板 */
    private void initSlot(Slot slot) {
        ((ItemGridPanel) slot.item).detach();
        // onShow calls this for every tab on each show, and a tab tap calls it again, so the grid
        // is detached first and then added back after the tab button with a fixed box, a five by
        // five layout and scroll mode 1.
        slot.add(slot.widget);
        slot.add(slot.item);
        ((ItemGridPanel) slot.item).setPosition(115, 70);
        ((ItemGridPanel) slot.item).setSize(430, 315);
        ((ItemGridPanel) slot.item).setScrollMode(1);
        ((ItemGridPanel) slot.item).layoutGrid(5, 5, 10, 10);
        // Refills all grids, not just this one, because refreshSlots always walks every tab.
        refreshSlots();
    }

    /** 填充物品槽位面板 */
    private void populateSlots(List items, ItemGridPanel grid) {
        // The grid keeps the list it shows in grid.items. Existing ItemSlot children are reused in
        // order and only the missing ones are created, so a refresh does not rebuild cells.
        grid.removeAll();
        grid.items = items;
        for (int i = 0; i < items.size(); i++) {
            boolean locked = false;
            RankedPlayer item = (RankedPlayer) items.get(i);
            // With the filter on, an item is locked when its grade is 5, 6 or 7 and differs from
            // filterType, or when its power exceeds playerLevel. Example with filterType 6 and
            // playerLevel 30: grade 5 at power 10 locks on type, grade 6 at power 40 locks on
            // level, and grade 2 at power 20 stays usable because grades outside 5 to 7 pass the
            // type test.
            if (filterActive) {
                boolean isRestrictedType = false;
                if (item.grade >= 5 && item.grade <= 7) {
                    isRestrictedType = true;
                }
                boolean typeMatches = false;
                if (item.grade == filterType || !isRestrictedType) {
                    typeMatches = true;
                }
                boolean levelOk = true;
                if (playerLevel < item.power) {
                    levelOk = false;
                }
                if (!typeMatches || !levelOk) {
                    locked = true;
                }
            }
            if (i < grid.getChildCount()) {
                ItemSlot slot = (ItemSlot) grid.getChildAt(i);
                slot.setSelected(false);
                slot.setItem(item);
                slot.locked = locked;
            } else {
                ItemSlot slot = new ItemSlot(item);
                slot.locked = locked;
                grid.add(slot);
            }
        }
        // Cells past the end of the list are cleared and deselected rather than removed, so they
        // show as empty slots.
        for (int j = items.size(); j < grid.getChildCount(); j++) {
            ItemSlot slot = (ItemSlot) grid.getChildAt(j);
            slot.setSelected(false);
            slot.setItem((RankedPlayer) null);
        }
        // With fewer than 24 cells the grid is padded with empty ones up to 24; with more, every
        // cell from index items.size() onward is removed. Examples: 20 items in 20 cells become 24
        // cells, and 30 items end with 30 cells.
        int minSlots = 24;
        int i2 = minSlots - grid.getChildCount();
        if (i2 >= 0) {
            for (int i = 0; i < i2; i++) {
                grid.add(new ItemSlot(null));
            }
        } else {
            for (int k = grid.getChildCount() - 1; k >= items.size(); k--) {
                grid.removeChildAt(k);
            }
        }
        int count = grid.getChildCount();
        int i3 = count;
        // 补齐空格子，使总数为整行/整列
        if (grid.horizontal) {
            byte b = 0;
            while (true) {
                if (i3 % grid.getRowCount() == 0) {
                    break;
                }
                i3++;
                byte b2 = (byte) (b + 1);
                if (b < 0) {
                    break;
                }
                b = b2;
            }
        } else {
            byte b3 = 0;
            while (true) {
                if (i3 % grid.getColumnCount() == 0) {
                    break;
                }
                i3++;
                byte b4 = (byte) (b3 + 1);
                if (b3 < 0) {
                    break;
                }
                b3 = b4;
            }
        }
        for (int i4 = count; i4 < i3; i4++) {
            grid.add(new ItemSlot(null));
        }
    }

    /** 响应失败时提示错误信息 */
    public static void reportFailure(Packet response) {
        // Reads the leading success flag and, only on failure, the message string after it; on
        // success nothing more is read, so the caller reads the rest.
        if (!response.readBoolean()) {
            MessageOverlay.show(response.readString());
        }
    }

    /** 请求加载当前分页的道具数据 */
    private void requestItemData() {
        // A tab's RankItem.selected flag means its items are already loaded, because
        // onExpandResult sets it, so each tab is requested from the server only once. The wait
        // message stays up until onExpandResult hides it.
        if (this.selectedSlot != null && !((RankItem) this.selectedSlot.widget).selected) {
            ItemListPacketHandler packetHandlerO = ItemListPacketHandler.instance;
            long userRank = Entity.current().id;
            int rank = ((RankItem) this.selectedSlot.widget).value;
            ItemListPacketHandler.requestItemInfo(userRank, rank);
            NetworkWaitPanel.instance.showMessage("正在读取" + ((RankItem) this.selectedSlot.widget).label + "数据...");
        }
    }

    /**
     * 处理物品操作动作（根据物品类型执行不同操作）
     * @param item 物品数据
     * @param showConfirm 是否显示确认对话框
     * @param sourceComponent 操作源组件
     */
    public final void handleItemAction(RankedPlayer item, boolean showConfirm, WidgetNode sourceComponent) {
        // The button label follows the category: 10001 shows equip, 10002 and 10004 show use,
        // 10003 shows inlay, and anything else shows confirm.
        int rank = item.getRank();
        String str = "确定";
        switch (rank) {
            case 10001:
                str = "装备";
                break;
            case 10002:
            case 10004:
                str = "使用";
                break;
            case 10003:
                str = "镶嵌";
                break;
        }
        // When showConfirm is false or flag 4 is clear in rankLevel, the button goes straight to
        // one of the general screen's listeners. Otherwise the item is held for
        // UseConfirmListener.
        if (!showConfirm || !CampMatcher.hasFlag(item.rankLevel, (byte) 4)) {
            int op = -1;
            // The listener is chosen from bits 1, 2 and 8 of rankLevel (mask 11) and from stars.
            // Example: rankLevel 13 masks to 9, so stars 1 gives op 2 and any other star count
            // gives op 3. rankLevel 4 masks to 0, matches no case, and op stays -1.
            switch (item.rankLevel & 11) {
                case 1:
                    if (item.stars != 1) {
                        op = 1;
                        break;
                    } else {
                        op = 0;
                        break;
                    }
                case 3:
                    op = 0;
                    break;
                case 9:
                    if (item.stars == 1) {
                        op = 2;
                        break;
                    } else {
                        op = 3;
                        break;
                    }
                case 10:
                    op = 2;
                    break;
                case 11:
                    op = 2;
                    break;
            }
            // Ops 0 and 2 both use primaryListener, ops 1 and 3 use secondaryListener, and an
            // unmatched mask gets a plain confirm label with a null listener.
            if (op == 2) {
                showUseDialog(item, str, GameScreen.generalScreen.primaryListener);
                return;
            } else if (op == 3) {
                showUseDialog(item, str, GameScreen.generalScreen.secondaryListener);
                return;
            } else if (op == 1) {
                showUseDialog(item, str, GameScreen.generalScreen.secondaryListener);
                return;
            } else if (op == 0) {
                showUseDialog(item, str, GameScreen.generalScreen.primaryListener);
                return;
            } else {
                showUseDialog(item, "确定", null);
                return;
            }
        }
        // Stored so that, after the player confirms, UseConfirmListener can hide the source widget
        // and trigger the item's rating as an action.
        this.pendingItem = item;
        this.pendingCallback = sourceComponent;
        showUseDialog(item, str, this.confirmListener);
    }

    /** 根据响应创建物品分类页签 */
    public final void showSellItems(Packet response) {
        // Reply layout: a byte count, then for each tab an int category value, a label string and
        // an order byte. The old tabs are dropped first, so each call rebuilds the whole tab list.
        slotList.removeAll();
        RankItem[] tabs = new RankItem[response.readByte()];
        for (int r = 0; r < tabs.length; r++) {
            RankItem ri = new RankItem();
            tabs[r] = ri;
            ri.value = response.readInt();
            String c = response.readString();
            ri.label = c;
            byte avail = response.readByte();
            ri.order = avail;
        }
        // Tabs are sorted by RankItem's own ordering before placement, so the vertical position
        // follows sorted order, not arrival order.
        Arrays.sort(tabs);
        for (int r2 = 0; r2 < tabs.length; r2++) {
            RankItem resultSlot = tabs[r2];
            resultSlot.setText(resultSlot.label);
            resultSlot.setSize(85, resultSlot.getHeight());
            resultSlot.setImages(2593, 3268);
            // Tabs stack down the left edge at x 8, starting at y 65, each one step lower by the
            // tab height plus 25; e.g. a 40-pixel tab puts the third tab (r2 = 2) at 65 + 65 * 2 =
            // 195.
            resultSlot.setPosition(8, ((resultSlot.getHeight() + 25) * r2) + 65);
            // Each tab starts with an empty grid; refreshSlots below fills it from the inventory.
            ItemGridPanel eg = new ItemGridPanel();
            eg.setScrollMode(1);
            slotList.addTab(resultSlot, eg);
        }
        refreshSlots();
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        if (closeButton.equals(widget)) {
            setShown(false);
        } else {
            if (expandButton == widget) {
                ItemListPacketHandler packetHandlerO = ItemListPacketHandler.instance;
                ItemListPacketHandler.sendExpand();
            } else if (batchSellButton == widget) {
                // Hiding the sell panel empties its selection, so no leftover cells go into a
                // later sale.
                sellPanel.setVisible(!sellPanel.isVisible());
                if (!sellPanel.isVisible()) {
                    sellPanel.clearItems();
                }
            } else if (sellPanel.sellButton == widget && sellPanel.itemList.getChildCount() > 0) {
                // Packet 8033 carries the entity id, the cell count, then each picked item's
                // category as a short and its id as a long. The reply goes to onBatchSellResult,
                // which removes whatever cells the panel holds at that moment.
                Message2 packet = PacketSender.createPacket(8033);
                packet.writeLong(Entity.current().id);
                int sellCount = sellPanel.itemList.getChildCount();
                packet.writeInt(sellCount);
                for (int r = 0; r < sellCount; r++) {
                    SelectedItemCell cell = sellPanel.itemAt(r);
                    packet.writeShort(cell.slot.getItem().getRank());
                    packet.writeLong(cell.slot.getItem().id);
                }
                ServerManager serverManager = ServerManager.instance;
                ServerManager.send(packet);
                TipDialog.showLoading();
            }
            // Dispatch is by exact class: a tab button selects and loads its tab, an ItemSlot
            // feeds the sell panel or the item action, and a SelectedItemCell removes itself from
            // the sale.
            Class cls = widget.getClass();
            if (cls == RankItem.class) {
                selectedSlot = slotList.getSelected();
                // The request goes out before initSlot, so the wait message is up while the grids
                // refill from the items already cached.
                requestItemData();
                initSlot(selectedSlot);
            } else if (cls != ItemSlot.class) {
                if (cls == SelectedItemCell.class) {
                    SellDialog sellDialog = sellPanel;
                    SelectedItemCell cell = (SelectedItemCell) widget;
                    // The list is laid out again after the removal, and the source cell's selected
                    // flag is cleared so its selection image goes away.
                    sellDialog.itemList.removeChild(cell);
                    sellDialog.itemList.setScrollMode(1);
                    sellDialog.itemList.layoutGrid(32767, 1, 0, 10);
                    cell.slot.selected = false;
                }
            } else {
                ItemSlot slot = (ItemSlot) widget;
                RankedPlayer item = slot.getItem();
                if (item != null) {
                    if (sellPanel.isVisible()) {
                        // Only items whose locked flag is set can be picked for sale. A second tap
                        // on a picked cell finds its SelectedItemCell by searching from the end
                        // for the matching slot and removes it. At most 8 items can be picked at
                        // once.
                        if (item.locked) {
                            if (slot.selected) {
                                SellDialog sellDialog = sellPanel;
                                int index = sellDialog.itemList.getChildCount() - 1;
                                while (true) {
                                    if (index < 0) {
                                        break;
                                    } else if (((SelectedItemCell) sellDialog.itemList.getChildAt(index)).slot.equals(slot)) {
                                        sellDialog.itemList.removeChildAt(index);
                                        break;
                                    } else {
                                        index--;
                                    }
                                }
                                sellPanel.itemList.setScrollMode(1);
                                sellPanel.itemList.layoutGrid(32767, 1, 0, 10);
                                slot.selected = false;
                            } else if (sellPanel.itemList.getChildCount() < 8) {
                                SellDialog sellDialog2 = sellPanel;
                                SelectedItemCell selectedCell = new SelectedItemCell(slot);
                                // The new cell is made 20 pixels narrower than the list and
                                // stacked below the others by the layout call.
                                selectedCell.setSize(sellDialog2.itemList.getWidth() - 20, selectedCell.getHeight());
                                sellDialog2.itemList.add(selectedCell);
                                sellPanel.itemList.setScrollMode(1);
                                sellPanel.itemList.layoutGrid(32767, 1, 0, 10);
                                slot.selected = true;
                            } else {
                                MessageOverlay.show("一次最多只能出售8个！");
                            }
                        } else {
                            MessageOverlay.show("此道具不能出售！");
                        }
                    } else {
                        // Outside sell mode, a rating of 222 skips the flag-4 confirmation path in
                        // handleItemAction.
                        // The item is kept for the tip's use button (MenuActionListener acts on it).
                        GameScreen.generalScreen.setSelectedItem(item);
                        handleItemAction(item, item.rating != 222, this);
                    }
                }
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer g, int i, int i2, int i3) {
        // Draws the background frame when it is cached, then the text sortMode/capacity, e.g.
        // 37/60; both values come from applyPlayerInfo.
        super.paintSelf(g, i, i2, i3);
        SpriteImage background = ImageCache.get(5139);
        if (background != null) {
            background.drawFrame(g, i, i2, 0);
        }
        g.setPalette(TextMetrics.getDefault());
        Entity person = Entity.current();
        KnightGameLogic.drawTextOutline(g, person.inventory.sortMode + "/" + person.inventory.capacity, i + 208, i2 + 415, 0, 0, -1);
    }

    /** 设置物品过滤条件 */
    public final void setFilter(boolean active, int typeId, int level, int grade) {
        // level is narrowed to short and grade to byte. refreshSlots then sorts the highlightId
        // tab with getSortedItems and marks locked cells in every tab; e.g. setFilter(true, 10001,
        // 30, 6) locks items above level 30 and items of grade 5 or 7.
        this.highlightId = typeId;
        this.filterActive = active;
        this.playerLevel = (short) level;
        this.filterType = (byte) grade;
        refreshSlots();
    }

    @Override
    public final void onShow() {
        // The first show sizes the screen from the background image, puts the close button in the
        // top-right corner, and places the two buttons and the sell panel.
        if (!initialized) {
            SpriteImage background = ImageCache.get(5139, true);
            setSize(background.getImageWidth(), background.getImageHeight());
            closeButton.setSize(80, 80);
            closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
            batchSellButton.setImages(3704, 2142);
            batchSellButton.setStyle((byte) 1);
            batchSellButton.setText("批量出售");
            batchSellButton.setPosition(445, 410);
            expandButton.setImages(3704, 2142);
            expandButton.setText("扩容");
            expandButton.setPosition(320, 410);
            sellPanel = new SellDialog();
            sellPanel.setPosition(562, 55);
            add(closeButton);
            add(slotList);
            add(expandButton);
            add(batchSellButton);
            add(sellPanel);
            initialized = true;
        }
        // Every show resets the screen: the filter is cleared, the sell panel is hidden, the tab
        // from setTabIndex is selected, and each tab's grid is re-attached and refilled.
        setFilter(false, 0, 0, 0);
        sellPanel.setVisible(false);
        slotList.setSelectedIndex(tabIndex);
        selectedSlot = slotList.getSelected();
        for (int r2 = 0; r2 < slotList.getChildCount(); r2++) {
            initSlot(slotList.getTab(r2));
        }
        refreshSlots();
        // Bag info is requested on each show until applyPlayerInfo sets dataLoaded, so a failed
        // reply is retried on the next show.
        if (!dataLoaded) {
            ItemListPacketHandler packetHandlerO = ItemListPacketHandler.instance;
            ItemListPacketHandler.requestItems(Entity.current().id);
        }
        afterOpen();
    }

    /** 读取背包容量信息 */
    public final void applyPlayerInfo(Packet response) {
        Entity person;
        // Reply layout: a success flag, then the capacity int and the sortMode int; on failure an
        // error string instead.
        if (response.readBoolean()) {
            person = Entity.current();
            person.inventory.capacity = response.readInt();
            person.inventory.sortMode = response.readInt();
            this.dataLoaded = true;
            return;
        }
        MessageOverlay.show(response.readString());
    }

    /** 处理分页物品数据响应 */
    public final void onExpandResult(Packet response) {
        // Reply layout: a success flag, then an item count and that many items, each read by
        // readItem into the selected tab's category. The tab is then marked loaded so
        // requestItemData skips it. The wait panel is hidden in every case, including a success
        // with no selected tab, where the items stay unread.
        if (!response.readBoolean()) {
            MessageOverlay.show(response.readString());
        } else if (this.selectedSlot != null) {
            int addCount = response.readInt();
            for (int r = 0; r < addCount; r++) {
                Entity.current().inventory.readItem(((RankItem) this.selectedSlot.widget).value, response);
            }
            ((RankItem) this.selectedSlot.widget).selected = true;
            refreshSlots();
        }
        NetworkWaitPanel.instance.hide();
    }

    @Override
    public final void onHide() {
        // Cancels any pending item-list request, drops the sale selection, and closes the general
        // and gem inlay screens along with this one.
        ItemListPacketHandler.instance.cancel();
        sellPanel.clearItems();
        sellPanel.setVisible(false);
        batchSellButton.setSelected(false);
        ImageCache.release();
        ImageCache.release();
        GameScreen.generalScreen.close();
        GameScreen.gemInlayScreen.release();
    }

    /**
     * 设置当前标签页索引
     * @param index 标签页索引
     */
    public final void setTabIndex(int index) {
        tabIndex = index;
        // Clamps the index to 0..3, so e.g. 7 opens the fourth tab; onShow selects this index.
        if (this.tabIndex < 0) {
            this.tabIndex = 0;
        } else if (this.tabIndex > 3) {
            this.tabIndex = 3;
        }
        setShown(true);
    }

    /** 根据分类ID切换到对应分页 */
    public final ItemGridPanel selectItemById(int itemId) {
        // Looks for the tab whose category value equals itemId. If none matches, the previous
        // selectedSlot is used. An unloaded tab triggers a server request and its grid is returned
        // as it is; a loaded tab is refreshed first.
        for (int r = 0; r < slotList.getChildCount(); r++) {
            Slot ageList = (Slot) slotList.getChildAt(r);
            if (((RankItem) ageList.widget).value == itemId) {
                selectedSlot = ageList;
                break;
            }
        }
        if (!((RankItem) this.selectedSlot.widget).selected) {
            requestItemData();
        } else {
            refreshSlots();
        }
        return (ItemGridPanel) this.selectedSlot.item;
    }

    /** 处理批量出售响应，移除已出售物品并刷新 */
    public final void onBatchSellResult(Packet response) {
        // On success each sold item is removed from the inventory by the id read back from the
        // panel's cells. The result therefore depends on the panel still holding the cells that
        // were sent in packet 8033.
        if (response.readBoolean()) {
            int itemCount = sellPanel.itemList.getChildCount();
            for (int r = 0; r < itemCount; r++) {
                SelectedItemCell selected = sellPanel.itemAt(r);
                Entity.current().inventory.removeItem(selected.slot.getItem().id);
            }
            ItemGridPanel.cellTemplate.hideDetails();
            sellPanel.clearItems();
            refreshSlots();
        } else {
            MessageOverlay.show(response.readString());
        }
        // Closes the loading tip opened when the sale was sent, whatever the outcome.
        TipDialog.hideAll();
    }

    /** 刷新所有物品槽位面板 */
    public final void refreshSlots() {
        for (int r = 0; r < slotList.getChildCount(); r++) {
            Slot ageList = slotList.getTab(r);
            // A tab uses its plain category list unless the filter is on and the tab is
            // highlightId; then it gets the sorted copy from getSortedItems, which is null for any
            // category but 10001.
            if (!this.filterActive || ((RankItem) ageList.widget).value != this.highlightId) {
                populateSlots(Entity.current().inventory.getItemsByType(((RankItem) ageList.widget).value), (ItemGridPanel) ageList.item);
            } else {
                populateSlots(Entity.current().inventory.getSortedItems(((RankItem) ageList.widget).value, this.playerLevel, this.filterType), (ItemGridPanel) ageList.item);
            }
        }
    }

    /** 是否处于批量出售模式 */
    final boolean isSellMode() {
        return sellPanel != null && sellPanel.isVisible();
    }

    /**
     * Places the screen once it is built and reset: centred, like the other full-size screens.
     */
    private void afterOpen() {
        centerOnScreen();
    }

    // Other spellings the game calls
    /** 8001: the items of the selected tab. */
    public final void handleRecord(Packet response) {
        onExpandResult(response);
    }

    /** 8033: the batch sale result. */
    public final void handleList(Packet response) {
        onBatchSellResult(response);
    }

    /** 8034: the bag capacity. */
    public final void handleDetail(Packet response) {
        applyPlayerInfo(response);
    }

    /** 8053: the bag tabs. */
    public final void handle8053(Packet response) {
        showSellItems(response);
    }

    public final void openTab(int index) {
        setTabIndex(index);
    }

    public final void refresh() {
        refreshSlots();
    }

    public final void setEquipFilter(boolean active, int typeId, int level, int grade) {
        setFilter(active, typeId, level, grade);
    }

    /**
     * Same as selectItemById, so the selected tab also changes.
     */
    public final ItemGridPanel getGrid(int category) {
        return selectItemById(category);
    }

    public final ItemGridPanel getItemPanel(int category) {
        return selectItemById(category);
    }

    public final ItemGridPanel getPanel(int category) {
        return selectItemById(category);
    }

    public final void showItemMenu(RankedPlayer item, boolean showConfirm, WidgetNode sourceComponent) {
        handleItemAction(item, showConfirm, sourceComponent);
    }

    /** True while the sell panel is open, when cells mark the sale selection instead of focus. */
    final boolean isReady() {
        return isSellMode();
    }
}
