/*
 * Runs a status panel that the Tween2 slider moves between y = 113 minus its height and y = 49.
 * reset builds its widgets once from ImageCache panel 6; onTick moves it and refreshes its labels
 * and bonus rows from the current Entity; paint clips and draws it along with a level and progress
 * bar. Tapping the portrait calls toggleSlider; tapping the border while at y 49 or lower on
 * screen triggers function 601, and confirmBuy asks through a ConfirmDialog whose confirm sends a
 * ping when CampMatcher.canAfford allows it. A StatsRecord holds the last shown numbers so labels
 * change only when values do.
 */
package com.solnonia.activity;

import com.solnonia.ActionDispatcher;
import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.network.PacketSender;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextLabel3;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.Tween2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.text.Colors;

public final class UpgradePanel extends FeatureButton implements ConfirmCallback {
    /**
     * Its y moves between 113 minus the panel height and 49, the same numbers as bottomY and topY.
     */
    private final Tween2 slider;
    /**
     * Last values written to the labels; onTick compares against it to skip unchanged text.
     */
    private StatsRecord stats;
    private PartContainer panel = null;
    private TextLabel goldLabel = null;
    private TextLabel couponLabel = null;
    private TextLabel countLabel = null;
    private TextLabel pointLabel = null;
    private ImageView dialogSprite = null;
    private SpriteWidget portrait = null;
    private SpriteWidget border = null;
    private AnimatedWidget progressBar;
    final int topY = 49;
    final int bottomY = 113;

    /**
     * statusRow holds the gold and coupon rate rows; container holds the buy and refresh rows and
     * is placed by relayout.
     */
    private ItemRow statusRow = new ItemRow();
    private SpriteWidget goldRow = new SpriteWidget();
    private SpriteWidget couponRow = new SpriteWidget();
    private SpriteWidget buyRow = new SpriteWidget();
    private SpriteWidget refreshRow = new SpriteWidget();
    private ItemRow container = new ItemRow();
    private ConfirmDialog confirmDialog;
    private ProgressBar infoBar;

    private void setBuyState(boolean visible, int buyNumber) {
        buyRow.setVisible(visible);
        if (visible) {
            // 2000 selects the buy row and 3000 clears it; any other nonzero mode keeps the
            // previous selection.
            if (buyNumber == 2000) {
                buyRow.setSelected(true);
            } else if (buyNumber == 3000) {
                buyRow.setSelected(false);
            }
        }
        relayout();
    }

    private void setRefreshState(boolean show) {
        refreshRow.setVisible(show);
        relayout();
    }

    private void placeSlider() {
        // With a 300 px panel this passes the y pair -187 and 49; the x pair stays 0.
        slider.start(true, 0, 0, (-this.panel.getHeight()) + 113, 49);
    }

    // Places the second row below the first one, or over it when the first row shows nothing.
    private void relayout() {
        // OR-ing visibility over all children finds whether any rate row shows.
        boolean hasVisibleChild = false;
        for (int i = 0; i < statusRow.getChildCount(); i++) {
            hasVisibleChild |= statusRow.getChild(i).isVisible();
        }
        if (hasVisibleChild) {
            container.setPosition(statusRow.getX(), statusRow.getY() + statusRow.getHeight());
        } else {
            container.setPosition(statusRow.getX(), statusRow.getY());
        }
    }

    public final void toggleSlider() {
        // Closes when the slider is at or below y 0 or still short of its target; only a settled
        // slider at negative y reopens through placeSlider.
        if (slider.getY() >= 0 || !slider.isAtTarget()) {
            // dialogSprite shows frame 3686 when closing and 1893 when opening, the frame reset
            // also sets.
            dialogSprite.setFrame(3686);
            slider.start(false, 0, 0, 49, (-this.panel.getHeight()) + 113);
            return;
        }
        dialogSprite.setFrame(1893);
        placeSlider();
    }

