/*
 * Runs the refresh-and-challenge panel for the chosen boss stage. applyRefreshData parses the
 * server reply into the title, the rival panel and two groups of ItemSlot rewards, then starts a
 * countdown and switches to mode 2. onUpdate writes the countdown into the challenge button every
 * frame and, when the countdown runs out, drops it and sends the type 2 action. Mode 1, set on
 * each show, offers refresh with challenge greyed; any other mode turns the refresh button into 投降
 * and enables challenge. The energy cost is read from owner.textList.selectedBoss.slotId, so a
 * boss must be selected before the cost is read.
 */
package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.afk.StaminaDialog;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.Dialog;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

/** 关卡刷新/挑战面板 */
final class RefreshScreen extends WidgetNode {

    /** 所属关卡界面 */
    final DungeonScreen owner;

    ChoiceButton refreshButton;
    ChoiceButton challengeButton;
    RivalListPanel rivalPanel;
    CountdownTimer pendingBattle;                            // 挑战倒计时
    RichTextView titleLabel;
    ArrayList slots;                                         // 奖励物品槽位列表
    int mode;                                                // 当前模式（1=刷新）
    PartButtonGroup slotGroup;                                    // 奖励槽位单选分组
    /**
     * Shows an item's name and description on tap; tryRefresh also checks whether its detail view
     * is visible to choose between refreshing at once and sending a request.
     */
    Dialog chance;

    /**
     * 建好刷新区的布局：两个按钮 + 标题 + 中央对手面板。
     */
    RefreshScreen(DungeonScreen owner) {
        this.owner = owner;
        refreshButton = new ChoiceButton(this, "刷新");
        challengeButton = new ChoiceButton(this, "挑战");
        titleLabel = new EntryListBase();
        rivalPanel = new RivalListPanel(this);
        slots = new ArrayList(8);
        slotGroup = new PartButtonGroup();
        chance = new Dialog((char) 0);
        setSize(800, 480);
        centerOnScreen();
        // 把两个按钮加入控件树并分别摆在左右半边底部
        addChild(refreshButton);
        addChild(challengeButton);
        // With width 800, each button is centred in its 400-wide half and bottom-aligned; a
        // 120-wide button would sit at x 140 on the left and x 540 on the right.
        int halfWidth = width / 2;
        refreshButton.setPosition((halfWidth - refreshButton.getWidth()) / 2,
                          height - refreshButton.getHeight());
        challengeButton.setPosition(halfWidth + (halfWidth - challengeButton.getWidth()) / 2,
                            height - challengeButton.getHeight());
    }

    /**
     * Static and instance entry points that only forward to setChallengeText, for callers that
     * hold a timer.
     */
    static void updateChallengeText(RefreshScreen screen, CountdownTimer timer) {
        screen.setChallengeText(timer);
    }

    final void updateBattle(CountdownTimer timer) {
        setChallengeText(timer);
    }

    /**
     * 收到刷新响应后填充标题、对手列表和奖励槽位。
     *
     * @param reader 服务器回传的数据流
     */
    final void applyRefreshData(DataReader reader) {
        // Old slots and rival entries are removed first, so a failure reply (first byte 1) leaves
        // the panel empty apart from the message.
        clearSlots();
        if (reader.readByte() == 1) {
            MessageOverlay.show(reader.readString());  // 失败提示
        } else {
            // ① 面板未显示时先显示
            if (!owner.controls.isShown()) {
                owner.controls.setShown(true);
            }
            // ② 标题与对手面板的标题/描述
            owner.controls.titleLabel.setWrappedText(
                HtmlTags.colorize(reader.readString(), 0xFFAA2F),
                width - 80);
            String line1 = reader.readString();
            String line2 = reader.readString();
            rivalPanel.setTitleAndDesc(line1, line2);
            // ③ 对手列表（图标 ID + 名字）
            int count = reader.readInt();
            // The rival array is replaced rather than appended to, and is sized by the count read
            // just before.
            rivalPanel.entries = new RivalEntry[count];
            for (int i = 0; i < count; i++) {
                int slotId = reader.readInt();
                String nameLine = reader.readString();
                RivalEntry entry = new RivalEntry(this, slotId, nameLine);
                rivalPanel.entries[i] = entry;
            }

            // The slot list and radio group are emptied again before the new cells join them,
            // since clearSlots leaves the group alone.
            slots.clear();
            slotGroup.clear();
            // ④ 第一组奖励，槽位从 4 开始编号
            int mainCount = reader.readInt();
            // Main rewards take positions 4, 5 and so on, extras 0, 1 and so on, which ItemSlot
            // maps to its upper and lower rows; an entry with index -1 carries its own name and
            // description in the stream.
            int slotId = 4;
            int index = 0;
            while (index < mainCount) {
                String itemName = null;
                String itemDesc = null;
                int icon = reader.readInt();
                int slotIndex = reader.readInt();   // -1 时附带名字和描述
                int qty = reader.readInt();
                if (slotIndex == -1) {
                    itemName = reader.readString();
                    itemDesc = reader.readString();
                }
                int slotIdToUse = slotId;
                slotId += 1;
                ItemSlot slot = new ItemSlot(this, icon, slotIdToUse, slotIndex, qty, itemName, itemDesc);
                slots.add(slot);
                addChild(slot);
                slot.onAttach(slotGroup);
                index += 1;
            }
            // ⑤ 第二组奖励，槽位从 0 开始编号
            int extraCount = reader.readInt();
            int slotIdExtra = 0;
            index = 0;
            while (index < extraCount) {
                String itemName = null;
                String itemDesc = null;
                int icon = reader.readInt();
                int slotIndex = reader.readInt();
                int qty = reader.readInt();
                if (slotIndex == -1) {
                    itemName = reader.readString();
                    itemDesc = reader.readString();
                }
                int slotIdToUse = slotIdExtra;
                slotIdExtra += 1;
                ItemSlot slot = new ItemSlot(this, icon, slotIdToUse, slotIndex, qty, itemName, itemDesc);
                slots.add(slot);
                addChild(slot);
                slot.onAttach(slotGroup);
                index += 1;
            }
            // ⑥ 启动挑战倒计时
            pendingBattle = new CountdownTimer(false, true);
            pendingBattle.startMillis(reader.readTime());
            setChallengeText(pendingBattle);
            owner.controls.setMode(2);
            MessageOverlay.show("刷新成功，扣除" + owner.textList.selectedBoss.slotId + "点体力！");
        }
        TipDialog.hideTip();
    }

