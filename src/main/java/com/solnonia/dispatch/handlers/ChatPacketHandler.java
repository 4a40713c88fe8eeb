/*
 * Sends chat text as packet 101 through ProtocolHandler.sendRequest, with no wait tip shown here.
 * Replies 101, 106 and 108 go to the sprite loader and the chat panel, and any other id returns
 * false.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class ChatPacketHandler {
    public static final ChatPacketHandler instance = new ChatPacketHandler();

    private ChatPacketHandler() {
    }

    public static void sendChatMessage(String text) {
        Message2 msg = PacketSender.newPacket(101);
        msg.writeString(text);
        ProtocolHandler.sendRequest(msg);
    }

    /** The chat screen's name for sendChatMessage (its GM channel sends through it too). */
    public static void send(String text) {
        sendChatMessage(text);
    }

    public static boolean dispatch(Packet packet) {
        boolean handled = true;
        switch (packet.getId()) {
            // Of these replies, only 101 clears the tips, using hideAll().
            case 101:
                GameScreen.chatScreen.handle(packet);
                TipDialog.hideAll();
                break;
            case 106:
                GameScreen.chatScreen.handle(packet);
                break;
            case 108:
                GameScreen.chatScreen.onMessagesReceived(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
