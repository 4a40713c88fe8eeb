/*
 * Runs a daily draw panel with three spinning slots, four draw buttons and a claim button that a
 * timer gates, all driven by server replies. onShow builds the layout once, resets the slots and
 * sends a state request. loadState and loadReward then fill the button flags, the stored counts
 * and the claim state from the reply. A draw reply goes through applyConsumption, which sets each
 * slot's target and starts the spins. paintSelf polls the slots and, once all have stopped,
 * reports the gains and lets onHit accept close and draw presses again through the allSlotsDone
 * flag.
 */
package com.solnonia.bonus;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.config.Callback;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class BonusPanel extends WidgetNode implements Callback {
    private final PartButton closeButton = new PartButton();
    /**
     * One slot per drawn value. applyConsumption writes targets into slots 0 to 2 in order, and
     * paintSelf reads them back in the same order to build the gain message.
     */
    private BonusSlot[] slots = new BonusSlot[3];
    private static final int[] slotIds = new int[]{5357, 2677, 2238};
    /**
     * Frame table shared by all three slots: BonusSlot cycles through the first eight entries
     * while spinning and shows the last entry, 3, when idle.
     */
    private static final int[] frameOrder = new int[]{0, 1, 2, 0, 1, 2, 0, 1, 3};
    /**
     * False while a spin runs. onHit ignores close and draw presses until paintSelf finds every
     * slot idle and sets this back to true.
     */
    private boolean allSlotsDone;
    /**
     * True until the first onShow has built the layout. It is cleared there, so later shows only
     * reposition and reset.
     */
    private boolean initialized;
    private TipLabel claimButton;
    private TextLabel valueLabel1;
    private TextLabel valueLabel2;
    private TextLabel valueLabel3;
    public final CountdownTimer counter;
    private boolean slot2Active;
    private boolean slot3Active;
    private boolean slot4Active;
    /**
     * Claim state read by loadReward. -1 hides the claim button, onLoadResult sets 0 after a
     * successful claim, and 1 allows a claim once counter has finished.
     */
    private byte state;
    /**
     * Elements are created only in the first onShow, so loadState and onHit need the panel to have
     * been shown before they index this array.
     */
    private IconPanel[] rewardButtons;

    /**
     * Builds the labels at 0 and the three slots with their sprite ids and the shared frameOrder.
     * Nothing is added or positioned until the first onShow.
     */
    public BonusPanel() {
        this.initialized = true;
        this.rewardButtons = new IconPanel[4];
        this.claimButton = new TipLabel("领取酒魂", true);
        this.valueLabel1 = new TextLabel(String.valueOf(0));
        this.valueLabel2 = new TextLabel(String.valueOf(0));
        this.valueLabel3 = new TextLabel(String.valueOf(0));
        this.counter = new CountdownTimer(false, true);

        for(int index = 0; index < this.slots.length; ++index) {
            this.slots[index] = new BonusSlot(slotIds[index], frameOrder);
        }

    }

    /**
     * Copies the current Entity's three stored counts into the header labels. loadState changes
     * the counts, and they are re-read after every finished spin and every claim reply.
     */
    private void refreshStats() {
        Entity entity = Entity.current();
        this.valueLabel1.setText(String.valueOf(entity.valueSlot4));
        this.valueLabel2.setText(String.valueOf(entity.valueSlot5));
        this.valueLabel3.setText(String.valueOf(entity.valueSlot6));
    }

    /**
     * Draw reply. On success it reads three slot targets, a byte count and that many (byte id,
     * long count) pairs, in that order. On failure it reads only an error string, which is shown.
     */
    private void applyConsumption(Packet packet) {
        if (packet.readBoolean()) {
            long firstValue = packet.readLong();
            long secondValue = packet.readLong();
            long thirdValue = packet.readLong();
            int itemCount = packet.readByte();
            ConsumedItem[] items = new ConsumedItem[itemCount];

            for(int index = 0; index < itemCount; ++index) {
                // ConsumedItem ignores the byte argument; both fields are set right after.
                ConsumedItem item = new ConsumedItem((byte)0);
                items[index] = item;
                item.itemId = packet.readByte();
                item.count = packet.readLong();
            }

            // With zero pairs no cost message appears, but the slots still get their targets and
            // spin.
            if (items.length > 0) {
                StringBuilder message = new StringBuilder(32);
                HtmlTags.append(message, "消耗了");
                ConsumedItem[] consumed = items;

                for(int index = 0; index < consumed.length; ++index) {
                    ConsumedItem item = consumed[index];
                    // Each pair adds its name from flagTable, a colon, the count and a space, e.g.
                    // count 20 adds the name followed by ":20 ".
                    message.append((String)ProtocolHandler.flagTable.get(item.itemId)).append(':').append(item.count).append(' ');
                }

                MessageOverlay.show(message.toString());
            }

            // The longs are cast to int, which keeps only their low 32 bits.
            this.slots[0].setValue((int)firstValue);
            this.slots[1].setValue((int)secondValue);
            this.slots[2].setValue((int)thirdValue);

            for(int index = 0; index < this.slots.length; ++index) {
                this.slots[index].start();
            }

            // Cleared after the spins start, so paintSelf waits for these spins before reporting.
            this.allSlotsDone = false;
        } else {
            MessageOverlay.show(packet.readString());
        }

    }

    /**
     * Panel state reply. After the success flag come three flags for buttons 1 to 3, three counts
     * stored into the Entity, and then the claim fields that loadReward reads. Reads must stay in
     * this order.
     */
    public final void loadState(Packet packet) {
        if (packet.readBoolean()) {
            this.slot2Active = packet.readBoolean();
            this.slot3Active = packet.readBoolean();
            this.slot4Active = packet.readBoolean();
            Entity entity = Entity.current();
            entity.valueSlot4 = packet.readLong();
            entity.valueSlot5 = packet.readLong();
            entity.valueSlot6 = packet.readLong();
            this.loadReward(packet);
            this.refreshStats();
            // Button 0 always gets overlay frame 4 plus icons. Each other button k gets frame k +
            // 4 with icons when its flag is set, and otherwise frame k, as laid out by onShow.
            this.rewardButtons[0].setOverlay(3370, 4, 5282, 0);
            this.rewardButtons[0].setIcons(5282, 1, -1, -1);
            if (this.slot2Active) {
                this.rewardButtons[1].setOverlay(3370, 5, 5282, 0);
                this.rewardButtons[1].setIcons(5282, 1, -1, -1);
            } else {
                this.rewardButtons[1].setOverlay(3370, 1, 5282, 0);
            }

            if (this.slot3Active) {
                this.rewardButtons[2].setOverlay(3370, 6, 5282, 0);
                this.rewardButtons[2].setIcons(5282, 1, -1, -1);
            } else {
                this.rewardButtons[2].setOverlay(3370, 2, 5282, 0);
            }

            if (this.slot4Active) {
                this.rewardButtons[3].setOverlay(3370, 7, 5282, 0);
                this.rewardButtons[3].setIcons(5282, 1, -1, -1);
            } else {
                this.rewardButtons[3].setOverlay(3370, 3, 5282, 0);
            }
        } else {
            MessageOverlay.show(packet.readString());
        }

    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        // The claim button is handled even during a spin; the other buttons respond only when no
        // spin runs.
        if (this.claimButton == source) {
            this.claimButton.setShowFrame(false);
            if (this.state == 0) {
                MessageOverlay.show("今天的奖励已经领完，请明日再来光临吧 →_→");
            } else if (this.state == 1 && this.counter.isFinished()) {
                LoadingManager loader = LoadingManager.INSTANCE;
                LoadingManager.requestClaim();
            } else {
                MessageOverlay.show("耐心等待过冷却时间过后操作！");
            }
        } else if (this.allSlotsDone) {
            // Buttons 0 to 3 send requests 6, 5, 4 and 3 in that reverse order, each carrying the
            // current Entity id.
            if (this.closeButton.equals(source)) {
                this.setShown(false);
            } else if (this.rewardButtons[0] == source) {
                ProtocolHandler handler = ProtocolHandler.INSTANCE;
                ProtocolHandler.sendRequest6(Entity.current().id);
            } else if (this.rewardButtons[1] == source) {
                ProtocolHandler handler = ProtocolHandler.INSTANCE;
                ProtocolHandler.sendRequest5(Entity.current().id);
            } else if (this.rewardButtons[2] == source) {
                ProtocolHandler handler = ProtocolHandler.INSTANCE;
                ProtocolHandler.sendRequest4(Entity.current().id);
            } else if (this.rewardButtons[3] == source) {
                ProtocolHandler handler = ProtocolHandler.INSTANCE;
                ProtocolHandler.sendRequest3(Entity.current().id);
            }
        }

    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int tick) {
        super.paintSelf(renderer, x, y, tick);
        // peek may return null, in which case the background is skipped; onShow is where the image
        // is loaded.
        ImageCache.getInstance();
        SpriteImage sprite = ImageCache.peek(4791);
        if (sprite != null) {
            sprite.drawFrame(renderer, x, y, 0);
        }

        // Spin-end detection ANDs isIdle over all slots. Because allSlotsDone is set on success,
        // the report runs once per spin.
        if (!this.allSlotsDone) {
            boolean allIdle = true;

            for(int i = 0; i < this.slots.length; ++i) {
                allIdle &= this.slots[i].isIdle();
            }

            if (allIdle) {
                this.allSlotsDone = true;
                int slot0val = this.slots[0].getValue();
                int slot1val = this.slots[1].getValue();
                int slot2val = this.slots[2].getValue();
                // Only positive values are listed, each colored, with a <br> before the second and
                // third entries. For example, values 3, 0 and 5 give the first slot's +3, then
                // <br>, then the third slot's +5.
                if (slot0val > 0 || slot1val > 0 || slot2val > 0) {
                    StringBuilder builder = new StringBuilder(64);
                    if (slot0val > 0) {
                        HtmlTags.appendColored(builder, "蓝色酒魂 +" + slot0val, "26a7c6");
                    }

                    if (slot1val > 0) {
                        builder.append("<br>");
                        HtmlTags.appendColored(builder, "紫色酒魂 +" + slot1val, "8021b3");
                    }

                    if (slot2val > 0) {
                        builder.append("<br>");
                        HtmlTags.appendColored(builder, "金色酒魂 +" + slot2val, "f5ed0c");
                    }

                    MessageOverlay.show(builder.toString());
                }

                this.refreshStats();
            }
        }

        renderer.setPalette(TextMetrics.getDefault());
        // Three currency lines are drawn at x offsets 68, 218 and 368 along y + 422. Names come
        // from flagTable keys 1, 3 and 2, and values from the current room's matching slots.
        KnightGameLogic.drawTextOutline(renderer, (String)ProtocolHandler.flagTable.get(1) + ":" + TextUtil.formatNumber(GameSession.currentRoom.valueSlot1), x + 68, y + 422, 0, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, (String)ProtocolHandler.flagTable.get(3) + ":" + TextUtil.formatNumber(GameSession.currentRoom.valueSlot3), x + 68 + 150, y + 422, 0, 0, -1);
        KnightGameLogic.drawTextOutline(renderer, (String)ProtocolHandler.flagTable.get(2) + ":" + TextUtil.formatNumber(GameSession.currentRoom.valueSlot2), x + 68 + 300, y + 422, 0, 0, -1);
        // The remaining time is drawn only while a claimable countdown still runs.
        if (this.state == 1 && !this.counter.isFinished()) {
            KnightGameLogic.drawTextOutline(renderer, this.counter.toString(), x + 68 + 485, y + 422, 0, 0, -1);
        }

    }

    @Override
    public final void onShow() {
        // One-time layout. The background size must be set first so the close button can be placed
        // at the top-right corner.
        if (this.initialized) {
            ImageCache.getInstance();
            SpriteImage background = ImageCache.load(4791);
            this.setSize(background.getImageWidth(), background.getImageHeight());
            this.closeButton.setSize(80, 80);
            this.closeButton.setPosition(this.getWidth() - this.closeButton.getWidth(), 0);
            this.add(this.closeButton);
            this.add(this.valueLabel1);
            this.add(this.valueLabel2);
            this.add(this.valueLabel3);
            this.valueLabel1.setPosition(270, 42);
            this.valueLabel1.color = (Integer)ProtocolHandler.intTable.get(1);
            this.valueLabel2.setPosition(395, 42);
            this.valueLabel2.color = (Integer)ProtocolHandler.intTable.get(2);
            this.valueLabel3.setPosition(520, 42);
            this.valueLabel3.color = (Integer)ProtocolHandler.intTable.get(3);
            this.claimButton.setSize(85, this.claimButton.getHeight());
            this.claimButton.setPosition(628, 417);
            this.add(this.claimButton);

            // Reward buttons are created and slots are added to the panel only here.
            for(int i = 0; i < this.rewardButtons.length; ++i) {
                this.rewardButtons[i] = new IconPanel();
                this.add(this.rewardButtons[i]);
            }

            for(int j = 0; j < this.slots.length; ++j) {
                BonusSlot slot = this.slots[j];
                // Slots sit 140 apart from x 210 at y 118. configure(j + 1) gives each slot a
                // final step one higher than the slot before, so later slots need more escalation
                // before they can stop.
                slot.setPosition(210 + j * 140, 118);
                slot.configure(j + 1);
                slot.clearReversed();
                this.add(slot);
            }

            this.initialized = false;
        }

        // When the panel covers the whole screen, the world behind it is not drawn; onHide turns
        // drawing back on.
        if (EngineDispatcher.getScreenWidth() <= this.getWidth() && EngineDispatcher.getScreenHeight() <= this.getHeight()) {
            GameScreen.world.setDrawEnabled(false);
        }

        this.centerOnScreen();

        for(int k = 0; k < this.rewardButtons.length; ++k) {
            IconPanel btn = this.rewardButtons[k];
            btn.setIcons(5282, 2, 5282, 2);
            btn.setOverlay(3370, k, 3370, k);
            // x = (width + 25) * k + 50, so a 100-wide button gives 50, 175, 300 and 425.
            btn.setPosition((btn.getWidth() + 25) * k + 50, 257);
        }

        // Every show starts with each slot idle at value 0.
        for(int l = 0; l < this.slots.length; ++l) {
            BonusSlot slot = this.slots[l];
            slot.setValue(0);
            slot.reset();
        }

        // The claim button stays hidden until loadReward reads a state other than -1.
        this.claimButton.setVisible(false);
        // No spin is running yet, so close and draw presses work right away.
        this.allSlotsDone = true;
        ProtocolHandler handler = ProtocolHandler.INSTANCE;
        ProtocolHandler.sendRequest7(Entity.current().id);
    }

    /**
     * Reads a byte state and then a long countdown. The counter restarts only for a positive
     * countdown, so 0 leaves the current timer unchanged.
     */
    public final void loadReward(Packet packet) {
        this.state = packet.readByte();
        long countdown = packet.readLong();
        if (countdown > 0L) {
            this.counter.start(countdown, this);
        }

        // State 1 with a running timer shows the button with its text unchanged, and onFinish adds
        // the bubble when the timer ends. Any value other than -1, 0 or 1 just shows the button.
        if (this.state == -1) {
            this.claimButton.setVisible(false);
        } else {
            this.claimButton.setVisible(true);
            if (this.state == 0) {
                this.claimButton.setText("已领取");
                this.claimButton.setShowFrame(false);
            } else if (this.state == 1 && this.counter.isFinished()) {
                this.claimButton.setText("领取酒魂");
                this.claimButton.setBubble(1, "点击领取酒魂");
            }
        }

    }

    @Override
    public final void setVisible(boolean visible) {
        // Only showing is gated on task 509 being unlocked; hiding always goes through.
        if (visible && !TaskManager.INSTANCE.isUnlocked((short)509)) {
            MessageOverlay.show("请升级或做任务开启系统！");
        } else {
            super.setVisible(visible);
        }

    }

    @Override
    public final void onFinish() {
        // CountdownTimer callback, registered by every counter.start in this class. Only state 1
        // gets the bubble.
        if (this.state == 1) {
            this.claimButton.setBubble(1, "点击领取酒魂");
        }

    }

    public final void onConsumeC(Packet packet) {
        this.applyConsumption(packet);
    }

    @Override
    public final void onHide() {
        // Six paired getInstance and release calls, then world drawing is restored in case onShow
        // turned it off.
        ImageCache.getInstance();
        ImageCache.release();
        ImageCache.getInstance();
        ImageCache.release();
        ImageCache.getInstance();
        ImageCache.release();
        ImageCache.getInstance();
        ImageCache.release();
        ImageCache.getInstance();
        ImageCache.release();
        ImageCache.getInstance();
        ImageCache.release();
        GameScreen.world.setDrawEnabled(true);
    }

    public final void onConsumeD(Packet packet) {
        this.applyConsumption(packet);
    }

    public final void onConsumeE(Packet packet) {
        this.applyConsumption(packet);
    }

    public final void onConsumeF(Packet packet) {
        this.applyConsumption(packet);
    }

    public final void refreshStatus() {
        boolean unlocked = TaskManager.INSTANCE.isUnlocked((short)509);
        if (unlocked && this.state == 1) {
            CountdownTimer timer = this.counter;
            if (timer.isFinished()) {
                GameScreen.world.tipPanel.setEntry(3, true, "可领取酒魂", '\uff00');
            } else {
                GameScreen.world.tipPanel.setEntry(3, true, "领取酒魂：" + timer, -1);
            }
        } else {
            GameScreen.world.tipPanel.setEntry(3, false, (String)null, -1);
        }
    }

    /**
     * Claim reply: a success flag, then a message string. After that comes a boolean and a long
     * when the message is empty, or only a long when it is not.
     */
    public final void onLoadResult(Packet packet) {
        if (packet.readBoolean()) {
            String msg = packet.readString();
            if (msg.length() == 0) {
                boolean alreadyClaimed = packet.readBoolean();
                long countdownMs = packet.readLong();
                // A false flag sets state 0 and the claimed text, ending claims for this state.
                if (!alreadyClaimed) {
                    this.state = 0;
                    this.claimButton.setText("已领取");
                    this.claimButton.setShowFrame(false);
                }

                // The counter restarts here even when the countdown is 0, unlike in loadReward.
                this.counter.start(countdownMs, this);
            } else {
                long countdownMs = packet.readLong();
                this.counter.start(countdownMs, this);
                MessageOverlay.show(msg);
            }

            // Counts are re-read from the Entity on both success branches.
            this.refreshStats();
        } else {
            MessageOverlay.show(packet.readString());
        }

    }

    public final void onStateUpdate(Packet packet) {
        this.loadReward(packet);
    }

    /*
     * Replies routed here by id: 8704 the panel state, 8705 to 8708 the four draws, 8651 the claim,
     * 8652 and the 8053 login block the claim state.
     */

    public final void handle8704(Packet packet) {
        this.loadState(packet);
    }

    public final void handle8705(Packet packet) {
        this.onConsumeC(packet);
    }

    public final void handle8706(Packet packet) {
        this.onConsumeD(packet);
    }

    public final void handle8707(Packet packet) {
        this.onConsumeE(packet);
    }

    public final void handle8708(Packet packet) {
        this.onConsumeF(packet);
    }

    public final void handleMapInfo(Packet packet) {
        this.onLoadResult(packet);
    }

    public final void handleMapUpdate(Packet packet) {
        this.onStateUpdate(packet);
    }

    public final void handle8053(Packet packet) {
        this.loadReward(packet);
    }

    /** The status line of the draw on the HUD. */
    public final void refresh() {
        // Delegates to refreshStatus, which also checks the unlock state.
        this.refreshStatus();
    }
}
