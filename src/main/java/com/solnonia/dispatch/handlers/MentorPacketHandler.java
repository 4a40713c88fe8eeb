/*
 * Routes mentorship packets 7110 to 7114. The first four go to the operate, list, apply and
 * recommend-list replies of the relation screen's mentor panel, and 7114 goes to the static
 * ApprenticePanel.onRecommendReply.
 * Any other id returns false without reading from the packet.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.friend.ApprenticePanel;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;

public final class MentorPacketHandler {
    public static final MentorPacketHandler instance = new MentorPacketHandler();

    private MentorPacketHandler() {
    }

    public static boolean dispatch(Packet packet) {
        boolean handled = true;
        switch (packet.getId()) {
            case 7110:
                GameScreen.relationScreen.apprenticePanel.onOperateReply(packet);
                break;
            case 7111:
                GameScreen.relationScreen.apprenticePanel.onListReply(packet);
                break;
            case 7112:
                GameScreen.relationScreen.apprenticePanel.onApplyReply(packet);
                break;
            case 7113:
                GameScreen.relationScreen.apprenticePanel.onRecommendList(packet);
                break;
            case 7114:
                ApprenticePanel.onRecommendReply(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
