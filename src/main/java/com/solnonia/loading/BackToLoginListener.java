/*
 * Dialog callback that, when button 0 is chosen, ticks the server manager, clears the room state
 * and sends the owning login screen back to its server list. It returns true for every button.
 */
package com.solnonia.loading;

import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class BackToLoginListener implements DialogCallback {
   final LoginScreen owner;

   BackToLoginListener(LoginScreen screen) {
      this.owner = screen;
   }

   @Override
   public final boolean onResult(Dialog dialog, int button) {
      if(button == 0) {
         ServerManager.tick();
         GameSession.clearRoomState();
         this.owner.showServerList();
      }

      return true;
   }
}
