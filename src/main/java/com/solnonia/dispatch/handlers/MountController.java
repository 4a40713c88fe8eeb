/*
 * Builds and sends the mount requests, then decodes each reply into the shared
 * GameScreen.spiritTrainScene state. Each request opens a wait tip with TipDialog.show, and
 * handlePacket picks the decoder by command number. Most decoders close that tip with
 * TipDialog.hideTip, but a 7605 reply with a negative count leaves it open. The two big decoders
 * depend on each other. applyMountList sets mountCount, which bounds the slot loop in
 * applyAttributes. applyAttributes sets mountStats.selectedCount, which decides which slots
 * applyMountList activates.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.config.TrainState;
import com.solnonia.training.TrainingSlot;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * Sends the mount requests (commands 7604 to 7608) and applies the server's replies
 * to {@link GameScreen#spiritTrainScene}.
 */
public final class MountController {

    /**
     * The private constructor below keeps this the only instance; every method in the class is
     * static.
     */
    public static final MountController INSTANCE = new MountController();

    private MountController() {
    }

    /** Send a 7604 to request the mount's attributes/state. */
    public static void requestAttributes() {
        KnightLog.log("获取坐骑属性...");
        ServerManager.sendToGame(PacketSender.newPacket(7604));
        TipDialog.show();
    }

    /** Send a 7606 to train the mount. */
    public static void trainMount(byte trainType, int crystalCount) {
        Message2 p = PacketSender.newPacket(7606);
        p.writeByte(trainType);
        // Only train type 0 carries a crystal count. For example, type 0 with count 5 sends the
        // byte 0 and then 5, while type 1 sends just the byte 1.
        if (trainType == 0) {
            p.writeValue(crystalCount);
        }
        KnightLog.log("坐骑培养类型:" + trainType);
        ServerManager.sendToGame(p);
        TipDialog.show();
    }

    /** Send a 7607 to request a mount style (skin/animation) change. */
    public static void requestStyleChange(int styleId) {
        Message2 p = PacketSender.newPacket(7607);
        p.writeInt(styleId);
        KnightLog.log("请求变换坐骑的样式id:" + styleId);
        ServerManager.sendToGame(p);
        TipDialog.show();
    }

    /** Handle a 760x packet. Returns true if the packet was handled. */
    public static boolean handlePacket(Packet packet) {
        // Each case reads the body strictly in the order the server wrote it, so adding or moving
        // a read shifts every field after it.
        switch (packet.getCommand()) {
            case 7604: { // 坐骑属性数据
                applyAttributes(packet);
                return true;
            }
            case 7605: { // 坐骑列表
                applyMountList(packet);
                return true;
            }
            case 7606: { // 坐骑培养
                // A leading 0 means success; any other status is followed only by an error string.
                if (packet.readByte() == 0) {
                    byte stageFlag = packet.readByte();
                    byte xiaoBao = packet.readByte();
                    byte daBao = packet.readByte();
                    if (xiaoBao > 0) {
                        MessageOverlay.show("出现小暴击" + xiaoBao + "次");
                    }
                    if (daBao > 0) {
                        MessageOverlay.show("出现大暴击" + daBao + "次");
                    }
                    // The difficulty byte and the int stored in silverCost are present only when
                    // stageFlag is 0; reading them otherwise would misalign the final boolean and
                    // int.
                    if (stageFlag == 0) {
                        byte newDiff = packet.readByte();
                        int view = packet.readInt();
                        GameScreen.difficulty = newDiff;
                        GameScreen.spiritTrainScene.mountStats.silverCost = view;
                        GameScreen.spiritTrainScene.mountAttrs.refreshSeats();
                    }
                    boolean levelUp = packet.readBoolean();
                    int gained = packet.readInt();
                    // On a level-up the gained experience is only announced; mountStats.exp and
                    // the progress record are left unchanged here.
                    if (levelUp) {
                        MessageOverlay.show("恭喜您的圣灵升级了,获得经验:" + gained);
                    } else {
                        // Example: with exp 100 and gained 30, exp becomes 130 and the record is
                        // set to (130, stage).
                        GameScreen.spiritTrainScene.mountStats.exp += gained;
                        GameScreen.spiritTrainScene.mountRecord
                                .setProgress((long) GameScreen.spiritTrainScene.mountStats.exp,
                                        (long) GameScreen.spiritTrainScene.mountStats.stage);
                        MessageOverlay.show("培养成功,获得经验" + gained);
                    }
                } else {
                    String error = packet.readString();
                    System.out.println("============错误消息:" + error);
                    MessageOverlay.show(error);
                }
                TipDialog.hideTip();
                return true;
            }
            case 7607: { // 变换坐骑样式
                // The success reply carries no id. The skin applied is whatever
                // mountSelect.styleId holds when the reply arrives, so that field has to stay
                // unchanged between requestStyleChange and this reply.
                if (packet.readByte() == 1) {
                    MessageOverlay.show(packet.readString());
                } else {
                    int newSkinId = GameScreen.spiritTrainScene.mountSelect.styleId;
                    KnightLog.log("新的坐骑动画id:" + newSkinId);
                    Entity.current().endFrame = newSkinId;
                    GameScreen.spiritTrainScene.missionManager.setAnimationKeepOffset(newSkinId);
                }
                TipDialog.hideTip();
                return true;
            }
            case 7608: {
                // A nonzero status carries no body, and the tip is closed anyway.
                if (packet.readByte() == 0) {
                    String title = packet.readString();
                    String info = packet.readString();
                    GameScreen.spiritTrainScene.showTip(title, info);
                }
                TipDialog.hideTip();
                return true;
            }
            // An unknown command is left unread and reported as unhandled.
            default:
                return false;
        }
    }

