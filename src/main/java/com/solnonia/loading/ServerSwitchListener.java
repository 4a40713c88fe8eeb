/*
 * Passes touch and dialog events to a ServerEntry. A hit calls onSelect, and button 0 of the
 * switch confirmation calls connect, which skips onSelect's connection checks. ServerEntry passes
 * itself as both owner and server, and onResult returns true for every button.
 */
package com.solnonia.loading;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ServerSwitchListener extends EmptyEventListener implements DialogCallback {
   final ServerEntry owner;
   ServerEntry server = null;

   public ServerSwitchListener(ServerEntry owner, ServerEntry server) {
      this.owner = owner;
      this.server = server;
   }

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      this.server.onSelect();
   }

   @Override
   public final boolean onResult(Dialog dlg, int button) {
      if(button == 0) {
         this.server.connect();
      }

      return true;
   }
}
