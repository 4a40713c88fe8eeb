/*
 * Shows a modal recharge notice. onShow lays out the panels once, stops world rendering when the
 * screen covers the display, centres itself and requests data until a response has loaded. handle
 * passes the response to loadRechargeData, which fills a notice, an order text and a row of item
 * slots. A tap outside closes the screen; the confirm button triggers a fixed function id and then
 * closes; an item slot requests that item's detail. onHide releases cached images and turns world
 * rendering back on.
 */
package com.solnonia.recharge;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.ItemRepository;
import com.solnonia.inventory.ItemSlot;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RechargeScreen extends BaseScreen {

    private boolean initialized;
    /**
     * Set only by a successful response; while it is false, every onShow repeats the data request.
     */
    private boolean dataLoaded;

    private GridListView headerPanel;
    private RichTextView orderLabel;
    private GridListView buttonPanel;
    private SpriteWidget confirmPanel;
    private GridListView footerPanel;
    private RichTextView noticeLabel;

    /**
     * Reads, in order, a success flag and then either a notice string, an order string, an int
     * count and per item an int id, a byte tier and an int index, or on failure a single message
     * string that is shown. Any change must match the sender field for field.
     */
    public final void loadRechargeData(DataReader reader) {
        if (reader.readBoolean()) {
            // Clears earlier slots first, so a repeated response replaces the items instead of
            // appending to them.
            this.headerPanel.removeAll();
            String notice = reader.readString();
            String orderNumber = reader.readString();
            int itemCount = reader.readInt();
            Entity entity = Entity.current();
            // All slots of one response share this group.
            PartButtonGroup ranking = new PartButtonGroup();
            // A count of zero or below adds no slots, but the notice and order texts are still
            // set.
            for (int i = 0; i < itemCount; i++) {
                int itemId = reader.readInt();
                ItemRepository repository = entity.inventory;
                RankedPlayer item = ItemRepository.createItem(itemId);
                item.tier = reader.readByte();
                item.index = reader.readInt();
                ItemSlot slot = new ItemSlot(item);
                slot.setGroup(ranking);
                slot.setDisplayMode((byte) 2);
                this.headerPanel.add(slot);
            }
            this.noticeLabel.setRichText(notice);
            this.orderLabel.setText(orderNumber);
            this.dataLoaded = true;
        }
        else {
            MessageOverlay.show(reader.readString());
        }
    }

    /** 8406: the notice and the items of the recharge screen. */
    public final void handle(DataReader reader) {
        loadRechargeData(reader);
    }

    public RechargeScreen() {
        super();
        this.headerPanel = new GridListView();
        this.orderLabel = new RichTextView();
        this.buttonPanel = new GridListView();
        this.confirmPanel = new SpriteWidget();
        this.footerPanel = new GridListView();
        this.noticeLabel = new RichTextView();
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        // Taps outside the screen close it before any source is checked.
        if (CampMatcher.isTouchOutside(event, this, 100)) {
            setShown(false);
        }
        else if (this.confirmPanel == source) {
            ActionDispatcher.triggerFunction((short) 174);
            setShown(false);
        }
        else if ((source instanceof ItemSlot)) {
            ItemSlot slot = (ItemSlot) source;
            RankedPlayer item = slot.getItem();
            // Requests the detail with the current entity's id and the item's wins field.
            ItemGridPanel.cellTemplate.requestItemDetail(Entity.current().id, false,
                    item.wins, 0L);
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int param) {
        SpriteImage sprite = ImageCache.get(3391);
        sprite.draw(renderer, x, y, 0);
    }

    @Override
    public final void onShow() {
        // Layout runs on the first show only; later shows just re-centre and, if needed, fetch
        // again.
        if (!this.initialized) {
            SpriteImage sprite = ImageCache.get(3391);
            // The screen takes the size of its background sprite, which paintSelf draws at the
            // origin.
            setSize(sprite.getWidth(), sprite.getHeight());
            this.buttonPanel.add(this.orderLabel);
            this.buttonPanel.setPosition(165, 170);
            this.buttonPanel.setSize(319, 77);
            this.buttonPanel.setScrollMode(1);
            this.buttonPanel.setAlign(1);
            add(this.buttonPanel);
            this.headerPanel.setPosition(178, 260);
            this.headerPanel.setSize(291, 80);
            this.headerPanel.setGridLayout(1, Integer.MAX_VALUE, 5, 0);
            add(this.headerPanel);
            this.confirmPanel.setImages(2166, 5063, SpriteWidget.STYLE_DUAL);
            this.confirmPanel.setPosition(430, 75);
            add(this.confirmPanel);
            this.footerPanel.setPosition(130, 130);
            this.footerPanel.setSize(395, 40);
            this.footerPanel.setScrollMode(0);
            this.footerPanel.setAlign(1);
            this.footerPanel.add(this.noticeLabel);
            add(this.footerPanel);
            this.initialized = true;
        }
        // Both dimensions must be covered. For a screen that fills the display, the world behind
        // stops rendering until onHide turns it back on.
        if (EngineDispatcher.getScreenWidth() <= getWidth()
                && EngineDispatcher.getScreenHeight() <= getHeight()) {
            GameScreen.world.setRendering(false);
        }
        centerOnScreen();
        // The request is repeated on each show until a successful response sets dataLoaded.
        if (!this.dataLoaded) {
            LoadingManager loader = LoadingManager.instance;
            LoadingManager.requestRechargeData();
        }
    }

    @Override
    public final void onHide() {
        // Undoes onShow: cached images are released and world rendering is turned back on, even if
        // onShow never turned it off.
        ImageCache.releaseAll();
        GameScreen.world.setRendering(true);
    }
}
