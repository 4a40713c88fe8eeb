/*
 * Wraps one received packet as a Runnable; running it logs the packet id to standard error, then
 * routes it through PacketRouter, printing any exception instead of propagating it.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.dispatch.PacketRouter;
import com.cyvolia.kvm.engine.net.Packet;

final class FightMessageTask implements Runnable {
   final Packet message;

   FightMessageTask(Packet message) {
      this.message = message;
   }

   @Override
   public final void run() {
      try {
         System.err.println("@@@@@ fight handler GameMsgHandler message " + (int)this.message.getId());
         PacketRouter.dispatchPacket(this.message);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
