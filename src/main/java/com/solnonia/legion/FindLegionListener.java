package com.solnonia.legion;

import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.LabelButton;
import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Handler for the apply-leader button. It sends packet 2805 to the game server and shows a tip.
 */
final class FindLegionListener extends ClickListener {
   final LegionScreen screen;

   FindLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(Component component, TouchEvent event) {
      // Stores the clicked component, so it must be a LabelButton.
      this.screen.applyLeaderButton = (LabelButton)component;
      this.screen.applyLeaderButton.setSelected(false);
      ServerManager server = ServerManager.instance;
      ServerManager.sendToGame(PacketSender.newPacket(2805));
      TipDialog.show();
   }
}
