/*
 * Lays out the soul purification view: a soul card slot, two material slots, a material selector
 * with step buttons, a purify button and a scrolling text area on the right. Slot and step-button
 * clicks all go to one PurifyClickHandler that tells them apart by identity, the purify button has
 * its own PurifyButtonHandler, and a confirmed purify runs through PurifyCallback via messageBox.
 * The text and counter fields are only read in paintSelf, so assigning them, as PurifyClickHandler
 * does with resultText, is enough to change the next paint.
 */
package com.solnonia.audio;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

// -----------------------------------------------------------------------
// SoulPurifyPanel - Soul card purification interface
// Manages soul card slots, purification materials, success rate display
// and the purification counters
// -----------------------------------------------------------------------
final class SoulPurifyPanel extends Widget
{
    final SoulPanel screen;
    /**
     * Step button that raises the material quantity by one, up to the selector's level.
     */
    TextLabel2 confirmButton;
    /**
     * Step button that lowers the material quantity by one, never below 1.
     */
    TextLabel2 cancelButton;
    TextLabel2 purifyButton;
    /**
     * Holds the chosen soul card; an item id above 0 counts as selected, which PurifyButtonHandler
     * requires before purifying.
     */
    ItemCellWidget soulCardSlot;
    /**
     * Unlike the soul slot and the selector, the two material slots get no enableClick call and
     * hide their count; when hit they show an item tip only if they hold an item.
     */
    ItemCellWidget materialSlotA;
    ItemCellWidget materialSlotB;
    /**
     * The purification material: its quantity is the amount used, its level the upper bound for
     * that quantity, and an item id above 0 means one is chosen.
     */
    ItemCellWidget materialSelector;
    RichTextView lieutenantListBox;
    GridListView lieutenantSlot;
    /**
     * Success-rate line, rebuilt as price × quantity with a percent sign on each quantity step.
     */
    String resultText;
    int successPercent;
    String dailyCountText;
    /**
     * Confirmation dialog that PurifyButtonHandler opens when the screen is busy; it reports to
     * messageCallback.
     */
    ConfirmDialog messageBox;
    int remainingPoints;
    int freePoints;
    ConfirmCallback messageCallback;
    boolean locked;
    /**
     * One instance serves every slot and both step buttons, so its handler must compare the hit
     * widget against each field.
     */
    private EmptyEventListener slotClickListener;

    
    public SoulPurifyPanel(final SoulPanel screen) {
        this.confirmButton = null;
        this.cancelButton = null;
        this.purifyButton = null;
        this.soulCardSlot = null;
        this.materialSlotA = null;
        this.materialSlotB = null;
        this.materialSelector = null;
        this.lieutenantListBox = new RichTextView();
        this.resultText = "";
        this.successPercent = 0;
        this.dailyCountText = "";
        this.messageBox = new ConfirmDialog();
        this.remainingPoints = 0;
        this.freePoints = 0;
        this.messageCallback = new PurifyCallback(this);
        this.locked = false;
        this.slotClickListener = new PurifyClickHandler(this);
        this.screen = screen;
        this.setSize(548, 350);
        this.setPosition(225, 106);
        // The slot fields were set to null just above and lieutenantSlot starts null by default,
        // so in the constructor every guard holds and each widget is created once.
        if (this.confirmButton == null) {
            this.confirmButton = new TextLabel2();
            this.confirmButton.setPosition(225, 174);
            this.confirmButton.setImages(3797, 3797);
            this.confirmButton.setClickListener(this.slotClickListener);
            this.add(this.confirmButton);
        }
        if (this.cancelButton == null) {
            this.cancelButton = new TextLabel2();
            this.cancelButton.setPosition(82, 174);
            this.cancelButton.setImages(3015, 3015);
            this.cancelButton.setClickListener(this.slotClickListener);
            this.add(this.cancelButton);
        }
        // The purify button is built unconditionally and gets its own handler, so its hits never
        // reach slotClickListener.
        this.purifyButton = new TextLabel2();
        this.purifyButton.setFontSize(18);
        this.purifyButton.setUniformColorText("灵魂净化", 16777215);
        this.purifyButton.setImages(5406, 2461);
        this.purifyButton.setPosition(88, 271);
        this.add(this.purifyButton);
        this.purifyButton.setClickListener(new PurifyButtonHandler(this, screen));
        if (this.soulCardSlot == null) {
            this.soulCardSlot = new ItemCellWidget();
            this.soulCardSlot.setPosition(18, 33);
            this.soulCardSlot.useSlotStyle();
            this.soulCardSlot.setLabel("选择魂卡");
            // Only the soul card slot is made active and selectable.
            this.soulCardSlot.active = true;
            this.soulCardSlot.setSelectable(true);
            this.soulCardSlot.enableClick();
            this.soulCardSlot.setClickListener(this.slotClickListener);
            this.add(this.soulCardSlot);
        }
        if (this.materialSlotA == null) {
            this.materialSlotA = new ItemCellWidget();
            this.materialSlotA.setPosition(128, 33);
            this.materialSlotA.useSlotStyle();
            this.materialSlotA.setCountVisible(false);
            this.materialSlotA.setPlaceholderImage(4430);
            this.materialSlotA.setClickListener(this.slotClickListener);
            this.add(this.materialSlotA);
        }
        if (this.materialSlotB == null) {
            this.materialSlotB = new ItemCellWidget();
            this.materialSlotB.setPosition(280, 33);
            this.materialSlotB.useSlotStyle();
            this.materialSlotB.setCountVisible(false);
            this.materialSlotB.setPlaceholderImage(4430);
            this.materialSlotB.setClickListener(this.slotClickListener);
            this.add(this.materialSlotB);
        }
        if (this.materialSelector == null) {
            this.materialSelector = new ItemCellWidget();
            this.materialSelector.setPosition(128, 143);
            this.materialSelector.useSlotStyle();
            this.materialSelector.setLabel("净化材料");
            this.materialSelector.enableClick();
            this.materialSelector.setClickListener(this.slotClickListener);
            this.add(this.materialSelector);
        }
        if (this.lieutenantSlot == null) {
            this.lieutenantSlot = new GridListView();
            this.lieutenantSlot.setSize(144, 170);
            this.lieutenantSlot.setScrollDirection(1);
            this.lieutenantSlot.setScrollBarStyle(1);
            this.lieutenantSlot.setPosition(380, 70);
            // The rich text view is placed inside a 144×170 scrolling grid view so text longer
            // than that area can scroll.
            this.lieutenantSlot.setContent(this.lieutenantListBox);
            this.add(this.lieutenantSlot);
        }
    }
    
