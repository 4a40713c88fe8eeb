/*
 * Builds team requests 8803 to 8810 and routes replies 8801 to 8811 to GameScreen.shopScreen.
 * Each request is answered by the reply with the same id. handlePacket returns false for ids
 * outside that set.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class TeamPacketHandler {
    public static final TeamPacketHandler INSTANCE = new TeamPacketHandler();

    /**
     * The constructor is private, so INSTANCE is the only instance, even though every method is
     * static.
     */
    private TeamPacketHandler() {}

    /**
     * Sends a request with no body; reply 8809 hides tips before the list is handled.
     */
    public static void requestTeamList() {
        Message2 msg = PacketSender.newPacket(8809);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * Both values are written as shorts, product first.
     */
    public static void sendTeamSetting(int product, int companion) {
        Message2 msg = PacketSender.newPacket(8810);
        msg.writeShort(product);
        msg.writeShort(companion);
        ProtocolHandler.sendRequest(msg);
    }

    public static void sendKick(long memberId) {
        Message2 msg = PacketSender.newPacket(8804);
        msg.writeLong(memberId);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * The body is the id as a long, then the mode as an int; the result arrives as 8803.
     */
    public static void sendJoin(long id, int mode) {
        Message2 msg = PacketSender.newPacket(8803);
        msg.writeLong(id);
        msg.writeInt(mode);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * The body is member id, then action, then type; action and type are written as shorts.
     */
    public static void sendTeamUpdate(long memberId, int action, int type) {
        Message2 msg = PacketSender.newPacket(8805);
        msg.writeLong(memberId);
        msg.writeShort(action);
        msg.writeShort(type);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * Replies to requests hide all tips; 8801, 8802 and 8808 leave tips alone. For 8803 to 8806
     * the tips are hidden after the handler runs; for 8807 and 8809 to 8811 they are hidden before
     * it.
     */
    public static boolean handlePacket(Packet packet) {
        boolean flag = true;

        switch (packet.getId()) {
        case 8801:
            GameScreen.shopScreen.onTeamOpened();
            break;
        case 8802:
            GameScreen.shopScreen.onTeamClosed();
            break;
        case 8803:
            GameScreen.shopScreen.onJoinResult(packet);
            TipDialog.hideAll();
            break;
        case 8804:
            GameScreen.shopScreen.onKickResult(packet);
            TipDialog.hideAll();
            break;
        case 8805:
            GameScreen.shopScreen.onTeamUpdateResult(packet);
            TipDialog.hideAll();
            break;
        case 8806:
            GameScreen.shopScreen.onLeaveResult(packet);
            TipDialog.hideAll();
            break;
        case 8807:
            TipDialog.hideAll();
            GameScreen.shopScreen.onTeamDetail(packet);
            break;
        case 8808:
            GameScreen.shopScreen.onTeamChanged(packet);
            break;
        case 8809:
            TipDialog.hideAll();
            GameScreen.shopScreen.onTeamList(packet);
            break;
        case 8810:
            TipDialog.hideAll();
            GameScreen.shopScreen.onTeamSettingResult();
            break;
        case 8811:
            TipDialog.hideAll();
            GameScreen.shopScreen.onTeamMessage(packet);
            break;
        default:
            flag = false;
        }

        return flag;
    }


    /**
     * Sends a request with no body, answered by 8807.
     */
    public static void requestTeamDetail() {
        Message2 msg = PacketSender.newPacket(8807);
        ProtocolHandler.sendRequest(msg);
    }

    /**
     * Sends the member id with 8806; the reply goes to shopScreen.onLeaveResult.
     */
    public static void sendLeave(long memberId) {
        Message2 msg = PacketSender.newPacket(8806);
        msg.writeLong(memberId);
        ProtocolHandler.sendRequest(msg);
    }

    // The shop's names for the senders above (all replies go to ShopScreen)
    /** 8809: prop shop goods; the reply fills the prop shop tabs. */
    public static void requestPropGoods() {
        requestTeamList();
    }

    /** 8807: mystery shop goods with the daily counts and the refresh time. */
    public static void requestMysteryGoods() {
        requestTeamDetail();
    }

    /** 8803: gem shop goods of one gem level. */
    public static void requestGemGoods(long playerId, int level) {
        sendJoin(playerId, level);
    }

    /** 8804: wine-soul shop goods with the three soul counters. */
    public static void requestWineGoods(long playerId) {
        sendKick(playerId);
    }

    /** 8806: equipment shop goods. */
    public static void requestEquipGoods(long playerId) {
        sendLeave(playerId);
    }

    /** 8805: buy count pieces of a shop item. */
    public static void sendBuyItem(long playerId, int itemLevel, int count) {
        sendTeamUpdate(playerId, itemLevel, count);
    }

    /** 8810: buy count pieces of mystery shop goods. */
    public static void sendBuyGoods(int goodsId, int count) {
        sendTeamSetting(goodsId, count);
    }

}
