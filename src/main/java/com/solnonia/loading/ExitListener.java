/*
 * Dialog callback that calls Platform.exit for any button and then returns true.
 */
package com.solnonia.loading;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.cyvolia.kvm.platform.Platform;

final class ExitListener implements DialogCallback {
   final LoginScreen owner;

   ExitListener(LoginScreen screen) {
      this.owner = screen;
   }

   @Override
   public final boolean onResult(Dialog dlg, int button) {
      Platform.exit();
      return true;
   }
}
