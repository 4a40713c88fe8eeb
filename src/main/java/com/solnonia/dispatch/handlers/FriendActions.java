/*
 * Sends invite 8552 with the target id through ProtocolHandler.sendPacket, together with an
 * in-progress text that reads as inviting.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.net.Message2;

public final class FriendActions {

    public static void invite(long targetId) {
        sendInvite(targetId);
    }

    public static void sendInvite(long targetId) {
        Message2 msg = PacketSender.newPacket(8552);
        msg.writeLong(targetId);
        ProtocolHandler.sendPacket(msg, "邀请中...");
    }
}
