/*
 * On tap of the apply-for-leader label, stores it on the screen and clears its selected state. It
 * then sends a new packet of type 2805 to the game server with nothing added to it, and shows the
 * tip dialog.
 */
package com.solnonia.legion;

import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FindLegionListener extends EmptyEventListener {
   final LegionScreen screen;

   FindLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      // Stores the clicked component, so it must be a TextLabel2.
      this.screen.applyLeaderButton = (TextLabel2)component;
      this.screen.applyLeaderButton.setSelected(false);
      ServerManager server = ServerManager.instance;
      ServerManager.sendToGame(PacketSender.newPacket(2805));
      TipDialog.show();
   }
}
