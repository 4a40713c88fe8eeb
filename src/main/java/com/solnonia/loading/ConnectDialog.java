/*
 * Two-button prompt owned by a login screen. Button 0 continues only when an SD card path exists:
 * it posts the screen to the engine dispatcher, and with no path it shows the screen's SD card
 * error dialog. Any other button exits the platform.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;

final class ConnectDialog extends PromptDialog {
   final LoginScreen owner;
   ConnectDialog(LoginScreen scene, String message, String title, String positiveBtn, String negativeBtn) {
      super(message, title, positiveBtn, negativeBtn);
      owner = scene;
   }

   @Override
   public final void onResult(int button) {
      if(button == 0) {
            if (FileStorage.getSdPath() == null) {
                Platform.showDialog(this.owner.sdCardErrorDialog);
            } else {
                EngineDispatcher.postImmediate(this.owner);        }
      } else {
         Platform.exit();
      }
   }
}
