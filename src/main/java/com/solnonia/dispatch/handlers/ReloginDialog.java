/*
 * Dialog remembering a scene id; when asked whether it may close, it starts the loading
 * transition, requests that level from the server and allows closing.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.LoadingTransition;
import com.solnonia.network.PacketSender;
import com.solnonia.session.Dialog;

final class ReloginDialog extends Dialog {
   final int sceneId;

   ReloginDialog(int sceneId) {
      this.sceneId = sceneId;
   }

   @Override
   public final boolean isCloseable() {
      LoadingTransition.INSTANCE.start();
      PacketSender.sendSelectLevel(this.sceneId);
      return true;
   }
}
