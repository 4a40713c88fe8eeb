/*
 * Handles the answer to the join confirmation: button index 0 sends the camp through its
 * FormationDialog, and every answer returns true.
 */
package com.solnonia.formation;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class JoinCallback implements DialogCallback {
   final FormationDialog owner;
   final byte campId;

   JoinCallback(FormationDialog owner, byte campId) {
      this.owner = owner;
      this.campId = campId;
   }

   @Override
   public final boolean onResult(Dialog dialog, int idx) {
      if (idx == 0) {
         this.owner.sendCamp(this.campId);
      }

      return true;
   }
}
