/*
 * Runs a single window that can act as any of five shops, with goods pages filled from server
 * replies. openShop checks that the chosen shop's system is unlocked, sets which bars, tab groups
 * and pages are visible, picks currentPage and sends the matching goods request. The reply
 * handlers parse the DataReader and hand the entries to setPanelDirect, which lays them out six
 * per grid on a page. Each page's selected flag is shared state: setPanelDirect sets it when the
 * page is filled and onShow clears it, and onHit uses it to decide between re-requesting goods and
 * re-attaching the page. A countdown timer calls back through onFinish to refresh the mystery
 * shop.
 */
package com.solnonia.shop;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Callback;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.dispatch.handlers.TeamPacketHandler;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.Slot;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shop window ("商店") that hosts the gem, wine soul, equipment, prop and
 * mystery shops. Goods are laid out in pages of six cells.
 */
public final class ShopScreen extends WidgetNode implements Callback {
    /** Close button in the top-right corner. */
    private final PartButton closeButton = new PartButton();

    /**
     * Guards the one-time widget build in onShow; it is cleared at the end of that build, so later
     * shows only re-center the screen and reset page flags.
     */
    private boolean needsInit = true;

    /** Size of a goods page. */
    private static final int PAGE_W = 766, PAGE_H = 300;

    /** Tab buttons of the gem shop (宝石商店), one per gem level. */
    private TextButton[] gemTabs = new TextButton[3];

    /**
     * Gem shop tabs, each paired with its own FlagScreen page; the selected tab index plus one is
     * the gem level sent in the goods request.
     */
    private FlowGroup gemList = new FlowGroup((byte) 1);

    /** Tabs of the prop shop; the second tab only lists goods carrying its own code. */
    private FlowGroup tabList = new FlowGroup();

    /** Main shop page (装备商店/酒魂商店/神秘商店). */
    private FlagScreen mainPage = new FlagScreen();

    /** Currently shown goods page. */
    private FlagScreen currentPage = mainPage;

    /** Top-of-shop info panel with the three counters. */
    private SimpleWidget topBar = new SimpleWidget();

    /** Price bar with the 4 currency slots, shown for some shop tabs. */
    private SimpleWidget priceBar = new SimpleWidget();

    /** Top-bar count labels; refreshed in {@link #updateCounts(int)}. */
    private TextLabel countLabelOne = new TextLabel(String.valueOf(0));

    /**
     * Shows valueSlot5 of the current entity, coloured from intTable entry 2.
     */
    private TextLabel countLabelTwo = new TextLabel(String.valueOf(0));

    /**
     * Shows valueSlot6 of the current entity, coloured from intTable entry 3.
     */
    private TextLabel countLabelThree = new TextLabel(String.valueOf(0));

    /**
     * Price bar label for entity value key 1; the price bar holds these labels in the order key 3,
     * 2, 1, 7.
     */
    private TextLabel stoneCountOne = new TextLabel(String.valueOf(0));

    /**
     * Price bar label for entity value key 3, placed first in the bar.
     */
    private TextLabel stoneCountThree = new TextLabel();

    /**
     * Price bar label for entity value key 7, placed last in the bar.
     */
    private TextLabel stoneCountSeven = new TextLabel();

    /**
     * Price bar label for entity value key 2.
     */
    private TextLabel stoneCountTwo = new TextLabel();

    /**
     * Opened from a cell's background touch; handleBuyResult reads its count and item back to
     * build the success message, so they must still describe the last purchase when that reply
     * arrives.
     */
    private PurchaseScreen handler = new PurchaseScreen(this, (byte) 0);

    /**
     * Empty label centered under the goods area; openShop makes it visible only in the gem shop.
     */
    private TextLabel footerText = new TextLabel();

    /**
     * Holds the page that was just filled or selected, passed in through attach; after each attach
     * it is re-centered horizontally and keeps its current y.
     */
    private IconRow contentPane = new IconRow();

    /** Text block sent by the server, shown in the prop shop. */
    private RichTextView descriptionPanel = new RichTextView();

    /** Shows the description of goods without an item level. */
    Dialog purchaser = new Dialog();

    /** Countdown to the next goods refresh. */
    private CountdownTimer refreshTimer = new CountdownTimer(true, true);

    /** Current shop type; -1 when none. */
    private int shopType = -1;

    /**
     * Drawn as the window title in paintSelf; openShop replaces it with the chosen shop's name.
     */
    private String shopTitle = "商店";

    /** Daily purchase limit shown in the mystery shop. */
    private int dailyLimit;

    /**
     * Purchases made today, read from the mystery shop reply together with dailyLimit and drawn as
     * bought/limit.
     */
    private int dailyBought;

