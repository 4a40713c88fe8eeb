/*
 * One-button prompt owned by a login screen that exits the platform whatever button is reported.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;

final class NoticeDialog extends PromptDialog {
   final LoginScreen owner;

   NoticeDialog(LoginScreen scene, String message, String title, String positiveBtn) {
      super(message, title, positiveBtn);
      this.owner = scene;
   }

   @Override
   public final void onResult(int button) {
      Platform.exit();
   }
}
