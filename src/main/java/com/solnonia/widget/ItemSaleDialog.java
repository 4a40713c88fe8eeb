/*
 * Item detail popup with an optional sell step. open stores the item's owner, count and serial,
 * checks the player's inventory for selling, and sends a request through ItemListPacketHandler.
 * layoutItems builds the content from a list of strings: the first entry is the title and item
 * name, and the rest become wrapped rows in a scrolling list, along with a price button, an
 * optional sell or upgrade button and a touchable item icon. onHit handles those children. The
 * sell confirmation runs ConfirmHandler, which records lastRequestId for removeSoldItem.
 */
package com.solnonia.widget;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

public class ItemSaleDialog extends BaseScreen {

    EventListener iconSource;
    protected String titleText = "\u6807\u9898";
    protected HighlightFrame titleLabel = null;
    protected boolean initialized = false;
    /**
     * One HighlightFrame per entry of the last list given to layoutItems. Index 0 serves as the
     * title and later indices are list rows.
     */
    public ArrayList rows = new ArrayList();
    private GridListView listView = null;
    /**
     * Always present after a layout. A hit on it closes the popup (see onHit), and it carries the
     * priceSource action.
     */
    TextLabel2 priceLabel = null;
    TextLabel2 actionButton;
    IconPanel itemIcon = new IconPanel();
    private Dialog dialog = new Dialog();
    private boolean canSell;
    /**
     * Item identity shared with ConfirmHandler, which reads hasItem, count and itemSerial to build
     * the sale packet.
     */
    boolean hasItem;
    long itemSerial;
    int count;
    private long ownerId;
    private String priceText;
    private EventListener priceSource;
    private boolean canUpgrade;
    /**
     * Set from flag 0x10 of the item's rankLevel in open. While it is set, onHit ignores the price
     * button for items with more than one star.
     */
    private boolean boundFlag;
    private String itemName;
    private boolean forSale;
    private EventListener saleSource;
    /**
     * Receives the next list that layoutItems gets, and is then cleared.
     */
    private Exchanger pendingList;
    /**
     * Serial of the item last sent for sale; -1 means nothing is waiting. removeSoldItem consumes
     * it.
     */
    long lastRequestId;

    public ItemSaleDialog(EventListener soundEngine) {
        this.iconSource = null;
        this.iconSource = soundEngine;
        soundEngine = this.iconSource;
    }

