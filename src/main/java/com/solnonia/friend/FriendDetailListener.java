/*
 * Handles taps on a friend row and on the row's menu icon. Tapping the row makes it the relation
 * panel's current player, selects it and opens the player menu. Tapping the menu also records the
 * row as current. It then sends packet 7104 through sendAction when the player's kind2 is 1.
 * Otherwise it sets pending action 2 and sends friend operation 2 with the player's id.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FriendDetailListener extends EmptyEventListener
{
    final FriendDetailPanel panel;

    FriendDetailListener(FriendDetailPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onHit(Widget component, TouchEvent event) {
        if (component == this.panel) {
            GameScreen.relationScreen.relationPanel.currentPlayer = (FriendDetailPanel)component;
            GameScreen.relationScreen.relationPanel.currentPlayer.setSelected(true);
            GameScreen.relationScreen.notice.showPlayerMenu();
        } else if (component == this.panel.menu) {
            // The menu widget is added as a child of the row, so getParent returns the row.
            GameScreen.relationScreen.relationPanel.currentPlayer = (FriendDetailPanel)component.getParent();
            if (this.panel.player.kind2 == 1)
            {
                FriendDetailPanel.sendAction(this.panel.player.id);
            }
            else
            {
                GameScreen.relationScreen.notice.pendingAction = 2;
                RelationPacketHandler.instance.sendFriendOp((byte)2, this.panel.player.id);
            }
        }
    }
}