    /**
     * 把"挑战"按钮的文本更新为带倒计时的文本；倒计时结束或没有倒计时则只显示"挑战"。
     *
     * @param timer 挑战倒计时（没有则传 null）
     */
    private void setChallengeText(CountdownTimer timer) {
        String text;
        // A null or finished timer shows plain 挑战; otherwise the timer's string form goes inside
        // the brackets.
        if (timer == null || timer.isFinished()) {
            text = "挑战";
        } else {
            text = "挑战 (" + timer + ")";
        }
        challengeButton.setText(text);
    }

    /**
     * 点击处理：关闭/刷新按钮/挑战按钮/奖励槽点击（查看物品信息）。
     *
     * @param target 点中的控件
     * @param event  触屏事件
     */
    @Override
    public final void onHit(Widget target, TouchEvent event) {
        int mapId = owner.mapId;
        // In mode 1, close only hides the panel; in any other mode it sends the same type 3 action
        // as the 投降 button.
        if (CampMatcher.isCloseTouched(event, this, 80)) {
            if (owner.controls.mode == 1) {
                setShown(false);          // 刷新模式下直接关闭面板
            } else {
                DungeonScreen.requestAction(owner, mapId, getEnergyCost(), (byte) 3);
            }
        } else if (target == challengeButton) {
            DungeonScreen.requestAction(owner, mapId, getEnergyCost(), (byte) 2);
        } else if (target == refreshButton) {
            if (owner.controls.mode == 1) {
                tryRefresh(mapId);
            } else {
                DungeonScreen.requestAction(owner, mapId, getEnergyCost(), (byte) 3);
            }
        } else if (target instanceof ItemSlot) {
            // signType -1 shows the slot's own name and description in the chance dialog; other
            // values open the item view, with signType passed as both item arguments.
            ItemSlot slot = (ItemSlot) target;
            // signType 为 -1 时弹出名字和描述，否则打开物品详情
            if (slot.signType == -1) {
                chance.showInfo(slot.title, slot.description);
            } else {
                ItemGridPanel.cellTemplate.showItem(
                    Entity.current().id,
                    false,
                    slot.signType,
                    slot.signType);
            }
        }
    }

