/*
 * Dialog callback: button 0 moves the login screen to state -6 and then runs or posts it on the
 * engine dispatcher, so that run sees the new state. Any other button exits, and it returns true.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Platform;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class StartGameListener implements DialogCallback {
   final LoginScreen owner;

   StartGameListener(LoginScreen screen) {
      this.owner = screen;
   }

   @Override
   public final boolean onResult(Dialog dlg, int button) {
      if(button == 0) {
         this.owner.changeState(-6);
         EngineDispatcher.runOrPost(this.owner);
      } else {
         Platform.exit();
      }

      return true;
   }
}
