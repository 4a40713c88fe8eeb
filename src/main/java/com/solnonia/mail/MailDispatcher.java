package com.solnonia.mail;

import com.cyvolia.io.PacketReader;
import com.cyvolia.kvm.engine.net.InPacket;

public final class MailDispatcher {
   private static MailScreen mailScreen = null;

   /**
    * Lazily created single mail screen that all packets are routed to.
    */
   public static MailScreen getInstance() {
      if(mailScreen == null) {
         mailScreen = new MailScreen();
      }

      return mailScreen;
   }

   /**
    * Returns false for opcodes outside 5000–5005 so another dispatcher can handle them; 5005 is
    * passed on without the PacketReader cast.
    */
   public static boolean dispatch(InPacket packet) {
      boolean handled = true;
      MailScreen screen = getInstance();
      switch(packet.getOpcode()) {
      case 5000:
         screen.onMailListReceived((PacketReader)packet);
         break;
      case 5001:
         screen.onMailOpened((PacketReader)packet);
         break;
      case 5002:
         screen.onDeleteResult((PacketReader)packet);
         break;
      case 5003:
         screen.onMailSent((PacketReader)packet);
         break;
      case 5004:
         screen.onAttachmentReady((PacketReader)packet);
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