    /** Fills the page with cells, six per grid page in a 3 x 2 layout. */
    private void setPanelDirect(FlagScreen page, Object[] entries) {
        // The page is cleared first, so refilling it replaces the earlier goods instead of adding
        // to them.
        page.removeAll();
        int index = 0;
        // Each pass builds one 690x280 grid that holds up to six entries; for example, 14 entries
        // give three grids holding 6, 6 and 2 cells.
        while (index < entries.length) {
            SimpleWidget grid = new SimpleWidget();
            grid.setSize(690, 280);
            int slot = 0;
            // index is declared outside this for loop and advanced inside it, so each new grid
            // resumes at the first entry the previous grid did not take.
            for (; slot < 6 && index < entries.length; index++, slot++) {
                Object entry = entries[index];
                SimpleWidget cell;
                // ShopItem entries come from readProducts and ShopGoods from handleShopData; each
                // cell keeps its entry so onHit can read it back from the touched widget's parent.
                if (entry instanceof ShopItem) {
                    cell = new ItemDetailScreen((ShopItem) entry);
                } else if (entry instanceof ShopGoods) {
                    cell = new GoodsDetailScreen((ShopGoods) entry);
                } else {
                    cell = null;
                }
                // slot % 3 gives the column and slot / 3 the row, with 6 px and 7 px gaps; for
                // example, slot 4 is column 1, row 1, at x = cellWidth + 6 and y = cellHeight + 7.
                cell.setPosition(slot % 3 * (cell.getWidth() + 6), slot / 3 * (cell.getHeight() + 7));
                grid.add(cell);
            }
            page.add(grid);
        }

        // The first page is shown only when the page reports any pages; pages are numbered from 1
        // here.
        if (page.getPageCount() > 0) {
            page.showPage(1);
        }

        // Marks the page as filled, so a later tab touch in onHit re-attaches it instead of
        // requesting its goods again; onShow clears the flag on every page.
        page.selected = true;
        contentPane.attach(page);
        // Centering uses this screen's width field, not the display width.
        contentPane.setPosition((width - contentPane.getWidth()) / 2, contentPane.getY());
    }

    /**
     * The reply holds a success flag followed by either a product list or an error string. The
     * list fills currentPage, so the page chosen in openShop or onHit must still be current when
     * the reply arrives.
     */
    public void handleProducts(DataReader object) {
        if (object.readBoolean()) {
            ShopItem[] it = readProducts(object);
            setPanelDirect(currentPage, it);
        } else {
            MessageOverlay.show(object.readString());
        }
    }

    /**
     * The reply holds a group count, then for each group a priority and a product list; each list
     * is already sorted by readProducts.
     */
    public void handleGroupedProducts(DataReader object) {
        if (object.readBoolean()) {
            int count = object.readInt();
            PriorityGroup[] groups = new PriorityGroup[count];
            int i = 0;

            int j;
            for (j = 0; j < groups.length; ++j) {
                int priority = object.readInt();
                ShopItem[] entries = readProducts(object);
                groups[j] = new PriorityGroup(priority, entries);
                // i first totals the entries across all groups to size the merged array, then is
                // reset and reused as the write offset.
                i += entries.length;
            }

            // Groups are put in PriorityGroup's natural order before they are joined, so that
            // order decides page order while each group keeps its own sorted order.
            Arrays.sort(groups);
            ShopItem[] items = new ShopItem[i];
            i = 0;

            for (j = 0; j < groups.length; ++j) {
                PriorityGroup group = groups[j];
                // For example, groups of 3 and 2 entries are copied to positions 0 to 2 and then 3
                // to 4.
                System.arraycopy(group.entries, 0, items, i, group.entries.length);
                i += group.entries.length;
            }

            setPanelDirect(currentPage, items);
        } else {
            MessageOverlay.show(object.readString());
        }
    }

    public void handleRefresh(DataReader object) {
        // The server sends only a new duration, and the countdown restarts from it.
        scheduleRefresh(object.readLong());
    }

