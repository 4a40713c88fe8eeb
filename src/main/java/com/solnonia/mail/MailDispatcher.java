/*
 * Keeps one lazily created MailScreen and passes each mail packet, with opcodes 5000 to 5004 read
 * as DataReader, to the matching handler on it.
 */
package com.solnonia.mail;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;

public final class MailDispatcher {
   private static MailScreen mailScreen = null;

   public static MailScreen getInstance() {
      // Created on first use, whether by a packet or by a caller opening the screen, so handlers
      // never get a null screen.
      if(mailScreen == null) {
         mailScreen = new MailScreen();
      }

      return mailScreen;
   }

   /**
    * Returns false for opcodes outside 5000–5005 so another dispatcher can handle them; 5005 is
    * passed on without the DataReader cast.
    */
   public static boolean dispatch(Packet packet) {
      boolean handled = true;
      // getInstance runs before the opcode check, so even an unhandled packet creates the screen.
      MailScreen screen = getInstance();
      switch(packet.getOpcode()) {
      case 5000:
         screen.onMailListReceived((DataReader)packet);
         break;
      case 5001:
         screen.onMailOpened((DataReader)packet);
         break;
      case 5002:
         screen.onDeleteResult((DataReader)packet);
         break;
      case 5003:
         screen.onMailSent((DataReader)packet);
         break;
      case 5004:
         screen.onAttachmentReady((DataReader)packet);
         break;
      case 5005:
         screen.onResult(packet);
         break;
      default:
         handled = false;
      }

      return handled;
   }
}