    @Override
    public final void onChildDispatch(FeatureButton child, TouchEvent event) {
        // Inclusive hit test on the portrait rectangle offset by the child position; reset sizes
        // the portrait to 80x80.
        if (event.x >= child.getPosX() + portrait.getX() && event.x <= child.getPosX() + portrait.getX() + portrait.getWidth() && event.y >= child.getPosY() + portrait.getY() && event.y <= child.getPosY() + portrait.getY() + portrait.getHeight()) {
            toggleSlider();
        }
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        Entity current = Entity.current();
        // CampMatcher.canAfford decides from current.width; when it returns false a message is
        // shown and nothing is sent.
        if (CampMatcher.canAfford((long) current.width)) {
            PacketSender.sendPing();
        } else {
            MessageOverlay.show("亲，攒点金币或礼券再来兑换吧！");
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onDeny() {
    }

    @Override
    public final void onInteract(FeatureButton child, TouchEvent event) {
        // Border taps count only when posY is at least 49, the open end of the slide.
        if (super.posY >= 49) {
            if (event.x >= child.getPosX() + border.getX() && event.x <= child.getPosX() + border.getX() + border.getWidth() && event.y >= child.getPosY() + border.getY() && event.y <= child.getPosY() + border.getY() + border.getHeight()) {
                ActionDispatcher.triggerFunction((short) 601);
            }
        }
    }

    @Override
    public final void onTick(int timeElapsed) {
        if (this.visible) {
            if (this.slider != null) {
                // The panel position is copied from the tween each tick, so a setPosition made
                // elsewhere is overridden.
                this.slider.stepToward(4, 2);
                setPosition(this.slider.getX(), this.slider.getY());
            }
            if (this.panel != null) {
                Entity current = Entity.current();
                if (current != null) {
                    boolean showCouponRate = current.couponBonusRate != 0;
                    short couponRate = current.couponBonusRate;
                    this.couponRow.setVisible(showCouponRate);
                    if (showCouponRate) {
                        // Integer division by 10: a rate of 150 shows 15%, and so does 155.
                        this.couponRow.setText((couponRate / 10) + "%");
                    }
                    // relayout runs after each visibility change so the container follows the rate
                    // rows on the same tick.
                    relayout();
                    boolean showGoldRate = current.goldBonusRate != 0;
                    short goldRate = current.goldBonusRate;
                    this.goldRow.setVisible(showGoldRate);
                    if (showGoldRate) {
                        this.goldRow.setText((goldRate / 10) + "%");
                    }
                    relayout();
                    // Any nonzero bonusMode shows the buy row.
                    setBuyState(current.bonusMode != 0, current.bonusMode);
                    setRefreshState(current.showRefresh);
                    if (progressBar != null) {
                        progressBar.tick(timeElapsed);
                        // The progress bar shows only while maxHitPoints is zero or less and buys
                        // remain.
                        progressBar.setVisible(current.maxHitPoints <= 0 && current.remainingBuys > 0);
                    }
                    long beforeGold = stats.getGold();
                    long gold2 = current.valueSlot3;
                    // Labels are rewritten only when the value differs from the cached one; gold
                    // goes through TextUtil.formatNumber, the others as plain decimals.
                    if (gold2 != beforeGold) {
                        this.goldLabel.setText(TextUtil.formatNumber(gold2));
                        this.stats.setGold(gold2);
                    }
                    long beforeCoupons = this.stats.getCoupons();
                    long coupons = current.valueSlot2;
                    if (coupons != beforeCoupons) {
                        this.couponLabel.setText("" + coupons);
                        this.stats.setCoupons(coupons);
                    }
                    long beforeCurrent = stats.getCurrent();
                    long limit = stats.getLimit();
                    int current2 = current.maxHitPoints;
                    int limit2 = current.staminaMax;
                    // Either part changing rewrites the label, e.g. 12 and 50 give 12/50.
                    if (current2 != beforeCurrent || limit2 != limit) {
                        this.countLabel.setText(current.maxHitPoints + "/" + current.staminaMax);
                        this.stats.setCurrent(current2);
                        stats.setLimit(limit2);
                    }
                    long beforePoints = stats.getPoints();
                    long points = current.valueSlot7;
                    if (points != beforePoints) {
                        this.pointLabel.setText("" + points);
                        this.stats.setPoints(points);
                    }
                }
            }
        }
    }

    @Override
    public final void paint(Renderer gc, int timeElapsed) {
        if (this.panel != null) {
            // The clip starts at y 49, so any part of the panel drawn above that line is not
            // shown.
            gc.clipRect(0, 49, this.panel.getWidth(), this.panel.getHeight());
            this.panel.draw(gc, this.posX - 1, this.posY, 0);
            gc.clear();
        }
        Entity currentEntity = Entity.current();
        if (currentEntity != null) {
            infoBar.setProgress((long) currentEntity.alpha, (long) currentEntity.hitPoints);
            infoBar.paint(gc, timeElapsed);
            Entity current = Entity.current();
            gc.setPalette(TextMetrics.forSize(12));
            KnightGameLogic.drawTextOutline(gc, "Lv " + current.posX, infoBar.getX() + 5, infoBar.getY() - 2, 0, 0, 0xffffff);
            String rate;
            // With hitPoints at 0 or below a fixed text is shown; otherwise e.g. alpha 30 and
            // hitPoints 120 give "90 ( 25% )".
            if (current.hitPoints <= 0) {
                rate = "0 (100%)";
            } else {
                // The long cast before multiplying by 100 keeps large alpha values from
                // overflowing int.
                rate = (current.hitPoints - current.alpha) + " ( " + ((current.hitPoints == 0 ? 100L : (((long) current.alpha) * 100) / ((long) current.hitPoints)) + "% )");
            }
            // Right-aligned: the text's measured width at size 12 plus 5 px is taken off the bar's
            // right edge.
            KnightGameLogic.drawTextOutline(gc, rate, ((infoBar.getX() + infoBar.getWidth()) - TextMetrics.forSize(12).measureString(rate)) - 5, infoBar.getY() - 2, 0, 0, 0xffffff);
            // Restores the default palette after the size-12 text.
            gc.setPalette(TextMetrics.getDefault());
        }
    }

    @Override
    public final void reset() {
        // Widgets are built once; later calls only reset the loaded panel, then both paths size to
        // 200 wide and restart the slider.
        if (panel == null) {
            ImageCache.init();
            panel = ImageCache.loadPanel(6);
            portrait = (SpriteWidget) panel.findChild(2);
            portrait.setSize(80, 80);
            border = (SpriteWidget) panel.findChild(3);
            border.setSize(80, 80);
            goldLabel = (TextLabel) panel.findChild(5);
            goldLabel.setText("0");
            couponLabel = (TextLabel) panel.findChild(7);
            couponLabel.setText("0");
            countLabel = (TextLabel) panel.findChild(6);
            countLabel.setText("0");
            pointLabel = (TextLabel) panel.findChild(8);
            pointLabel.setText("0");
            dialogSprite = (ImageView) panel.findChild(9);
            dialogSprite.setFrame(1893);
            progressBar = (AnimatedWidget) panel.findChild(10);

            goldRow.setImage(2890, SpriteWidget.STYLE_SINGLE);
            goldRow.setVisible(false);
            TextLabel3 nu = new TextLabel3("");
            // The label sits just right of the icon because its x is taken before the row is
            // widened to 85.
            goldRow.attach(nu, 6);
            nu.setPosition(goldRow.getWidth(), 0);
            goldRow.setSize(85, goldRow.getHeight());
            statusRow.addChild(goldRow);

            couponRow.setImage(2897, SpriteWidget.STYLE_SINGLE);
            couponRow.setVisible(false);
            TextLabel3 nu2 = new TextLabel3("");
            couponRow.attach(nu2, 6);
            nu2.setPosition(couponRow.getWidth(), 0);
            couponRow.setSize(85, couponRow.getHeight());
            statusRow.addChild(couponRow);
            CampMatcher.pack(statusRow);
            statusRow.setPosition(30, 75);
            panel.addChild(statusRow);

            buyRow.setImages(4402, 2363, SpriteWidget.STYLE_DOUBLE);
            buyRow.setVisible(false);
            container.addChild(buyRow);

            refreshRow.setImage(4479, SpriteWidget.STYLE_SINGLE);
            refreshRow.setVisible(false);
            container.addChild(refreshRow);
            CampMatcher.pack(container);
            // Initial place directly under statusRow, matching relayout's case where a rate row
            // shows.
            container.setPosition(statusRow.getX(), statusRow.getY() + statusRow.getHeight());
            panel.addChild(container);
        } else {
            this.panel.reset();
        }
        setSize(200, this.panel.getHeight());
        placeSlider();
    }

    public final void confirmBuy() {
        Entity currentEntity = Entity.current();
        // With no buys left the dialog is skipped and the ping is sent straight away.
        if (currentEntity.remainingBuys <= 0) {
            PacketSender.sendPing();
            return;
        }
        // Tier and cost fill the first two spans with the cost highlighted, then the remaining buy
        // count follows in white after a line break.
        String message = HtmlTags.span("本次购买体力值是" + (int) currentEntity.tier + "，需要")
                + HtmlTags.span((int) currentEntity.width + "礼券或金币", Colors.HIGHLIGHT) + "<br>"
                + HtmlTags.span("剩余购买次数是" + (int) currentEntity.remainingBuys + "次，是否继续？", "ffffff");
        confirmDialog.show("购买", message, this);
    }

    public UpgradePanel() {
        super((short) 173);
        confirmDialog = new ConfirmDialog(false);
        infoBar = new ProgressBar();
        stats = new StatsRecord();
        slider = new Tween2();
        // infoBar is a 187x14 bar at (-2, 33) without its own label; paint draws the level and
        // percentage text at its edges instead.
        infoBar.showLabel = false;
        infoBar.setFrameId(3549);
        infoBar.setSize(187, 14);
        infoBar.setPosition(-2, 33);
    }

    /**
     * Feature 173: opens or closes the status panel.
     */
    public final void refresh() {
        toggleSlider();
    }

    /**
     * Feature 601: the buy-stamina prompt.
     */
    public final void open() {
        confirmBuy();
    }
}