    /**
     * The reply holds a line count followed by that many strings; each line is escaped through
     * HtmlTags before the lines are joined, so the rich text view receives them as text.
     */
    public void handleShopText(DataReader object) {
        int count = object.readInt();
        if (count > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < count; ++i) {
                String line = object.readString();
                // The separator goes only between lines; three lines a, b, c become a<br>b<br>c.
                if (i > 0) {
                    sb.append("<br>");
                }

                HtmlTags.appendEscaped(sb, line);
            }

            setDescription(sb.toString());
        } else {
            // A count of zero or less clears the description panel.
            setDescription((String) null);
        }
    }

    /**
     * The fields must be read in exactly this order: stat pairs, goods records, daily limit, daily
     * bought and refresh time. A single misread field shifts every field after it.
     */
    public void handleShopData(DataReader object) {
        Entity entity = Entity.current();
        byte statCount = object.readByte();

        // Each key/value pair is written into the current entity, which changes the counters that
        // onUpdate later shows.
        for (byte i = 0; i < statCount; i = (byte) (i + 1)) {
            byte key = object.readByte();
            long value = object.readLong();
            entity.setValue(key, value);
        }

        int productCount = object.readInt();
        ShopGoods[] goods = new ShopGoods[productCount];
        for (int idx = 0; idx < productCount; ++idx) {
            ShopGoods g = new ShopGoods();
            goods[idx] = g;
            g.quantity = object.readInt();
            g.name = object.readString();
            g.iconId = object.readInt();
            g.maxStock = object.readInt();
            g.remaining = object.readInt();
            byte priceCount = object.readByte();
            g.prices = new PriceRecord[priceCount];

            // Each price record pairs a currency kind with an amount; layoutAttributes later
            // multiplies the amount by the chosen quantity.
            for (int k = 0; k < priceCount; ++k) {
                PriceRecord record = new PriceRecord();
                g.prices[k] = record;
                record.kind = object.readByte();
                record.value = object.readLong();
            }

            byte iconCount = object.readByte();
            g.iconData = new byte[iconCount];

            for (int k = 0; k < iconCount; ++k) {
                g.iconData[k] = object.readByte();
            }

            g.expireTime = object.readLong();
            g.level = object.readInt();
            g.description = object.readString();
            g.typeIcon = object.readByte();
            g.rank = object.readByte();
            byte tagCount = object.readByte();
            // tags stays null when the count is zero or less, while prices and iconData always get
            // an array, even an empty one.
            if (tagCount > 0) {
                g.tags = new ItemTag[tagCount];

                for (int k = 0; k < tagCount; ++k) {
                    ItemTag tag = new ItemTag();
                    g.tags[k] = tag;
                    tag.text = object.readString();
                    tag.code = object.readInt();
                }
            }
        }

        // Goods are put in ShopGoods' natural order before layout.
        Arrays.sort(goods);
        setPanelDirect(currentPage, goods);
        // The daily counts and refresh time come after the goods list, so they can only be read
        // once every goods record has been consumed.
        this.dailyLimit = object.readInt();
        this.dailyBought = object.readInt();
        long expireTime = object.readLong();
        scheduleRefresh(expireTime);
    }

    public void handleBuyResult(DataReader object) {
        if (object.readBoolean()) {
            // On success, the message uses the count and item held by the purchase dialog, and the
            // table updates that follow in the same reply are passed to ProtocolHandler.
            MessageOverlay.show("购买了" + this.handler.count + "个" + this.handler.item.name);
            ProtocolHandler.readTableUpdates(object);
        } else {
            MessageOverlay.show(object.readString());
        }
    }

    /**
     * The reply holds three counters for the top bar, stored in valueSlot4 to valueSlot6, and then
     * a product list for currentPage.
     */
    public void handleStones(DataReader object) {
        if (object.readBoolean()) {
            Entity entity = Entity.current();
            entity.valueSlot4 = object.readLong();
            entity.valueSlot5 = object.readLong();
            entity.valueSlot6 = object.readLong();
            setPanelDirect(currentPage, readProducts(object));
        } else {
            MessageOverlay.show(object.readString());
        }
    }

    /**
     * Builds basePrice followed by the flagTable name of the first state code, then each later
     * code's name after "/". For example, basePrice 50 with codes {3, 2} gives "50" + name(3) +
     * "/" + name(2). With no codes the result is just the number.
     */
    static String describeProduct(ShopItem item) {
        String desc;
        if (item.stateCodes.length > 0) {
            desc = ((long) item.basePrice) * 1L + (String) ProtocolHandler.flagTable.get(item.stateCodes[0]);

            for (int i = 1; i < item.stateCodes.length; ++i) {
                desc = desc + "/" + (String) ProtocolHandler.flagTable.get(item.stateCodes[i]);
            }
        } else {
            desc = String.valueOf(((long) item.basePrice) * 1L);
        }

        return desc;
    }

    /**
     * Works like describeProduct but uses price times the given multiplier; for example, price 20
     * with multiplier 3 gives "60" followed by the code names.
     */
    static String describeProductScaled(ShopItem item, int price) {
        String desc;
        if (item.stateCodes.length > 0) {
            desc = ((long) item.price) * price + (String) ProtocolHandler.flagTable.get(item.stateCodes[0]);

            for (int i = 1; i < item.stateCodes.length; ++i) {
                desc = desc + "/" + (String) ProtocolHandler.flagTable.get(item.stateCodes[i]);
            }
        } else {
            desc = String.valueOf(((long) item.price) * price);
        }

        return desc;
    }

    /**
     * Returns an empty string when codes is empty, whereas the two methods above return the bare
     * number in that case.
     */
    private static String describeAttributes(byte[] codes, long value) {
        String desc = "";
        if (codes.length > 0) {
            desc = value * 1L + (String) ProtocolHandler.flagTable.get(codes[0]);

            for (int i = 1; i < codes.length; ++i) {
                desc = desc + "/" + (String) ProtocolHandler.flagTable.get(codes[i]);
            }
        }

        return desc;
    }

    /**
     * Stacks one line per price record, each showing amount times quantity followed by the
     * currency name, then an optional line for the flag codes. When centered is true, each label
     * is centered in the panel's width; otherwise it sits at x 0.
     */
    static void layoutAttributes(SimpleWidget panel, boolean centered, PriceRecord[] pricerecords, byte[] flagbytearr,
                                 long count, int quantity) {
        panel.removeAll();
        int y = 0;
        if (pricerecords != null) {
            for (int i = 0; i < pricerecords.length; ) {
                PriceRecord rec = pricerecords[i];
                // The product is computed as a long; for example, amount 100 of kind 2 with
                // quantity 3 gives "300" + name(2).
                TextLabel priceLine = new TextLabel(rec.value * (long) quantity + (String) ProtocolHandler.flagTable.get(rec.kind));
                priceLine.color = 15002386;
                priceLine.setPosition(centered ? (panel.getWidth() - priceLine.getWidth()) / 2 : 0, y);
                y += priceLine.getHeight();
                panel.add(priceLine);
                ++i;
            }
        }

        // The code line shows count times quantity and sits below the last price line; y is not
        // advanced after it because nothing follows.
        if (flagbytearr != null && flagbytearr.length > 0) {
            TextLabel codeLine = new TextLabel(describeAttributes(flagbytearr, count * (long) quantity));
            codeLine.color = 15002386;
            codeLine.setPosition(centered ? (panel.getWidth() - codeLine.getWidth()) / 2 : 0, y);
            panel.add(codeLine);
        }
    }

    /**
     * Adds one rich text line per tag: the escaped tag text and then a coloured " X " followed by
     * code times quantity, so code 2 with quantity 5 shows " X 10". The array must be non-null,
     * and handleShopData leaves tags null when a goods record has none.
     */
    static void layoutAttributeLines(SimpleWidget panel, ItemTag[] itemtags, int quantity) {
        panel.removeAll();
        int y = 0;

        for (int i = 0; i < itemtags.length; ++i) {
            ItemTag tag = itemtags[i];
            RichTextView label = new RichTextView();
            label.setText(HtmlTags.escape(tag.text) + HtmlTags.colored(" X " + tag.code * quantity, 16769044));
            label.setPosition(0, y);
            y += label.getHeight();
            panel.add(label);
        }
    }

    @Override
    public void onHit(Widget target, TouchEvent event) {
        // A touch on the close button hides the screen.
        if (this.closeButton.equals(target)) {
            setShown(false);
        } else {
            // Touches land on a cell's child widgets, so the parent identifies which cell and
            // entry were hit.
            Widget parent = target.getParent();
            if (parent instanceof ItemDetailScreen) {
                ItemDetailScreen detail = (ItemDetailScreen) parent;
                ShopItem item = detail.item;
                // A touch on the background opens the purchase view; a touch on the icon shows
                // item info, passing the item's cost field.
                if (detail.background == target) {
                    this.handler.showItem(item);
                } else if (detail.iconLayer == target) {
                    ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, false, item.cost, 0L);
                }
            } else if (parent instanceof GoodsDetailScreen) {
                GoodsDetailScreen detail = (GoodsDetailScreen) parent;
                ShopGoods goods = detail.goods;
                if (detail.background == target) {
                    this.handler.showGroup(goods);
                } else if (detail.iconLayer == target) {
                    // A level of -1 marks goods that have no item info, so their description text
                    // is shown in the dialog instead.
                    if (goods.level == -1) {
                        this.purchaser.showMessage(goods.description);
                    } else {
                        ItemGridPanel.cellTemplate.showItemInfo(Entity.current().id, false, goods.level, 0L);
                    }
                }
            } else if (parent instanceof Slot) {
                Slot tab = (Slot) parent;
                // Only a touch on a tab's own widget whose paired page is exactly a FlagScreen
                // switches currentPage.
                if (tab.widget == target && tab.item.getClass() == FlagScreen.class) {
                    currentPage = (FlagScreen) tab.item;
                    // An unfilled page makes a goods request: the gem shop asks for the level at
                    // selected index + 1 (tab 0 is level 1), and the prop shop asks for the goods
                    // of both its tabs. A page that is already filled is only re-attached.
                    if (!currentPage.selected) {
                        if (this.shopType == 503) {
                            setGemLevel(gemList.getSelectedIndex() + 1);
                        } else if (this.shopType == 504) {
                            TeamPacketHandler.requestPropGoods();
                        }
                    } else {
                        contentPane.attach(currentPage);
                        contentPane.setPosition((width - contentPane.getWidth()) / 2, contentPane.getY());
                    }
                }
            }
        }
    }

    @Override
    protected void paintSelf(Renderer graphics, int x, int y, int anchor) {
        // The parent paints first, and the decoration sprite and title are then drawn on top.
        super.paintSelf(graphics, x, y, anchor);

        ImageCache.getInstance();
        // The sprite may not be loaded yet, and a null result skips drawing it.
        SpriteImage shaftSprite = ImageCache.getImage(3045);
        if (shaftSprite != null) {
            shaftSprite.drawFrame(graphics, x, y, anchor);
        }

        CampMatcher.drawTitle(graphics, this.shopTitle, x + 0x14, y + 22, 0);

        // Only the mystery shop (233) draws the refresh countdown and the daily purchase count.
        if (this.shopType == 233) {
            int colorText = 16769044;

            graphics.setColor(colorText);
            graphics.setPalette(TextMetrics.getDefault());

            if (!refreshTimer.isFinished()) {
                graphics.drawText("刷新时间:" + refreshTimer.toString(), x + 590, y + 432, 0);
            }

            // A negative daily limit hides the purchase count line.
            if (dailyLimit >= 0) {
                graphics.drawText("今日购买次数:" + dailyBought + "/" + dailyLimit, x + 50, y + 432, 0);
            }
        }
    }

    @Override
    public void setShown(boolean visible) {
        // Hiding passes straight to the parent. Showing through this method only posts a message,
        // so openShop calls super.setShown(true) directly to open the window.
        if (!visible) {
            super.setShown(false);
        } else {
            MessageOverlay.show("请指定窗口功能类型！");
        }
    }

    /**
     * A positive duration starts the timer with this screen as callback, so onFinish fires when it
     * ends; any other value goes to startMillis without a callback.
     */
    private void scheduleRefresh(long ms) {
        if (ms > 0L) {
            this.refreshTimer.start(ms, this);
        } else {
            this.refreshTimer.startMillis(ms);
        }
    }

    @Override
    public void onFinish() {
        // Refresh countdown expired: request the mystery shop goods again
        if (this.shopType == 233) {
            TeamPacketHandler.requestMysteryGoods();
        }
    }

    @Override
    public void onShow() {
        // The first show builds every child widget; needsInit keeps later shows from adding them
        // twice.
        if (this.needsInit) {
            ImageCache.getInstance();
            SpriteImage decoration = ImageCache.loadImage(3045);
            if (decoration != null) {
                // The screen size comes from the decoration image; if the image is not available
                // the size stays unchanged, and the close button is placed using that size.
                setSize(decoration.getImageWidth(), decoration.getImageHeight());
            }

            closeButton.setSize(80, 80);
            // The close button depends on the size set just above to land in the top-right corner.
            closeButton.setPosition(getWidth() - closeButton.getWidth(), 0);
            add(closeButton);

            topBar.setSize(425, 40);

            // Three icons are placed 150 px apart using frames 0 to 2; the count labels at x 30,
            // 180 and 330 sit 30 px to the right of each icon.
            for (int i = 0; i < 3; ++i) {
                ImageView icon = new ImageView();

                icon.setImageId(0x1398);
                icon.setFrame(i);
                icon.setPosition(i * 150, 0);
                topBar.add(icon);
            }

            countLabelOne.setPosition(30, 5);
            // Label colours come from ProtocolHandler.intTable entries 1 to 3, cast to Integer.
            countLabelOne.color = (Integer) ProtocolHandler.intTable.get(1);
            topBar.add(countLabelOne);
            countLabelTwo.setPosition(180, 5);
            countLabelTwo.color = (Integer) ProtocolHandler.intTable.get(2);
            topBar.add(countLabelTwo);
            countLabelThree.setPosition(330, 5);
            countLabelThree.color = (Integer) ProtocolHandler.intTable.get(3);
            topBar.add(countLabelThree);
            add(topBar);

            stoneCountThree.setText((String) ProtocolHandler.flagTable.get(3) + ":0");
            stoneCountThree.color = 15002386;
            priceBar.add(stoneCountThree);
            stoneCountTwo.setText((String) ProtocolHandler.flagTable.get(2) + ":0");
            stoneCountTwo.color = 15002386;
            // Each label's x is the number of labels already in the bar times 165, giving columns
            // at 0, 165, 330 and 495; the first label keeps its default position.
            stoneCountTwo.setPosition(priceBar.getChildCount() * 165, 0);
            priceBar.add(stoneCountTwo);
            stoneCountOne.setText((String) ProtocolHandler.flagTable.get(1) + ":0");
            stoneCountOne.color = 15002386;
            stoneCountOne.setPosition(priceBar.getChildCount() * 165, 0);
            priceBar.add(stoneCountOne);
            stoneCountSeven.setText((String) ProtocolHandler.flagTable.get(7) + ":0");
            stoneCountSeven.color = 15002386;
            stoneCountSeven.setPosition(priceBar.getChildCount() * 165, 0);
            priceBar.add(stoneCountSeven);

            // The bar width matches its four columns: 4 x 165 = 660.
            priceBar.setSize(priceBar.getChildCount() * 165, 36);
            add(priceBar);

            // 宝石商店标签栏的位置与间距
            gemList.setTabOrigin(185, 16);
            gemList.setTabSpacing(10);
            // mainPage and every tab page share position 17,130 and size PAGE_W x PAGE_H, so
            // switching pages keeps the goods in the same area.
            mainPage.setPosition(17, 130);
            mainPage.setSize(PAGE_W, PAGE_H);
            mainPage.initPages();
            add(mainPage);

            add(descriptionPanel);

            contentPane.setPosition(400, 438);
            add(contentPane);

            footerText.setText("");
            footerText.color = 0x00009900;
            footerText.setPosition((width - footerText.getWidth()) / 2, 432);
            add(footerText);

            for (int i = 0; i < gemTabs.length; ++i) {
                // Tab titles come from formatNumber of 1 to 3 followed by a level suffix; tab
                // index i stands for level i + 1.
                String tabTitle = CampMatcher.formatNumber(i + 1) + "级宝石";
                gemTabs[i] = new TextButton(tabTitle);
                FlagScreen page = new FlagScreen();

                page.setPosition(17, 130);
                page.setSize(PAGE_W, PAGE_H);
                page.initPages();
                gemList.addTab(gemTabs[i], page);
            }

            add(gemList);

            // The two prop shop tab buttons carry the flag bytes 3 and 2; handleTabProducts reads
            // the second tab's payload[0] as the code it filters on.
            DataException[] sideButton = new DataException[]{
                    new DataException((String) ProtocolHandler.flagTable.get(3) + "商店", (byte) 3),
                    new DataException((String) ProtocolHandler.flagTable.get(2) + "商店", (byte) 2)};

            for (int i = 0; i < sideButton.length; ++i) {
                DataException element = sideButton[i];

                // x = (buttonWidth + 15) * i + 185, so the second button sits one button width
                // plus 15 px to the right of the first.
                element.setPosition((element.getWidth() + 15) * i + 185, 16);

                FlagScreen page = new FlagScreen();
                page.setPosition(17, 130);
                page.setSize(PAGE_W, PAGE_H);
                page.initPages();
                tabList.addTab(element, page);
            }

            add(tabList);
            this.needsInit = false;
        }

        // When the screen covers the whole display in both directions, the map is hidden; onHide
        // shows it again.
        if (EngineDispatcher.getScreenWidth() <= getWidth() && EngineDispatcher.getScreenHeight() <= getHeight()) {
            GameScreen.world.setMapShown(false);
        }

        centerOnScreen();

        // The description is cleared on every show, so text from an earlier visit is not carried
        // over.
        setDescription((String) null);

        // Every page is marked unfilled, so the first tab touch after this show requests fresh
        // goods.
        for (int i = 0; i < gemList.getChildCount(); ++i) {
            ((FlagScreen) gemList.getEntry(i).item).selected = false;
        }

        for (int i = 0; i < tabList.getChildCount(); ++i) {
            ((FlagScreen) tabList.getEntry(i).item).selected = false;
        }

        mainPage.selected = false;
    }

    private static void setGemLevel(int targetLevel) {
        // targetLevel is 1-based and comes from the selected gem tab index + 1.
        TeamPacketHandler.requestGemGoods(Entity.current().id, targetLevel);
    }

    @Override
    protected void onUpdate(int index) {
        // Refreshes the price bar from entity values keyed 3, 2, 1 and 7 and the top bar from
        // valueSlot4 to valueSlot6, which the shop replies update.
        Entity entity = Entity.current();

        stoneCountThree.setText((String) ProtocolHandler.flagTable.get(3) + ":" + entity.getValue((byte) 3));
        stoneCountTwo.setText((String) ProtocolHandler.flagTable.get(2) + ":" + entity.getValue((byte) 2));
        stoneCountOne.setText((String) ProtocolHandler.flagTable.get(1) + ":" + entity.getValue((byte) 1));
        stoneCountSeven.setText((String) ProtocolHandler.flagTable.get(7) + ":" + entity.getValue((byte) 7));
        Entity latest = Entity.current();
        countLabelOne.setText(String.valueOf(latest.valueSlot4));
        countLabelTwo.setText(String.valueOf(latest.valueSlot5));
        countLabelThree.setText(String.valueOf(latest.valueSlot6));
    }

    @Override
    public void onHide() {
        // Hiding empties the current page and every gem page.
        currentPage.removeAll();
        for (int i = 0; i < gemList.getChildCount(); ++i) {
            gemList.getEntry(i).item.removeAll();
        }

        ImageCache.getInstance();
        ImageCache.flush();
        ImageCache.getInstance();
        ImageCache.flush();
        ImageCache.getInstance();
        ImageCache.flush();
        // Shows the map again after onShow hid it.
        GameScreen.world.setMapShown(true);
    }

    public void openShop(int shopId) {
        // Each of the five known ids needs its system unlocked in TaskManager; any other id passes
        // this check and is rejected further down.
        if (shopId == 501 && !TaskManager.INSTANCE.isSystemOpen((short) 501)
                || shopId == 503 && !TaskManager.INSTANCE.isSystemOpen((short) 503)
                || shopId == 505 && !TaskManager.INSTANCE.isSystemOpen((short) 505)
                || shopId == 504 && !TaskManager.INSTANCE.isSystemOpen((short) 504)
                || shopId == 233 && !TaskManager.INSTANCE.isSystemOpen((short) 233)) {
            MessageOverlay.show("请升级或做任务开启系统！");
        } else {
            // The parent's setShown is called directly, since this class's override refuses to
            // show; isShown then checks that the window actually opened.
            super.setShown(true);
            if (isShown()) {
                int found;
                // Each branch sets the title, the visible bars, tab groups and pages, and
                // currentPage, then sends the request whose reply fills that page. shopType is
                // recorded for onHit, paintSelf and onFinish.
                if (shopId == 503) {
                    this.shopTitle = "宝石商店";
                    priceBar.setVisible(true);
                    priceBar.setPosition((width - priceBar.getWidth()) / 2, 95);
                    topBar.setVisible(false);
                    gemList.setVisible(true);
                    tabList.setVisible(false);
                    mainPage.setVisible(false);
                    footerText.setVisible(true);
                    descriptionPanel.setVisible(false);
                    // The gem shop always starts on the first tab and therefore requests level 1.
                    gemList.selectTab(0);
                    currentPage = (FlagScreen) gemList.getSelectedEntry().item;
                    setGemLevel(gemList.getSelectedIndex() + 1);
                    this.shopType = shopId;
                    found = 1;
                } else if (shopId == 505) {
                    this.shopTitle = "酒魂商店";
                    priceBar.setVisible(false);
                    // The wine soul shop shows only the top bar; its reply arrives through
                    // handleStones.
                    topBar.setVisible(true);
                    topBar.setPosition((width - topBar.getWidth()) / 2, 90);
                    gemList.setVisible(false);
                    tabList.setVisible(false);
                    mainPage.setVisible(true);
                    footerText.setVisible(false);
                    descriptionPanel.setVisible(false);
                    currentPage = mainPage;
                    TeamPacketHandler.requestWineGoods(Entity.current().id);
                    this.shopType = shopId;
                    found = 1;
                } else if (shopId == 501) {
                    this.shopTitle = "装备商店";
                    priceBar.setVisible(true);
                    priceBar.setPosition((width - priceBar.getWidth()) / 2, 95);
                    topBar.setVisible(false);
                    gemList.setVisible(false);
                    tabList.setVisible(false);
                    mainPage.setVisible(true);
                    footerText.setVisible(false);
                    descriptionPanel.setVisible(false);
                    currentPage = mainPage;
                    TeamPacketHandler.requestEquipGoods(Entity.current().id);
                    this.shopType = shopId;
                    found = 1;
                } else if (shopId == 504) {
                    this.shopTitle = "道具商店";
                    // The prop shop shows its two tabs and the description panel and starts on the
                    // first tab.
                    priceBar.setVisible(true);
                    priceBar.setPosition((width - priceBar.getWidth()) / 2, 95);
                    topBar.setVisible(false);
                    gemList.setVisible(false);
                    tabList.setVisible(true);
                    mainPage.setVisible(false);
                    footerText.setVisible(false);
                    descriptionPanel.setVisible(true);
                    tabList.selectTab(0);
                    currentPage = (FlagScreen) tabList.getSelectedEntry().item;
                    TeamPacketHandler.requestPropGoods();
                    this.shopType = shopId;
                    found = 1;
                } else if (shopId == 233) {
                    this.shopTitle = "神秘商店";
                    // The mystery shop shows both bars, with the price bar at y 80 above the top
                    // bar at y 102.
                    priceBar.setVisible(true);
                    priceBar.setPosition((width - priceBar.getWidth()) / 2, 80);
                    topBar.setVisible(true);
                    topBar.setPosition((width - topBar.getWidth()) / 2, 102);
                    gemList.setVisible(false);
                    tabList.setVisible(false);
                    mainPage.setVisible(true);
                    footerText.setVisible(false);
                    descriptionPanel.setVisible(false);
                    currentPage = mainPage;
                    TeamPacketHandler.requestMysteryGoods();
                    this.shopType = shopId;
                    found = 1;
                } else {
                    // An unknown id clears shopType, posts a message and closes the window again.
                    this.shopType = -1;
                    found = 0;
                }

                if (found == 0) {
                    MessageOverlay.show("找不到所指定的商店类型:" + shopId);
                    super.setShown(false);
                }
            }

        }
    }

    /**
     * A non-null value is set as content and centered within a 78 px band at the top; for example,
     * a height of 30 gives y = (78 - 30) / 2 = 24. A null value empties the panel.
     */
    private void setDescription(String value) {
        if (value != null) {
            descriptionPanel.setContent(value);
            descriptionPanel.setPosition((getWidth() - descriptionPanel.getWidth()) / 2,

                    (78 - descriptionPanel.getHeight()) / 2);
        } else {
            descriptionPanel.removeAll();
        }

    }

    /**
     * The field order per item must match the reply exactly: the state code count is read just
     * before its codes, and attribute2 comes after them. Items are returned in ShopItem's natural
     * order.
     */
    private static ShopItem[] readProducts(DataReader object) {
        int count = object.readInt();
        ShopItem[] items = new ShopItem[count];

        for (int i = 0; i < count; ++i) {
            ShopItem item = new ShopItem();
            items[i] = item;
            item.level = object.readInt();
            item.cost = object.readInt();
            item.name = object.readString();
            item.type = object.readByte();
            item.basePrice = object.readLong();
            item.price = object.readLong();
            item.rank = object.readByte();
            item.attribute1 = object.readInt();
            // The state code count is read as a byte and used as the array length.
            item.stateCodes = new byte[object.readByte()];

            for (int j = 0; j < item.stateCodes.length; ++j) {
                item.stateCodes[j] = object.readByte();
            }

            item.attribute2 = object.readInt();
        }

        Arrays.sort(items);
        return items;
    }

    public static void onPreload() {
    }

    public static void resetShop() {
        // Requests the mystery shop goods again; onTeamSettingResult calls this after a mystery
        // purchase.
        TeamPacketHandler.requestMysteryGoods();
    }

    public static void onRelease() {
    }

    // The names TeamPacketHandler calls for the shop replies 8801-8811
    public void onTeamOpened() {
        onPreload();
    }

    public void onTeamClosed() {
        onRelease();
    }

    /** 8803: gem shop goods. */
    public void onJoinResult(DataReader object) {
        handleProducts(object);
    }

    /** 8804: wine-soul shop goods with the three counters. */
    public void onKickResult(DataReader object) {
        handleStones(object);
    }

    /** 8805: result of buying a shop item. */
    public void onTeamUpdateResult(DataReader object) {
        handleBuyResult(object);
    }

    /** 8806: equipment shop goods, grouped by priority. */
    public void onLeaveResult(DataReader object) {
        handleGroupedProducts(object);
    }

    /** 8807: mystery shop goods, daily counts and refresh time. */
    public void onTeamDetail(DataReader object) {
        handleShopData(object);
    }

    /** 8808: a new refresh time. */
    public void onTeamChanged(DataReader object) {
        handleRefresh(object);
    }

    /** 8809: prop shop goods for its two tabs. */
    public void onTeamList(DataReader object) {
        handleTabProducts(object);
    }

    /** 8810: mystery goods bought; the goods are asked for again. */
    public void onTeamSettingResult() {
        resetShop();
    }

    /** 8811: the shop's description lines. */
    public void onTeamMessage(DataReader object) {
        handleShopText(object);
    }

    /** Opens the shop on one of its tabs: 233, 501, 503, 504 or 505. */
    public void openTab(int shopId) {
        openShop(shopId);
    }

    /**
     * The full product list fills the first tab. The second tab gets only the items whose state
     * codes contain its payload code; with code 2, items with codes {3, 2} are kept and items with
     * {3} are not.
     */
    public void handleTabProducts(DataReader object) {
        if (object.readBoolean()) {
            ShopItem[] products = readProducts(object);
            FlagScreen page = (FlagScreen) this.tabList.getEntry(0).item;
            setPanelDirect(page, products);
            DataException tab = (DataException) this.tabList.getEntry(1).widget;
            byte code = tab.payload[0];
            ArrayList filtered = new ArrayList();

            for (int i = 0; i < products.length; ++i) {
                ShopItem item = products[i];

                if (CampMatcher.containsCode(item.stateCodes, code)) {
                    filtered.add(item);
                }
            }

            ShopItem[] matching = new ShopItem[filtered.size()];
            filtered.toArray(matching);
            setPanelDirect((FlagScreen) this.tabList.getEntry(1).item, matching);
            // After both pages are filled, the first tab is selected.
            this.tabList.setSelectedIndex(0);
        } else {
            MessageOverlay.show(object.readString());
        }
    }

}
