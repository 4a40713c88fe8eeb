/*
 * Asks for the friends the romance screen can invite. The 8553 reply reaches
 * GameScreen.romanceScreen through PacketRouter and fills its friend list; that reply hides no
 * tip, so none is shown here.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;

public final class FriendListRequest {

    private FriendListRequest() {
    }

    public static void send() {
        ServerManager.sendToGame(PacketSender.newPacket(8553));
    }
}