    /**
     * Keeps the title centred whenever the size changes. Example: width 300 and a 120-wide title
     * place it at x 90, y 7.
     */
    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        if (this.titleLabel != null) {
            int frameX = (width - this.titleLabel.getContentWidth()) / 2;
            this.titleLabel.setPosition(frameX, 7);
        }
    }

    /**
     * Stores the item identity and marks hasItem, without a request or a re-layout, unlike open.
     */
    final void setItem(long senderId, int count, long serial) {
        this.ownerId = senderId;
        this.hasItem = true;
        this.count = count;
        this.itemSerial = serial;
    }

    /**
     * Other screens' names for the open methods: the detail popup of one item, with an optional
     * button label and action, and optionally without the sale flow.
     */
    public final void openItem(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void requestItemDetail(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void show(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void showDetail(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void showItem(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void showItemInfo(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void showItemTip(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void showTip(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void use(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    public final void show(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, EventListener action) {
        this.open(ownerId, hasItem, count, itemSerial, buttonLabel, action);
    }

    public final void showTip(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, EventListener action) {
        this.open(ownerId, hasItem, count, itemSerial, buttonLabel, action);
    }

    public final void showTip(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, boolean useSaleFlow, EventListener action) {
        this.open(ownerId, hasItem, count, itemSerial, buttonLabel, useSaleFlow, action);
    }

    /** The item handler's name for {@link #layoutItems(ArrayList)}. */
    public final void applyItems(ArrayList items) {
        this.layoutItems(items);
    }

    /** The chat item link's name for {@link #open(long, boolean, int, long)}. */
    public final void useItem(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial);
    }

    /**
     * Uses the default button label and the sale flow, but passes no action. The inventory check
     * in the seven-argument open needs a non-null action, so it is skipped here.
     */
    public final void open(long ownerId, boolean hasItem, int count, long itemSerial) {
        this.open(ownerId, hasItem, count, itemSerial, "\u786e\u5b9a", true, null);
    }

    public final void open(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, EventListener buttonSoundSource) {
        this.open(ownerId, hasItem, count, itemSerial, buttonLabel, true, buttonSoundSource);
    }

    public final void open(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, boolean useSaleFlow, EventListener buttonSoundSource) {
        this.ownerId = ownerId;
        this.hasItem = hasItem;
        this.count = count;
        this.itemSerial = itemSerial;
        // Width is fixed at 300. The current height is kept until layoutItems resizes the dialog.
        this.setSize(300, this.height);
        this.priceSource = buttonSoundSource;
        this.priceText = buttonLabel;
        Entity ent = Entity.current();
        // Selling is looked up only for the player's own item, with an action and the sale flow
        // on. In every other case canSell and boundFlag keep their earlier values until reset
        // clears them.
        if (useSaleFlow && this.ownerId == ent.id && this.priceSource != null && this.hasItem) {
            RankedPlayer item = ent.inventory.findItem(this.itemSerial);
            if (item != null) {
                this.boundFlag = CampMatcher.hasFlag(item.rankLevel, (byte)0x10);
                this.canSell = item.locked;
            }
        }
        // The request is sent in every case, whatever the checks above decided.
        ItemListPacketHandler.instance.submitTrade(ownerId, hasItem, count, itemSerial);
    }

    @Override
    public final void onHit(Widget comp, TouchEvent event) {
        // Price button: for a bound item with more than one star the hit is ignored and the popup
        // stays open; otherwise the popup closes.
        if (comp == this.priceLabel) {
            if (this.boundFlag) {
                Entity ent = Entity.current();
                RankedPlayer item = ent.inventory.findItem(this.itemSerial);
                if (item != null && item.stars > 1) {
                    return;
                }
            }
            this.setVisible(false);
            return;
        }
        // Item icon: inserts a chat link built from the stored item data. It then locks the icon
        // so its pressed layer stays drawn, stops further touches and hides the popup. The next
        // layoutItems unlocks the icon again.
        if (this.itemIcon == comp) {
            GameScreen.chatScreen.insertItemLink(this.itemName, this.ownerId, this.hasItem, this.count, this.itemSerial);
            MessageOverlay.show("\u9053\u5177\u4fe1\u606f\u5df2\u63d2\u5165\u804a\u5929\u7a97\u53e3\uff01");
            this.itemIcon.setLocked(true);
            this.itemIcon.setTouchable(false);
            this.setVisible(false);
            return;
        }
        if (this.actionButton == comp) {
            // Sell takes priority over upgrade. The first button of the confirmation leads
            // ConfirmHandler to send the sale.
            if (this.canSell) {
                Dialog dialog = this.dialog;
                dialog.setTitle("\u786e\u5b9a\u51fa\u552e");
                dialog.showThreeButtons("\u4f60\u786e\u5b9e\u8981\u51fa\u552e\u8be5\u9053\u5177\u5417\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", new ConfirmHandler(this));
                return;
            }
            if (this.canUpgrade) {
                this.setVisible(false);
                return;
            }
        }
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int anchor) {
        // The background sprite is drawn over the whole dialog, then a second image sits in the
        // top-right corner, 2 pixels in from the top and right edges.
        ImageCache.getInstance();
        SpriteImage sx = ImageCache.getSprite(0xb48);
        sx.drawFrameBasic(g, x, y, this.width, this.height);
        sx = ImageCache.getImage(0xd8b);
        sx.drawFrame(g, x + this.width - sx.getImageWidth() - 2, y + 2, 0);
    }

    /**
     * Takes effect at the next layoutItems, which copies these values onto the price button.
     */
    final void setPrice(String label, EventListener soundSource) {
        this.priceSource = soundSource;
        this.priceText = label;
    }

    /**
     * items needs at least one entry, and its first entry must be a String, because index 0 is
     * read as both the title and the item name.
     */
    public final void layoutItems(ArrayList items) {
        int width = this.getWidth();
        // Price text, action and position are saved first because the children are removed and
        // rebuilt below. The position is restored at the end.
        String savedPriceText = this.priceText;
        EventListener savedPriceSource = this.priceSource;
        int savedX = this.posX;
        int savedY = this.posY;
        // A waiting pendingList receives this list once and is then dropped.
        if (this.pendingList != null) {
            this.pendingList.exchange(items);
            this.pendingList = null;
        }
        if (this.listView == null) {
            this.listView = new GridListView();
        }
        // Old price actions are cleared first so that re-adding the saved one below does not
        // attach it twice.
        if (this.priceLabel != null) {
            this.priceLabel.clearActions();
        }
        this.removeAllChildren();
        this.listView.removeAllChildren();
        if (this.priceLabel == null) {
            this.priceLabel = new TextLabel2();
            this.priceLabel.setFrameIds(0xe78, 0x85e);
            int w = ImageCache.loadImage(3704, true).getImageWidth();
            int h = ImageCache.loadImage(3704, true).getImageHeight();
            this.priceLabel.setSize(w, h);
        }
        if (savedPriceText != null && savedPriceText.length() > 0) {
            this.priceLabel.setText(savedPriceText);
        }
        // rows is grown or shrunk to exactly items.size(). New rows after index 0 get enableIcon,
        // and existing rows are reused as they are.
        int size = items.size();
        if (this.rows.size() != size) {
            if (this.rows.size() < size) {
                int idx = this.rows.size();
                while (idx < size) {
                    HighlightFrame item = new HighlightFrame();
                    if (idx != 0) {
                        item.enableIcon();
                    }
                    this.rows.add(item);
                    ++idx;
                }
            } else if (this.rows.size() > size) {
                int idx = this.rows.size();
                while (--idx >= size) {
                    this.rows.remove(idx);
                }
            }
        }
        this.initialized = true;
        // Row 0 doubles as the title label. It is shown only when the header text is non-empty,
        // and is wrapped to at least 200 pixels.
        HighlightFrame header = (HighlightFrame)this.rows.get(0);
        String headerText = (String)items.get(0);
        this.titleText = headerText;
        if (this.titleLabel != null) {
            this.removeChild(this.titleLabel);
        }
        if (headerText != null && headerText.length() > 0) {
            this.titleLabel = header;
            if (this.titleLabel != null) {
                this.titleLabel.setWrappedText(TextMetrics.getDefault(), this.titleText, this.getWidth() < 200 ? 200 : this.getWidth());
                this.titleLabel.enableIcon();
                this.addChild(this.titleLabel);
            }
        }
        this.itemName = (String)items.get(0);
        // Rows from index 1 are stacked top to bottom. Each is wrapped to width - 20 and placed at
        // the running total of the heights above it.
        int rowY = 0;
        int idx = 1;
        while (idx < this.rows.size()) {
            HighlightFrame row = (HighlightFrame)this.rows.get(idx);
            row.setSize(0, 0);
            row.setWrappedText(TextMetrics.getDefault(), (String)items.get(idx), width - 20);
            row.setPosition(0, rowY);
            rowY += row.getHeight();
            this.listView.addChild(row);
            ++idx;
        }
        this.listView.setScrollMode(1);
        this.listView.setScrollBar(100, 1, 0, 10);
        this.addChild(this.listView);
        // Short content sizes the dialog to its rows plus 115 pixels. Content that reaches half
        // the screen height or more caps the height at 460, and the list scrolls. Example: rows
        // 120 high on a 640-high screen give a height of 235.
        if (rowY < EngineDispatcher.getScreenHeight() / 2) {
            this.setSize(width, rowY + 35 + 80);
        } else {
            this.setSize(width, 460);
        }
        // The list fills the space between its top at y 45 and the price button. Example: a height
        // of 235 with a 40-high price button leaves 235 - 40 - 60 = 135.
        this.listView.setSize(width - 20, this.getHeight() - this.priceLabel.getHeight() - 35 - 25);
        this.listView.setPosition(10, 45);
        if (this.actionButton == null) {
            this.actionButton = new TextLabel2();
        }
        // With a sell or upgrade button, that button sits near the right and the price button
        // moves to x 30. Otherwise the price button is centred; for example, (300 - 100) / 2 = 100
        // for a 100-wide button.
        boolean actionVisible = this.canSell || this.canUpgrade;
        this.actionButton.setActive(actionVisible);
        if (this.canSell) {
            this.actionButton.setText("\u51fa\u552e");
        } else if (this.canUpgrade) {
            this.actionButton.setText("\u5347\u7ea7");
        }
        if (actionVisible) {
            this.actionButton.setPosition(this.getWidth() - this.priceLabel.getWidth() - 30, this.getHeight() - this.priceLabel.getHeight() - 10);
            this.addChild(this.actionButton);
            this.priceLabel.setPosition(30, this.getHeight() - this.actionButton.getHeight() - 10);
        } else {
            this.priceLabel.setPosition((this.getWidth() - this.priceLabel.getWidth()) / 2, this.getHeight() - this.priceLabel.getHeight() - 10);
        }
        this.addChild(this.priceLabel);
        if (savedPriceSource != null) {
            this.priceLabel.addAction(savedPriceSource);
        }
        // The item icon is reset on each layout: frames 0 and 1 of one sprite, unlocked and
        // touchable again. The explicit 60x40 replaces the size that setIcons computed.
        this.itemIcon.setIcons(0x1312, 0, 0x1312, 1);
        this.itemIcon.setSize(60, 40);
        this.itemIcon.setPosition(-5, 0);
        this.itemIcon.setLocked(false);
        this.itemIcon.setTouchable(true);
        this.addChild(this.itemIcon);
        // Sale mode runs after the normal setup above and replaces the action button's label and
        // action. It applies only when a saleSource is set.
        if (this.forSale && this.actionButton != null && this.saleSource != null) {
            this.actionButton.setText("\u5356\u51fa");
            this.actionButton.clearActions();
            this.actionButton.addAction(this.saleSource);
        }
        this.setPosition(savedX, savedY);
        super.setVisible(true);
        this.bringToFront();
        this.setVisible(true);
    }

    public final void setSaleMode(boolean forSale, EventListener src) {
        this.forSale = forSale;
        this.saleSource = src;
    }

    /**
     * Requests the background sprite that paintSelf draws and ignores the result.
     */
    public final void preload() {
        ImageCache.getInstance();
        ImageCache.getSprite(0xb48);
    }

    public final void setCanSell(boolean val) {
        this.canSell = val;
    }

    /**
     * Clears the item, the sale state and the rows, so the next layoutItems builds every row anew.
     * It then releases all cached images through ImageCache.releaseAll.
     */
    public void reset() {
        this.boundFlag = false;
        this.canSell = false;
        this.canUpgrade = false;
        this.itemName = null;
        this.ownerId = 0L;
        this.hasItem = false;
        this.count = 0;
        this.itemSerial = 0L;
        this.rows.clear();
        this.pendingList = null;
        ImageCache.getInstance();
        ImageCache.releaseAll();
    }

    public final void clearActionButton() {
        if (this.actionButton != null) {
            this.actionButton.clearActions();
        }
    }

    /**
     * -1 means nothing is pending. Setting it back to -1 after the removal makes a repeat call do
     * nothing.
     */
    public final void removeSoldItem() {
        if (-1L != this.lastRequestId) {
            Entity ent = Entity.current();
            ent.inventory.removeItem(this.lastRequestId);
            this.lastRequestId = -1L;
        }
    }

    /** Marks the slot in use or not; see the result slots in MessagePanel. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Hides the detail popup of this item. */
    public final void hideDetails() {
        this.setVisible(false);
    }

    public final void showItemInfo(long ownerId, boolean hasItem, int count, long itemSerial, String buttonLabel, EventListener action) {
        this.open(ownerId, hasItem, count, itemSerial, buttonLabel, action);
    }

    /*
     * After a sale from the popup: the action button loses its action, selling is switched off
     * and the sale mode with its listener is dropped.
     */
    public final void clearSelection() {
        // Removes the action button's actions through clearActionButton, if the button exists.
        this.clearActionButton();
    }

    /**
     * Only sets canSell, which the next layout and the next action-button hit read.
     */
    public final void setMultiSelect(boolean val) {
        this.setCanSell(val);
    }

    /**
     * Same as setSaleMode.
     */
    public final void setSelectedItem(boolean forSale, EventListener src) {
        this.setSaleMode(forSale, src);
    }
}
