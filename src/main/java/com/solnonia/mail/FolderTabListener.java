/*
 * Routes taps on the mail tab buttons: the first three pick the system, inbox or outbox folder and
 * return to the list view, while any other source opens the compose view with no mail.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class FolderTabListener extends EmptyEventListener {
   final MailScreen screen;

   private FolderTabListener(MailScreen screen) {
      this.screen = screen;
   }

   /**
    * The byte argument is ignored; it only gives MailScreen a constructor it can reach.
    */
   FolderTabListener(MailScreen screen, byte unused) {
      this(screen);
   }

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      if(this.screen.tabButtons[0] == source) {
         this.screen.selectFolder((byte)0);
         this.screen.switchMode((byte)0, (MailItem)null);
      } else if(this.screen.tabButtons[1] == source) {
         this.screen.selectFolder((byte)1);
         this.screen.switchMode((byte)0, (MailItem)null);
      } else if(this.screen.tabButtons[2] == source) {
         this.screen.selectFolder((byte)2);
         this.screen.switchMode((byte)0, (MailItem)null);
      } else {
         this.screen.switchMode((byte)2, (MailItem)null);
      }

   }
}
