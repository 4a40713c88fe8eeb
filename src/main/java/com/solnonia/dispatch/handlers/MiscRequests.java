/*
 * Sends request 7826, whose only body is the given value written as a short, through
 * ProtocolHandler.sendRequest.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.net.Message2;

public final class MiscRequests {

    public static void sendRequest(int value) {
        Message2 msg = PacketSender.newPacket(7826);
        msg.writeShort(value);
        ProtocolHandler.sendRequest(msg);
    }
}
