/*
 * Closes the shared mail screen when its hit area is tapped; the stored screen is not used, since
 * the dispatcher's instance is hidden instead.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class BackListener extends EmptyEventListener {
   final MailScreen screen;

   BackListener(MailScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      MailDispatcher.getInstance().setShown(false);
   }
}