    /** Send a 7605 to request the mount list. */
    public static void requestMountList() {
        ServerManager.sendToGame(PacketSender.newPacket(7605));
        TipDialog.show();
    }

    private static void applyAttributes(Packet packet) {
        // A status byte of 0 means success; otherwise the body is just a message string, shown
        // below.
        boolean success = packet.readByte() == 0;
        if (success) {
            // The boolean is stored in GameScreen.exitRequested before it is tested. When it is
            // false, the tip is closed and nothing after it is read, so mountStats keeps its old
            // values.
            if (!(GameScreen.exitRequested = packet.readBoolean())) {
                TipDialog.hideTip();
                return;
            }
            TrainState ms = GameScreen.spiritTrainScene.mountStats;
            ms.id = packet.readInt();
            Entity.current().endFrame = ms.id;
            ms.exp = packet.readInt();
            // selectedCount has to be stored before refreshRoster and the slot loop, since both
            // read it.
            ms.selectedCount = packet.readByte();
            GameScreen.spiritTrainScene.refreshRoster();
            byte referSlot = GameScreen.spiritTrainScene.mountStats.selectedCount;
            // Integer division truncates toward zero, so -3 / 7 gives 0. The check below turns any
            // negative selectedCount into -1, which activates no slot; for example, 15 gives 2 and
            // activates slots 0 to 2.
            int cursor2 = referSlot / 7;
            int mainRef = referSlot < 0 ? -1 : cursor2;
            // mountCount comes from the last 7605 reply. Missing slots are appended here, but
            // surplus slots are only trimmed by applyMountList.
            for (int i = 0; i < GameScreen.spiritTrainScene.mountCount; i++) {
                TrainingSlot ps;
                if (i < GameScreen.spiritTrainScene.seatSlots.size()) {
                    ps = (TrainingSlot) GameScreen.spiritTrainScene.seatSlots.get(i);
                } else {
                    ps = new TrainingSlot();
                    GameScreen.spiritTrainScene.seatSlots.add(ps);
                }
                // Only slots whose displayed id has drifted from mountId are reset, and only those
                // are re-activated when they fall within mainRef.
                if (ps.getDisplayedId() != ps.mountId) {
                    ps.setDisplayedId(ps.mountId);
                    if (i <= mainRef) {
                        ps.activate();
                    }
                }
            }
            ms.stage = packet.readInt();
            ms.silverCost = packet.readInt();
            ms.goldPerTrain = packet.readValue();
            ms.advancedGoldPerTrain = packet.readValue();
            ms.strength = packet.readValue();
            ms.intelligence = packet.readValue();
            ms.agility = packet.readValue();
            ms.vitality = packet.readValue();
            String[] texts = new String[]{
                    "力量:" + ms.strength,
                    "智力:" + ms.intelligence,
                    "敏捷:" + ms.agility,
                    "生命:" + ms.vitality};
            // Existing labels are relaid in place and missing ones are appended, so repeated
            // replies reuse the same four labels instead of growing the list.
            for (int i = 0; i < texts.length; i++) {
                if (i < GameScreen.spiritTrainScene.statLabelsA.size()) {
                    ((TextLabel) GameScreen.spiritTrainScene.statLabelsA.get(i))
                            .layout(TextMetrics.getDefault(), texts[i], 140);
                } else {
                    TextLabel label = new TextLabel();
                    label.layout(TextMetrics.getDefault(), texts[i], 140);
                    GameScreen.spiritTrainScene.statLabelsA.add(label);
                }
            }
            ms.bonusStrength = packet.readValue();
            // A zero bonus value falls back to the base value. For example, bonusStrength 0 with
            // strength 12 displays 12.
            ms.bonusStrength = ms.bonusStrength == 0 ? ms.strength : ms.bonusStrength;
            ms.bonusIntelligence = packet.readValue();
            ms.bonusIntelligence = ms.bonusIntelligence == 0 ? ms.intelligence
                    : ms.bonusIntelligence;
            ms.bonusAgility = packet.readValue();
            ms.bonusAgility = ms.bonusAgility == 0 ? ms.agility : ms.bonusAgility;
            ms.bonusVitality = packet.readValue();
            ms.bonusVitality = ms.bonusVitality == 0 ? ms.vitality : ms.bonusVitality;
            texts = new String[]{
                    "力量:" + ms.bonusStrength,
                    "智力:" + ms.bonusIntelligence,
                    "敏捷:" + ms.bonusAgility,
                    "生命:" + ms.bonusVitality};
            for (int i = 0; i < texts.length; i++) {
                if (i < GameScreen.spiritTrainScene.statLabelsB.size()) {
                    ((TextLabel) GameScreen.spiritTrainScene.statLabelsB.get(i))
                            .layout(TextMetrics.getDefault(), texts[i], 140);
                } else {
                    TextLabel label = new TextLabel();
                    label.layout(TextMetrics.getDefault(), texts[i], 140);
                    GameScreen.spiritTrainScene.statLabelsB.add(label);
                }
            }
            // This is the same division by 7 as mainRef, but without the negative guard, so a
            // negative selectedCount from -6 to -1 gives page 0.
            GameScreen.spiritTrainScene.setSeatPage(GameScreen.spiritTrainScene.mountStats.selectedCount / 7);
            GameScreen.spiritTrainScene.layoutStats(GameScreen.spiritTrainScene.statLabelsA, 60);
            GameScreen.spiritTrainScene.layoutStats(GameScreen.spiritTrainScene.statLabelsB, 507);
            // The animation and progress are set only after every field has been read, so they use
            // this reply's id, exp and stage.
            Entity.current().endFrame = ms.id;
            GameScreen.spiritTrainScene.missionManager.setAnimationKeepOffset(ms.id);
            GameScreen.spiritTrainScene.mountRecord
                    .setProgress((long) ms.exp, (long) ms.stage);
            GameScreen.spiritTrainScene.missionManager.setShown(true);
        } else {
            MessageOverlay.show(packet.readString());
        }
        TipDialog.hideTip();
    }

