/*
 * Panel that shows a level, an experience bar and counters from server state, and lets the player
 * request shakes. onShow asks for the state. onInit copies the reply into a ShakeState, adds the
 * widgets once and lays them out from the background image's size. The shake and gift buttons
 * confirm a cost and send an action byte. onGiftResult updates the counters and experience, then
 * starts the shake animation. onUpdate advances that animation and, when it ends, returns to idle
 * and shows the result text. onInit, onSettle and onGiftResult each end by hiding the waiting tip
 * that the requests show.
 */
package com.solnonia.screen;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageBox;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.ui.BaseScreen;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

public final class ShakeMoneyScreen extends BaseScreen {
    /**
     * Set by the first successful onInit so that later replies do not add the widgets a second
     * time.
     */
    private boolean initialized;
    private com.cyvolia.kvm.engine.sprite2.SpritePlayer animation;
    /**
     * True once a settlement notice has arrived. From then on the confirm button reopens
     * state.notice without sending a request.
     */
    private boolean waitingResult;
    /**
     * True from a successful onGiftResult until onUpdate sees the shake animation finish; new
     * shake and gift prompts are blocked meanwhile.
     */
    private boolean shaking;
    private ShakeState state;
    private TextLabel2 confirmButton;
    private TextLabel2 shakeButton;
    private TextLabel2 giftButton;
    private ProgressBar panel;
    private Dialog popup;
    private ConfirmDialog effects;
    private com.solnonia.throttle.UpdateThrottle tasks;
    /** Size of the background image 2319, which is the panel's size. */
    private final int panelWidth;
    private final int panelHeight;

    public ShakeMoneyScreen() {
        super();
        final SpriteImage background = com.cyvolia.kvm.engine.cache.ImageCache.get(2319);
        if (background != null) {
            this.setSize(background.getImageWidth(), background.getImageHeight());
        }
        // Without the image both sizes are 0, so every layout and text position derived from them
        // collapses toward the panel's origin.
        this.panelWidth = background != null ? background.getImageWidth() : 0;
        this.panelHeight = background != null ? background.getImageHeight() : 0;
        this.centerOnScreen();
        this.state = new ShakeState((byte) 0);
        (this.confirmButton = new TextLabel2()).setFrameIds(2919, 2919);
        this.shakeButton = new TextLabel2("\u72c2\u6b22\u6447\u94b1");
        this.giftButton = new TextLabel2("礼券摇钱");
        this.shakeButton.setFrameIds(2824, 4904);
        this.giftButton.setFrameIds(2824, 4904);
        (this.panel = new ProgressBar()).setFrameId(1930);
        this.popup = new Dialog();
        this.effects = new ConfirmDialog();
        this.tasks = new com.solnonia.throttle.UpdateThrottle();
    }

