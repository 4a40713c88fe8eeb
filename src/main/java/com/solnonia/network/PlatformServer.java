/*
 * Platform-server connection on channel 0 that hands every packet to the deferred queue.
 * shouldReconnect is false for packet types 1, 4 and 5 and true for all others; onRelogin does
 * nothing, and onRetry calls ServerManager.closeAll.
 */
package com.solnonia.network;

import com.cyvolia.kvm.engine.net.Packet;

final class PlatformServer extends ConnectionManager
{
  PlatformServer(String name) {
    super(0, name);
  }

  @Override
  public final void onMessage(Packet packet) {
    ServerManager.postPacket(packet);
  }

  @Override
  public final boolean shouldReconnect(int packetType)
  {
    return (packetType != 4) && 
      (packetType != 5) && 
      (packetType != 1);
  }

  @Override
  public final void onRelogin()
  {
  }

  @Override
  public final void onRetry() {
    ServerManager.instance.closeAll();
  }
}