    /**
     * 绘制：背景框、标题、刷新所需体力、当前体力、奖励标签、对手列表。
     *
     * @param renderer 渲染器
     * @param screenX  全屏偏移 X
     * @param screenY  全屏偏移 Y
     * @param z        Z 序
     */
    @Override
    protected final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        super.paintSelf(renderer, screenX, screenY, z);
        // 背景框
        SpriteImage background = ImageCache.get(5347);
        if (background != null) {
            background.drawFrame(renderer, screenX, screenY, 0);
        }
        // 标题居中顶部
        titleLabel.draw(renderer,
            (width - titleLabel.getTextWidth()) / 2 + screenX,
            screenY + 10,
            z);
        // 刷新所需体力
        if (owner.textList.selectedBoss != null) {
            // The cost line is drawn only when a boss is selected; the current value always comes
            // from Entity.current().maxHitPoints, the same figure doRefresh compares with the
            // cost.
            KnightGameLogic.drawTextOutline(renderer, "刷新所需体力 : ",
                screenX + 10, screenY + 50, 4, 0, 0xFFFFFF);
            KnightGameLogic.drawTextOutline(renderer,
                String.valueOf(owner.textList.selectedBoss.slotId),
                screenX + 130, screenY + 50, 4, 0, 0x00FF00);
        }
        // 当前体力
        KnightGameLogic.drawTextOutline(renderer, "当前体力 : ",
            screenX + 10, screenY + 90, 4, 0, 0xFFFFFF);
        KnightGameLogic.drawTextOutline(renderer,
            String.valueOf(Entity.current().maxHitPoints),
            screenX + 100, screenY + 90, 4, 0, 0x00FF00);
        // 奖励标签
        KnightGameLogic.drawTextOutline(renderer, "通关奖励 : ",
            screenX + 40, height / 2 + screenY - 20, 4, 0, 0xFFFFFF);
        KnightGameLogic.drawTextOutline(renderer, "附加奖励 : ",
            screenX + 40, height / 2 + screenY + 30, 4, 0, 0xFFFFFF);
        // 对手列表（居中偏上）
        rivalPanel.draw(renderer,
            (width - rivalPanel.getWidth()) / 2 + screenX,
            (height - rivalPanel.getHeight()) / 2 + screenY - 70,
            z);
    }

    /**
     * 打开面板时进入刷新模式。
     */
    @Override
    public final void onShow() {
        // Each time the panel opens it returns to mode 1, so challenge stays greyed until a
        // successful refresh reply sets mode 2.
        setMode(1);
    }

    /**
     * 每帧刷新挑战按钮文字；倒计时结束时自动发起一次挑战请求。
     *
     * @param dt 时间增量
     */
    @Override
    protected final void onUpdate(int dt) {
        // pendingBattle is cleared before the request, so the type 2 action fires once per
        // countdown.
        setChallengeText(pendingBattle);
        if (pendingBattle != null && pendingBattle.isFinished()) {
            pendingBattle = null;
            DungeonScreen.performAction(owner, owner.mapId, owner.controls.getEnergyCost(), (byte) 2);
        }
    }

    /**
     * 设置模式，同时切换按钮文本与可用状态。
     *
     * @param mode 1=刷新，其它为投降
     */
    final void setMode(int mode) {
        this.mode = mode;
        // The refresh button stays enabled in both modes; only the challenge button follows the
        // mode.
        String label = this.mode == 1 ? "刷新" : "投降";
        refreshButton.setText(label);
        refreshButton.setAvailable(true);
        challengeButton.setAvailable(this.mode != 1);
    }

    /**
     * 关闭面板：清空奖励槽并释放图片缓存。
     */
    @Override
    public final void onHide() {
        // Reward cells are removed on hide, so a reopened panel shows none until new data arrives.
        clearSlots();
        ImageCache.release();
    }

    /**
     * 点击刷新按钮：对话框处于显示状态时直接刷新，否则发起请求（类型 1）。
     *
     * @param mapId 关卡 ID
     */
    final void tryRefresh(int mapId) {
        // A visible detail view in chance leads straight to doRefresh; otherwise a type 1 request
        // goes out with the current cost.
        if (chance.isDetailVisible()) {
            doRefresh();
        } else {
            DungeonScreen.requestAction(owner, mapId, getEnergyCost(), (byte) 1);
        }
    }

    /**
     * 体力足够则进入刷新，否则弹体力不足提示。
     */
    final void doRefresh() {
        int cost = owner.controls.getEnergyCost();
        // Refresh goes ahead when the current value is at least the cost: with a cost of 5, a
        // value of 5 enters the stage and a value of 4 opens the stamina dialog.
        if (Entity.current().maxHitPoints >= cost) {
            DungeonScreen.enterLevel(owner, owner.mapId, cost);
        } else {
            StaminaDialog.showStaminaDialog();
        }
    }

    /**
     * 返回刷新所需的体力。
     */
    final int getEnergyCost() {
        return owner.textList.selectedBoss.slotId;
    }

    /**
     * 移除所有奖励槽位并清空对手面板。
     */
    final void clearSlots() {
        // Null entries are skipped. Afterwards the list is cleared and the rival panel's entries
        // and both labels are emptied, while the radio group is left as it is.
        for (int i = 0; i < slots.size(); i++) {
            ItemSlot slot = (ItemSlot) slots.get(i);
            if (slot != null) {
                removeChild(slot);
            }
        }
        slots.clear();
        rivalPanel.entries = null;
        rivalPanel.titleLabel.setText("");
        rivalPanel.descLabel.setText("");
    }
}
