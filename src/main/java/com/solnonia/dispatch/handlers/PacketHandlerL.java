/*
 * Routes server packets 8300 to 8307 and 13506 to the dialog, help page, tips and rank views
 * reached through GameScreen, and builds two outgoing requests. Each send calls TipDialog.show()
 * to raise a wait tip, and the branches for 8301 to 8304 call hideTip(), so those replies close
 * the tip that a request opened. dispatch returns false for any id outside its switch.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.battle.GameLog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class PacketHandlerL {
    private static PacketHandlerL instance = new PacketHandlerL();

    public static PacketHandlerL getInstance() {
        return instance;
    }

    /**
     * The body is a byte, a long and a boolean, in that order. The tip shown afterwards stays up
     * until a packet whose branch calls hideTip() arrives.
     */
    public static void sendStateUpdate(byte type, long id, boolean flag) {
        Message2 msg = PacketSender.newPacket(8303);
        msg.writeByte(type);
        msg.writeLong(id);
        msg.writeBoolean(flag);
        ServerManager.sendToGame(msg);
        TipDialog.show();
    }

    public static boolean dispatch(Packet packet) {
        boolean handled = true;
        switch (packet.getId()) {
            case 8300:
                GameScreen.questScreen.taskPanel.taskPanel.handleUpdate(packet);
                break;
            case 8301:
                TipDialog.hideTip();
                break;
            case 8302:
                GameScreen.activityRankingScreen.rankListPanel.addChildListener(packet);
                TipDialog.hideTip();
                break;
            case 8303:
                GameScreen.activityRankingScreen.rankListPanel.removeChildListener(packet);
                TipDialog.hideTip();
                break;
            case 8304:
                // A true flag closes the inner handler. A string is read and shown only on false,
                // so that read must stay inside the else branch.
                if (packet.readBoolean()) {
                    GameScreen.questScreen.taskPanel.taskPanel.selectedItem.confirm();
                } else {
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            // Like 8300, the cases 8305 to 8307 leave the wait tip as it is.
            case 8305:
                GameScreen.activityRankingScreen.sidePanel.addChildListener(packet);
                break;
            case 8306:
                GameScreen.activityRankingScreen.sidePanel.removeChildListener(packet);
                break;
            case 8307:
                GameScreen.activityRankingScreen.sidePanel.readFooter(packet);
                break;
            case 13506:
                GameLog.log("接收服务器发过来的消息    猎魔血战排行榜协议");
                GameScreen.activityRankingScreen.tabs.addChildListener(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Sends 8302 with an empty body. The 8302 branch of dispatch hands the reply to activityRankingScreen.page
     * and hides the tip.
     */
    public static void sendRefresh() {
        ServerManager.sendToGame(PacketSender.newPacket(8302));
        TipDialog.show();
    }
}
