/*
 * Provides the payment-options dialog. onShow lays it out once, centres it and requests pay
 * options. The response goes to loadGiftList, which rebuilds the list from fixed AmountCell rows
 * and ends it with the one shared AmountInputScreen. Tapping a row's button reports that row's
 * amount to the channel SDK as "selectMoney", and tapping the header closes the dialog. setShown
 * always resets the typed amount to 100, while showTip sets it from a tip index. onHide empties
 * the list.
 */
package com.solnonia.recharge;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class VipGiftScreen extends WidgetNode {

    private boolean initialized;

    private SpriteWidget header;
    private TextLabel titleLabel;
    private GridListView listView;
    /**
     * One input row kept for the dialog's whole life and re-added at the end of every list load.
     */
    private final AmountInputScreen amountScreen;

    public VipGiftScreen() {
        super();
        this.header = new SpriteWidget();
        this.titleLabel = new TextLabel();
        this.listView = new GridListView();
        this.amountScreen = new AmountInputScreen();
    }

    /**
     * Reads a title string, an int count and then a long amount and a suffix string per row; the
     * order must match the sender.
     */
    public final void loadGiftList(DataReader reader) {
        String title = reader.readString();
        this.titleLabel.setText(title);
        this.titleLabel
                .setPosition((this.width - this.titleLabel.getWidth())
                        / 2, 18);
        // Clears old rows before rebuilding; the shared input row is removed too and added back
        // last.
        this.listView.removeAll();
        int itemCount = reader.readInt();
        for (int i = 0; i < itemCount; i++) {
            AmountCell cell = new AmountCell();
            cell.amount = reader.readLong();
            cell.suffix = reader.readString();
            this.listView.add(cell);
        }
        this.listView.add(this.amountScreen);
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        if (this.header == source) {
            setShown(false);
        }
        else {
            // The buttons are children of the rows, so the row is found through the tapped
            // widget's parent.
            Widget parent = source.getParent();
            if ((parent instanceof AmountCell)) {
                AmountCell cell = (AmountCell) parent;
                if (cell.amountPanel == source) {
                    ChannelSdkHandler dispatcher = ChannelSdkHandler.instance;
                    // Reports the row's fixed amount, boxed as a Long, under the key
                    // "selectMoney".
                    ChannelSdkHandler.reportToSdk("selectMoney",
                            Long.valueOf(cell.amount));
                }
            }
            else if ((parent instanceof AmountInputScreen)) {
                AmountInputScreen input = (AmountInputScreen) parent;
                if (input.panel == source) {
                    ChannelSdkHandler dispatcher = ChannelSdkHandler.instance;
                    // Reports the input row's current clamped amount, i.e. what setAmount last
                    // stored.
                    ChannelSdkHandler.reportToSdk("selectMoney",
                            Long.valueOf(input.amount));
                }
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int param) {
        SpriteImage backgroundSprite = ImageCache.get(1852);
        backgroundSprite.drawStretched(renderer, x, y, this.width,
                this.height);
        renderer.setColor(0xFFE014);
        // Draws a border inset 11 pixels on every side, so the width and height shrink by 22.
        renderer.strokeRectEx(x + 11, y + 11, this.width - 22,
                this.height - 22, 30, 30);
    }

    @Override
    public final void setShown(boolean visible) {
        // Runs on both show and hide, so the typed amount is 100 whenever the dialog opens this
        // way.
        this.amountScreen.setAmount(100L);
        super.setShown(visible);
    }

    @Override
    public final void onShow() {
        if (!this.initialized) {
            setSize(657, 388);
            this.header.setImage(4744, SpriteWidget.STYLE_SINGLE);
            // Places the header sprite at the top-right corner.
            this.header.setPosition((this.width - this.header.getWidth()), 0);
            add(this.header);
            this.listView.setPosition(30, 55);
            this.listView.setSize(this.width - 60,
                    this.height - this.listView.getY() - 20);
            this.listView.setScrollMode(1);
            this.listView.setGridLayout(Integer.MAX_VALUE, 1, 0, 15);
            add(this.listView);
            this.titleLabel.color = 0xBE08;
            add(this.titleLabel);
            this.initialized = true;
        }
        centerOnScreen();
        LoadingManager.requestPayOptions();
    }

    @Override
    public final void onHide() {
        // The rows are rebuilt by the next loadGiftList, so hiding empties the list.
        this.listView.removeAll();
        ImageCache.releaseAll();
    }

    public final void showTip(int tipIndex) {
        // Calls super.setShown directly, because this class's setShown would reset the amount to
        // 100 right after it is set here.
        this.amountScreen.setAmount(CampMatcher
                .toAmount(tipIndex));
        super.setShown(true);
    }
}
