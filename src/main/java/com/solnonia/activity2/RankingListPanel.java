/*
 * Holds the reward list buttons and a scrolling grid of GiftDialog records for the selected
 * button. addChildListener builds or renames the buttons from a packet. allocateId shows the
 * selected button's cached records and sends a state update. removeChildListener fills those
 * records from a packet. Records are cached per button in its GiftInfo, so switching buttons
 * reuses the rows built earlier.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.solnonia.TipDialog;
import com.solnonia.activity2.gift.GiftDialog;
import com.solnonia.activity2.gift.GiftInfo;
import com.solnonia.activity2.gift.GiftSlot;
import com.solnonia.dispatch.handlers.PacketHandlerL;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class RankingListPanel extends SimpleWidget {

    /**
     * Buttons in wire order; RankingScreen and RankingItemListener map indexes 0 to 2 to states
     * 208 to 210.
     */
    PartButtonGroup items = new PartButtonGroup();
    public GiftSlot selectedItem = null;
    boolean loaded = false;
    GridListView scrollBar = null;
    private final EmptyEventListener listener = new RankingItemListener(this);

    public RankingListPanel() {
        super.setSize(773, 375);
        super.setPosition(13, 0x50);
        this.scrollBar = new GridListView();
        super.addChild(this.scrollBar);
    }

    /**
     * Called after the records change. It always passes a fixed count of 100 to layoutColumns,
     * however many records exist.
     */
    private void layoutScrollBar() {
        this.scrollBar.setOrientation(1);
        this.scrollBar.layoutColumns(100);
        this.scrollBar.setSize(this.width - 10, 0x150);
        this.scrollBar.setPosition(5, 15);
    }

    /**
     * Packet layout: a count byte, then a name string and a type byte per button. Existing buttons
     * are reused by index, and new ones get the shared listener and group. Buttons past the count
     * are left unchanged, and a negative count byte adds nothing.
     */
    public final void addChildListener(Packet ds) {
        byte count = ds.readByte();
        for (int i = 0; i < count; ++i) {
            GiftSlot btn;
            GiftInfo def;
            if (i < items.getCount()) {
                btn = (GiftSlot) items.getButton(i);
                def = btn.getInfo();
            } else {
                btn = new GiftSlot();
                btn.addEventListener(this.listener);
                def = new GiftInfo();
                btn.setInfo(def);
                btn.setGroup(items);
            }
            def.name = ds.readString();
            def.type = ds.readByte();
            btn.setText(def.name);
        }
        GameScreen.activityRankingScreen.layoutItems();
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int z) {
        ResourceManager.getInstance();
        SpriteImage bg = ResourceManager.peekSprite(2875);
        if (bg != null) {
            bg.drawFrame(g, x, y, 0);
        }
        // When the grid holds no records, a centered no-data text is shown.
        if (this.scrollBar.getChildCount() <= 0) {
            KnightGameLogic.drawTextOutline(g, "暂无数据", x + this.width / 2, y + this.height / 2, 1, 0, -1);
        }
    }

    /**
     * Rows are a long id, name, two ints and a long, ended by an id of -1, followed by the item's
     * value and message. selectedItem must be set before this runs. An empty packet only hides the
     * wait tip.
     */
    public final void removeChildListener(Packet ds) {
        if (ds.hasData()) {
            int flag = 0;
            // byte counter: the loop also ends once it wraps past 127
            byte i = 0;
            while (i >= 0) {
                GiftDialog timer;
                long targetId;
                String targetName;
                int value;
                int reward;
                long rewardValue;
                targetId = ds.readLong();
                if (targetId == -1) {
                    break;
                }
                // flag toggles on every row before use, so a record created at index 0 gets the
                // striped frame 2590 and one at index 1 the plain frame; reused records keep the
                // frames they already have.
                flag = flag == 0 ? 1 : 0;
                if (i < this.selectedItem.getInfo().records.size()) {
                    timer = (GiftDialog) this.selectedItem.getInfo().records.get(i);
                } else {
                    timer = new GiftDialog();
                    this.selectedItem.getInfo().records.add(timer);
                    this.scrollBar.addChild(timer);
                    if (flag != 0) {
                        timer.setFrames(2590, 3617);
                    } else {
                        timer.setFrames(-1, 3617);
                    }
                }
                timer.setSize(this.width - 20, 0x30);
                timer.setTargetId(targetId);
                targetName = ds.readString();
                value = ds.readInt();
                reward = ds.readInt();
                rewardValue = ds.readLong();
                // Ranks are shown 1-based, so the first row gets 1.
                timer.show(i + 1, targetName, value, reward, rewardValue);
                ++i;
            }
            GiftInfo info = this.selectedItem.getInfo();
            if (info.records.size() > (i & 0xFF)) {
                while (info.records.size() > (i & 0xFF)) {
                    info.records.remove(info.records.size() - 1);
                }
                this.scrollBar.removeAllChildren();
                for (int j = 0; j < info.records.size(); ++j) {
                    this.scrollBar.addChild((GiftDialog) info.records.get(j));
                }
            }
            this.selectedItem.getInfo().value = ds.readLong();
            this.selectedItem.getInfo().message = ds.readString();
            layoutScrollBar();
        } else {
            TipDialog.hideTip();
        }
    }

    /**
     * Rebuilds the grid from the selected item's cached records. The first visit sends a state
     * update with true and marks the item active. Later visits send one with false, and only when
     * stats reports that an update is needed.
     */
    final void allocateId() {
        GiftDialog dialog;
        this.scrollBar.removeAllChildren();
        GiftInfo info = this.selectedItem.getInfo();
        for (int i = 0; i < info.records.size(); ++i) {
            dialog = (GiftDialog) info.records.get(i);
            this.scrollBar.addChild(dialog);
        }
        layoutScrollBar();
        if (!info.active) {
            PacketHandlerL.getInstance();
            PacketHandlerL.sendStateUpdate(info.type, info.value, true);
            info.active = true;
        } else if (info.stats.needsUpdate()) {
            PacketHandlerL.getInstance();
            PacketHandlerL.sendStateUpdate(info.type, info.value, false);
        }
    }
}
