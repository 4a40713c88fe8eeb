/*
 * Runnable that handles one received packet from the engine's deferred queue, choosing the handler
 * by packet type. Type 2 goes to ServerMessageHandler, type 4 goes to PacketRouter, and other
 * types are ignored. A handler exception is printed and becomes a disconnect dialog carrying the
 * packet's command, on the platform connection for type 2 and on the game connection for type 4.
 */
package com.solnonia.network;

import com.solnonia.dispatch.PacketRouter;
import com.solnonia.dispatch.ServerMessageHandler;
import com.cyvolia.kvm.engine.net.Packet;

final class PacketTask
  implements Runnable
{
  final Packet packet;

  PacketTask(Packet packet)
  {
    this.packet = packet;
  }
  @Override
  public final void run() {
    byte type = packet.getType();
    if (type == 2) {
      try {
        ServerMessageHandler.handlePacket(packet);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        ServerManager.platformConnection.showDisconnectDialog(packet.getCommand());
      }
    } else if (type == 4) {
      try {
        PacketRouter.dispatchPacket(packet);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        ServerManager.gameConnection.showDisconnectDialog(packet.getCommand());
      }
    }
  }
}
