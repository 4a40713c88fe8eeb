/*
 * Dialog callback for the return-to-city prompt: only choice 0 locks the dialog, resets and
 * disables the arena screen, returns to the city and reports true; other choices report false.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.activity.CityReturnPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class LogoutConfirmListener implements DialogCallback {
   @Override
   public final boolean onResult(Dialog dialog, int choice) {
      boolean accepted = false;
      if (choice == 0) {
         dialog.setDismissable(false);
         GameScreen.arenaScreen.reset();
         GameScreen.arenaScreen.setEnabled(false);
         CityReturnPanel.returnToCity();
         accepted = true;
      }

      return accepted;
   }
}
