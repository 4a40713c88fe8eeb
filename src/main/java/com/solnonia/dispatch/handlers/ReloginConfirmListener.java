/*
 * Dialog callback that, whatever choice arrives, confirms the disconnect through GameSession and
 * always reports the result as accepted.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class ReloginConfirmListener implements DialogCallback {
   @Override
   public final boolean onResult(Dialog dialog, int choice) {
      GameSession.confirmDisconnect();
      return true;
   }
}
