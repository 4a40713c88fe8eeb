/*
 * Sends requests for a panel list, tabs, ranks, purchases and rewards, and routes replies in the
 * 8400, 8600 and 8700 ranges. The senders use ProtocolHandler.sendRequest and show no tip
 * themselves, while most reply branches call TipDialog.hideAll(). Packet 8601 writes numbered
 * value slots into Entity.current() and can refresh the stats manager. Two touch listeners are
 * built with this instance as their owner.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class LoadingManager {
    public static final LoadingManager instance = new LoadingManager();
    public static final LoadingManager INSTANCE = instance;
    boolean pendingRefresh = false;
    /**
     * Each listener keeps this instance as its owner.
     */
    private final EmptyEventListener resetListener = new SocialNoOpListener(this);
    private final EmptyEventListener refreshListener = new SocialRefreshListener(this);

    public static void sendOpenPanel() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(8401));
    }

    public static void sendSelectTab(int tab) {
        Message2 msg = PacketSender.newPacket(8402);
        msg.writeInt(tab);
        ProtocolHandler.sendRequest(msg);
    }

    public static boolean dispatch(Packet packet) {
        int index = 0;
        boolean handled = true;
        switch (packet.getId()) {
            case 8401:
                TipDialog.hideAll();
                GameScreen.vipRechargeScreen.handleList(packet);
                break;
            case 8402:
                TipDialog.hideAll();
                GameScreen.vipRechargeScreen.handleInfo(packet);
                break;
            case 8406:
                TipDialog.hideAll();
                GameScreen.rechargeScreen.handle(packet);
                break;
            case 8408:
                TipDialog.hideAll();
                GameScreen.vipRechargeScreen.amountSelector.loadGiftList(packet);
                break;
            case 8409:
                TipDialog.hideAll();
                ChannelSdkHandler.onPayRequest(packet);
                break;
            case 8601:
                // A false flag ends the packet here. Only true is followed by the slot count and
                // its entries.
                if (packet.readBoolean()) {
                    Entity entity = Entity.current();
                    // The count is a signed byte, so a value above 127 reads as negative and the
                    // loop does not run.
                    byte count = packet.readByte();
                    // Each entry is a slot number followed by its new value
                    for (; index < count; index++) {
                        byte slot = packet.readByte();
                        long value = packet.readLong();
                        // Slots 1 to 3 are narrowed to int, keeping the low 32 bits, so 4294967297
                        // becomes 1; slots 4 to 7 keep the full long. An unknown slot number drops
                        // its value, which has already been read, so later entries stay aligned.
                        switch (slot) {
                            case 1:
                                entity.valueSlot1 = (int) value;
                                break;
                            case 2:
                                entity.valueSlot2 = (int) value;
                                break;
                            case 3:
                                entity.valueSlot3 = (int) value;
                                break;
                            case 4:
                                entity.valueSlot4 = value;
                                break;
                            case 5:
                                entity.valueSlot5 = value;
                                break;
                            case 6:
                                entity.valueSlot6 = value;
                                break;
                            case 7:
                                entity.valueSlot7 = value;
                                // The stats view is refreshed only for slot 7, and only when it
                                // exists and is running.
                                if (GameScreen.arenaScene != null && GameScreen.arenaScene.isRunning()) {
                                    GameScreen.arenaScene.refresh();
                                }
                                break;
                        }
                    }
                }
                break;
            case 8651:
                TipDialog.hideAll();
                GameScreen.bonusPanel.handleMapInfo(packet);
                break;
            case 8652:
                GameScreen.bonusPanel.handleMapUpdate(packet);
                break;
            // These three ids are accepted without reading the body and still return true.
            case 8701:
            case 8702:
            case 8703:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public static void sendOpenRank() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(8651));
    }

    /**
     * The body is one int, and the 8409 reply goes to ChannelSdkHandler.onPayRequest.
     */
    public static void sendBuy(int value) {
        Message2 msg = PacketSender.newPacket(8409);
        msg.writeInt(value);
        ProtocolHandler.sendRequest(msg);
    }

    public static void sendClaimReward() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(8406));
    }

    public static void sendRankReset() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(8408));
    }

    // Other spellings the game calls
    /** 8401: the VIP levels; the reply goes to VipRechargeScreen.loadLevels. */
    public static void requestVipInfo() {
        sendOpenPanel();
    }

    /** 8402: claim the gift of one VIP level. */
    public static void requestClaimGift(int giftId) {
        sendSelectTab(giftId);
    }

    /** 8406: the recharge screen's notice and items. */
    public static void requestRechargeData() {
        sendClaimReward();
    }

    /** 8408: the amounts offered by VipGiftScreen. */
    public static void requestPayOptions() {
        sendRankReset();
    }

    /** 8409: the channel's pay order; the reply goes to ChannelSdkHandler.onPayRequest. */
    public static void requestOrderId(int channelId) {
        sendBuy(channelId);
    }

    /** 8651: the daily wine-soul claim; the replies go to BonusPanel. */
    public static void requestClaim() {
        sendOpenRank();
    }
}
