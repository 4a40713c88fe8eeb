/*
 * Callback for the quit confirmation: button 0 sends the quit request through LegionPacketHandler,
 * and any other button sends nothing. It returns true in every case.
 */
package com.solnonia.legion;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class QuitConfirmListener implements DialogCallback {
   final QuitLegionListener listener;

   QuitConfirmListener(QuitLegionListener listener) {
      this.listener = listener;
   }

   @Override
   public final boolean onResult(Dialog dialog, int button) {
      if(button == 0) {
         LegionPacketHandler requests = LegionPacketHandler.instance;
         LegionPacketHandler.quitGuild();
      }

      return true;
   }
}