    /** Send a 7608 request. */
    public static void requestSkinData() {
        Message2 p = PacketSender.newPacket(7608);
        ServerManager.sendToGame(p);
        TipDialog.show();
    }

    private static void applyMountList(Packet packet) {
        // A count below 0 skips everything below, including hiding the wait tip. In that
        // case no mount ids are read.
        GameScreen.spiritTrainScene.mountCount = packet.readByte();
        if (GameScreen.spiritTrainScene.mountCount >= 0) {
            KnightLog.log("坐骑数量:" + GameScreen.spiritTrainScene.mountCount);
            // goldLimit is the count divided by 4, rounded up, with a minimum of 1. For example, 0
            // gives 1, 8 gives 2 and 9 gives 3.
            if (GameScreen.spiritTrainScene.mountCount <= 4) {
                GameScreen.spiritTrainScene.goldLimit = 1;
            } else if (GameScreen.spiritTrainScene.mountCount % 4 > 0) {
                GameScreen.spiritTrainScene.goldLimit = GameScreen.spiritTrainScene.mountCount / 4 + 1;
            } else {
                GameScreen.spiritTrainScene.goldLimit = GameScreen.spiritTrainScene.mountCount / 4;
            }
            KnightLog.log("坐骑要分几页显示:" + GameScreen.spiritTrainScene.goldLimit);
            byte levelRef = GameScreen.spiritTrainScene.mountStats.selectedCount;
            int cursor2 = levelRef / 7;
            int mainRef = levelRef < 0 ? -1 : cursor2;
            for (int i = 0; i < GameScreen.spiritTrainScene.mountCount; i++) {
                TrainingSlot ps;
                if (i < GameScreen.spiritTrainScene.seatSlots.size()) {
                    ps = (TrainingSlot) GameScreen.spiritTrainScene.seatSlots.get(i);
                } else {
                    ps = new TrainingSlot();
                    GameScreen.spiritTrainScene.seatSlots.add(ps);
                }
                // The body holds one int id per slot, in slot order; each id replaces that slot's
                // previous mountId and displayed id.
                ps.mountId = packet.readInt();
                ps.setDisplayedId(ps.mountId);
                if (i <= mainRef) {
                    ps.activate();
                }
            }
            if (GameScreen.spiritTrainScene.seatSlots.size() > GameScreen.spiritTrainScene.mountCount) {
                // The loop removes from the end backwards, so the indices still to be removed stay
                // valid.
                for (int i = GameScreen.spiritTrainScene.seatSlots.size() - 1;
                     i >= GameScreen.spiritTrainScene.mountCount; i--) {
                    GameScreen.spiritTrainScene.seatSlots.remove(i);
                }
            }
            GameScreen.spiritTrainScene.mountListPanel.refreshSeats();
            TipDialog.hideTip();
        }
    }
}