    /**
     * Writes one action byte into packet 7712 and shows the waiting tip. GiftListener and
     * ShakeListener call it with 2 and 1, as does the shake button directly.
     */
    public static void sendAction(final byte action) {
        final com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(7712);
        packet.writeByte(action);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    private void resizePanel(final long current, final long maximum) {
        this.panel.setProgress(current, maximum);
    }

    private void openResultDialog() {
        MessageBox.showMessage(this.state.notice);
    }

    public final void onInit(final com.cyvolia.kvm.engine.net.Packet packet) {
        // Fields are read in a fixed order. A non-zero result carries only an error string, which
        // is shown in an overlay, and the state is left unchanged.
        if (packet.readResult() == 0) {
            this.state.idleAnimationId = packet.readInt();
            this.state.shakeAnimationId = packet.readInt();
            // A non-positive idle id falls back to the fixed default, so an animation can always
            // be built.
            if (this.state.idleAnimationId <= 0) {
                this.state.idleAnimationId = 173;
            }
            this.state.level = packet.readByte();
            this.state.silverBonus = packet.readInt();
            this.state.exp = packet.readInt();
            this.state.expMax = packet.readInt();
            this.state.frenzyCount = packet.readInt();
            this.state.couponCount = packet.readInt();
            this.state.goldCost = packet.readInt();
            this.state.couponCost = packet.readInt();
            this.state.minSilver = packet.readInt();
            this.state.maxSilver = packet.readInt();
            // The bar is updated before the first-time setup, so repeat replies refresh it too.
            this.resizePanel((long) this.state.exp, (long) this.state.expMax);
            if (!this.initialized) {
                this.add(this.confirmButton);
                this.add(this.shakeButton);
                this.add(this.giftButton);
                this.add(this.panel);
                if (this.animation == null) {
                    this.animation = new com.cyvolia.kvm.engine.sprite2.SpritePlayer(this.state.idleAnimationId);
                } else {
                    this.animation.play(this.state.idleAnimationId);
                }
                final int buttonWidth = this.shakeButton.getWidth();
                final int buttonHeight = this.shakeButton.getHeight();
                // Example with a 400-wide panel: halfWidth is 200, so the 200-wide bar spans x 100
                // to 300. The gift button is centered in the left half at (200 - w) / 2, and the
                // shake button sits 200 further right. Both buttons are 15 above the bottom.
                final int halfWidth = panelWidth / 2;
                this.panel.setSize(halfWidth, 15);
                this.panel.setPosition(halfWidth / 2, panelHeight / 2 + TextMetrics.getDefault().getLineHeight());
                this.confirmButton.setPosition(15, 30);
                this.shakeButton.setPosition((halfWidth - buttonWidth) / 2 + halfWidth, panelHeight - buttonHeight - 15);
                this.giftButton.setPosition((halfWidth - buttonWidth) / 2, panelHeight - buttonHeight - 15);
                this.initialized = true;
            }
        } else {
            MessageOverlay.show(packet.readString());
        }
        TipDialog.hideTip();
    }

    @Override
    public final void onHit(final com.cyvolia.kvm.engine.widget.Widget source, final TouchEvent event) {
        if (source == this.confirmButton) {
            // Only the first press sends request 7711; after onSettle sets waitingResult, presses
            // just reopen the stored notice.
            if (!this.waitingResult) {
                final com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(7711);
                ServerManager.sendToGame(packet);
                TipDialog.show();
            } else {
                this.openResultDialog();
            }
        } else if (source == this.shakeButton) {
            // The animation is read only while shaking, so this test works before any shake has
            // started.
            if (!this.shaking || this.animation.finished) {
                // When effects.isChecked() is true the prompt is skipped and action 2 goes out
                // directly; otherwise GiftListener sends it on confirmation.
                if (this.effects.isChecked()) {
                    sendAction((byte) 2);
                } else {
                    this.effects.show("\u6e29\u99a8\u63d0\u793a", "\u662f\u5426\u6d88\u8017" + this.state.goldCost + "\u91d1\u5e01\u968f\u673a\u6447\u94b1" + this.state.minSilver + " - " + this.state.maxSilver + "\u94f6\u5e01?", new GiftListener(this));
                }
            }
        } else if (source == this.giftButton) {
            if (!this.shaking || this.animation.finished) {
                this.popup.showThreeButtons("\u662f\u5426\u6d88\u8017" + this.state.couponCost + "\u793c\u5238\u968f\u673a\u6447\u94b1" + this.state.minSilver + " - " + this.state.maxSilver + "\u94f6\u5e01?", "\u786e\u5b9a", "\u53d6\u6d88", new ShakeListener(this));
                this.popup.showCentered();
            }
        } else if (CampMatcher.isCloseTouched(event, this, 80)) {
            this.setVisible(false);
        }
    }

    @Override
    protected final void paintSelf(final Renderer renderer, final int x, final int y, final int anchor) {
        final SpriteImage background = com.cyvolia.kvm.engine.cache.ImageCache.get(2319);
        if (background != null) {
            background.draw(renderer, x, y, anchor);
        }
        renderer.setPalette(TextMetrics.getDefault());
        KnightGameLogic.drawTextOutline(renderer, "\u91d1\u94b1\u5b9d\u732a\uff0c\u8d8a\u6447\u8d8a\u9ad8\u7ea7\uff0c\u8d8a\u6447\u8d8a\u5bcc\u6709!", x + panelWidth / 2, panelHeight / 2 + y + renderer.getPalette().getLineHeight() * 4 - 10, 1, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, "\u793c\u5238\u6b21\u6570: " + this.state.couponCount + "  \u72c2\u6b22\u6b21\u6570: " + this.state.frenzyCount, x + panelWidth / 2, panelHeight / 2 + y + this.panel.getHeight() + renderer.getPalette().getLineHeight() + 10, 1, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, "当前等级:" + (int) this.state.level, panelWidth / 2 + x - 100, panelHeight / 2 + y - 10, 0, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, "\u94f6\u5e01\u6536\u76ca:+" + this.state.silverBonus + "%", panelWidth / 2 + x + 10, panelHeight / 2 + y - 10, 0, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, "\u7ecf\u9a8c:", this.panel.getX() + x - 50, panelHeight / 2 + y + renderer.getPalette().getLineHeight() - 5, 0, 0, -1);
        renderer.setColor(16776960);
        // Outlines the bar 2 pixels outside each edge. Widget positions are relative to this
        // screen, which is why x and y are added.
        renderer.strokeRectEx(this.panel.getX() + x - 2, this.panel.getY() + y - 2, this.panel.getWidth() + 4, this.panel.getHeight() + 4, 10, 10);
        if (this.animation != null) {
            this.animation.draw(renderer, panelWidth / 2 + x, this.animation.getOriginY() + y);
        }
    }

    @Override
    public final void onShow() {
        // When the throttle says no, no request is sent and the loaded state stays on screen.
        if (this.tasks.shouldCheck()) {
            final com.cyvolia.kvm.engine.net.Message2 packet = PacketSender.newPacket(7710);
            ServerManager.sendToGame(packet);
            TipDialog.show();
        }
    }

    @Override
    protected final void onUpdate(final int elapsed) {
        super.onUpdate(elapsed);
        // No frame advances, idle frames included, while shakeAnimationId is not positive or
        // before onInit has built the animation.
        if (this.animation != null && this.state.shakeAnimationId > 0) {
            if (this.state.shakeAnimationId > 0) {
                if (this.shaking) {
                    if (this.animation.finished) {
                        this.shaking = false;
                        this.animation.play(this.state.idleAnimationId);
                        // The idle animation resumes first; the result text pops up only when the
                        // last reply carried a non-empty one.
                        if (this.state.resultMessage != null && this.state.resultMessage.length() > 0) {
                            this.popup.showTwoButtons(this.state.resultMessage, "\u786e\u5b9a");
                            this.popup.showCentered();
                        }
                    } else {
                        this.animation.nextFrame();
                    }
                } else {
                    this.animation.nextFrame();
                }
            }
        }
    }

    @Override
    public final void onHide() {
    }

    public final void onSettle(final com.cyvolia.kvm.engine.net.Packet packet) {
        // Stored before showing, because openResultDialog reads state.notice.
        this.state.notice = packet.readString();
        this.openResultDialog();
        this.waitingResult = true;
        TipDialog.hideTip();
    }

    /**
     * A successful onInit must have built the animation first, since play is called on it below
     * without a null check.
     */
    public final void onGiftResult(final com.cyvolia.kvm.engine.net.Packet packet) {
        if (packet.readResult() == 0) {
            this.state.frenzyCount = packet.readInt();
            this.state.couponCount = packet.readInt();
            this.state.exp = packet.readInt();
            // Refreshes the bar with the new exp against the old maximum; a level-up block below
            // refreshes it again with the new maximum.
            this.resizePanel((long) this.state.exp, (long) this.state.expMax);
            if (packet.readBoolean()) {
                this.state.level = packet.readByte();
                this.state.expMax = packet.readInt();
                this.state.silverBonus = packet.readInt();
                this.state.idleAnimationId = packet.readInt();
                // A level-up also replaces both animation ids, so the shake below uses the new one
                // and onUpdate returns to the new idle animation.
                this.state.shakeAnimationId = packet.readInt();
                this.resizePanel((long) this.state.exp, (long) this.state.expMax);
            }
            this.state.resultMessage = packet.readString();
            this.shaking = true;
            // Together with shaking set to true, this lets onUpdate show resultMessage once the
            // animation finishes.
            this.animation.play(this.state.shakeAnimationId);
        } else {
            MessageOverlay.show(packet.readString());
        }
        TipDialog.hideTip();
    }
}