    @Override
    protected final void paintSelf(final Renderer renderer, final int x, final int y, final int anchor) {
        // Each image is drawn only when the cache returns it, so a missing image is skipped and
        // the rest still paint.
        final SpriteImage background;
        if ((background = ImageCache.getImage(1852)) != null) {
            // The background is drawn as a 158×226 region at offset 370, 32, behind the right-hand
            // text area.
            background.drawRegion(renderer, x + 370, y + 32, 158, 226, 40, 40);
        }
        final SpriteImage cardFrame;
        if ((cardFrame = ImageCache.getImage(2058)) != null) {
            cardFrame.drawFrame(renderer, x + 94, y + 57, anchor);
        }
        final SpriteImage arrowImage;
        if ((arrowImage = ImageCache.getImage(4146)) != null) {
            arrowImage.drawFrame(renderer, x + 195, y + 40, anchor);
        }
        final SpriteImage lineImage;
        if ((lineImage = ImageCache.getImage(3066)) != null) {
            lineImage.drawFrame(renderer, x + 94, y + 223, anchor);
            lineImage.drawFrame(renderer, x + 94, y + 245, anchor);
        }
        // Text is drawn in two passes: fixed captions in one colour, then the live values in a
        // second colour at x + 490 on the same rows.
        renderer.setColor(11571807);
        // The heading uses the size-20 metrics; the default metrics are restored before the other
        // captions so they are not drawn at that size.
        renderer.setPalette(TextMetrics.forSize(20));
        renderer.drawText("天平法则", x + 410, y + 47, 0);
        renderer.setPalette(TextMetrics.getDefault());
        renderer.drawText("当前魂卡", x + 21, y + 112, 0);
        renderer.drawText("所需魂卡", x + 131, y + 112, 0);
        renderer.drawText("变后魂卡", x + 282, y + 112, 0);
        // Each row is lifted 8 pixels, so the daily-count row lands at y + 262.
        renderer.drawText("今日净化次数:", x + 370, y + 270 - 8, 0);
        renderer.drawText("剩余净化点数:", x + 370, y + 293 - 8, 0);
        renderer.drawText("免费净化点数:", x + 370, y + 317 - 8, 0);
        renderer.setColor(1048320);
        renderer.drawText(this.dailyCountText, x + 490, y + 270 - 8, 0);
        renderer.drawText(this.remainingPoints + "", x + 490, y + 293 - 8, 0);
        renderer.drawText(this.freePoints + "", x + 490, y + 317 - 8, 0);
        // The success-rate text sits by the divider lines drawn at y + 223 and y + 245.
        renderer.drawText(this.resultText, x + 90, y + 222, 0);
    }
    
    @Override
    protected final void onUpdate(final int delta) {
    }
}
