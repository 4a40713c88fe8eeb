/*
 * Routes friend-list packets 7110 to 7114. The first four go to the add, remove, status and
 * request handlers on GameScreen.socialUI.list, and 7114 goes to the static FriendList.handleData.
 * Any other id returns false without reading from the packet.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.friend.FriendList;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;

public final class PacketHandlerP {
    public static final PacketHandlerP instance = new PacketHandlerP();

    private PacketHandlerP() {
    }

    public static boolean dispatch(Packet packet) {
        boolean handled = true;
        switch (packet.getId()) {
            case 7110:
                GameScreen.socialUI.list.handleAdd(packet);
                break;
            case 7111:
                GameScreen.socialUI.list.handleRemove(packet);
                break;
            case 7112:
                GameScreen.socialUI.list.handleStatus(packet);
                break;
            case 7113:
                GameScreen.socialUI.list.handleRequest(packet);
                break;
            case 7114:
                FriendList.handleData(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
