/*
 * Game-server connection on channel 1 that filters packets before they reach the deferred queue.
 * Command 990 closes the connection and shows a choice dialog whose callback returns to login,
 * command 88 only records the ping time, and every other command goes to ServerManager.postPacket.
 * onRetry resends the login request when the login screen exists and is ready, and otherwise logs
 * out like onRelogin.
 */
package com.solnonia.network;

import com.solnonia.session.Dialog;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Packet;

final class GameServer extends ConnectionManager
{
  GameServer(String tag)
  {
    super(1, tag);
  }

  @Override
  public final void onMessage(Packet packet) {
    if (packet.getCommand() == 990) {
      ServerManager.gameConnection.closeConnection();
      Dialog.createDialog().showChoice("对不起，你的帐号在别处登陆，被逼下线。", "重新登录", new ReloginCallback2(this));
    }
    else if (packet.getCommand() == 88) {
      ServerManager.lastPingTime = System.currentTimeMillis();
    } else {
      ServerManager.postPacket(packet);
    }
  }

  @Override
  public final void onRelogin() {
    ServerManager.lastPingTime = 0L;
    ServerManager.gameConnection.closeConnection();
    // Clears the engine's deferred queue, where postPacket places received packets, before
    // returning to login.
    EngineDispatcher.clearDeferred();
    GameSession.logoutToLogin();
  }

  @Override
  public final void onRetry() {
    ServerManager.lastPingTime = 0L;
    if ((GameSession.loginScreen != null) && (GameSession.loginScreen.isReady())) {
      ServerManager.instance.sendLoginRequest();
    } else {
      ServerManager.gameConnection.closeConnection();
      EngineDispatcher.clearDeferred();
      GameSession.logoutToLogin();
    }
  }
}
