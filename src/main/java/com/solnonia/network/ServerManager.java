/*
 * Static hub for the game and platform connections. initServers must run before any send or
 * connect call, because both fields start null. connect stores host, port and credentials and
 * calls sendLoginRequest, which closes both connections, points the game connection at the stored
 * host and port, and sends a login packet through sendOrConnect. Packets received on either
 * connection come back through postPacket as deferred PacketTasks. reconnect calls connect again
 * with the values kept in the session's save data.
 */
package com.solnonia.network;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.GameConfig;
import com.solnonia.dispatch.ServerMessageHandler;
import com.solnonia.session.GameSession;
import com.solnonia.session.SaveData;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;

public final class ServerManager
{
  public static String host = null;
  public static int port = 0;
  protected static String account = null;
  protected static String password = null;
  static ConnectionManager platformConnection = null;
  static ConnectionManager gameConnection = null;
  public static long lastPingTime = 0L;
  public static final ServerManager instance = new ServerManager();

  public static void closeSession()
  {
    ServerMessageHandler.sendClientVersion();
  }

  // received packets are handled later on the engine's deferred queue
  static void postPacket(Packet packet)
  {
    EngineDispatcher.postDeferred(new PacketTask(packet));
  }

  public static void sendPacket(Message2 packet)
  {
    platformConnection.sendOrConnect(packet);
  }

  public static void connect(String serverHost, int port, String username, String password)
  {
    host = serverHost;
    ServerManager.port = port;
    account = username;
    ServerManager.password = password;
    sendLoginRequest();
  }

  public static ConnectionManager getCurrent()
  {
    return gameConnection;
  }

  public static void sendToGame(Message2 packet)
  {
    // When trySend fails, the connect-fail dialog is shown and the packet is not resent here.
    if (!gameConnection.trySend(packet))
      gameConnection.showConnectFailDialog();
  }

  public static void initServers()
  {
    gameConnection = new GameServer("game server");
    platformConnection = new PlatformServer("platform server");
    // The platform connection gets the configured host and port here, while the game connection
    // gets its values in sendLoginRequest.
    platformConnection.setSessionInfo(GameConfig.SERVER_HOST);
    platformConnection.setRetryCount(GameConfig.SERVER_PORT);
  }

  public static void updateServers()
  {
    if (platformConnection != null)
      platformConnection.closeConnection();
  }

  public static boolean isConnected() {
    // Also false before initServers has created the connection.
    return (gameConnection != null) && (gameConnection.isConnected());
  }
  public static void disconnectGame() {
    gameConnection.showConnectFailDialog();
  }
  public static void reconnect() {
    SaveData user = GameSession.saveData;
    String serverName = user.serverName;
    String serverIp = user.serverIp;
    int port = user.serverPortNum;
    String account = user.account;
    String password = user.password;
    connect(serverIp, port, account, password);
  }
  public static void sendLoginRequest()
  {
    platformConnection.closeConnection();
    gameConnection.closeConnection();
    gameConnection.setSessionInfo(host);
    gameConnection.setRetryCount(port);
    // Field order: account, password, channel key, server id, login extra, client version and
    // channel version, then a zero byte and one string joining account, password, server id,
    // client version, resource dir, channel version, login extra and channel key with "~" between
    // them.
    Message2 localPacket = ServerMessageHandler.createPacket(2);
    localPacket.writeString(account);
    localPacket.writeString(password);
    localPacket.writeString(GameConfig.channelKey);
    localPacket.writeInt(GameSession.selectedServer.serverId);
    localPacket.writeString(ChannelSdkHandler.instance.getLoginExtra());
    localPacket.writeString(GameConfig.CLIENT_VERSION);
    localPacket.writeString(GameConfig.channel.version);
    String str = account + "~" + 
      password + "~" + 
      GameSession.selectedServer.serverId + "~" + 
      GameConfig.CLIENT_VERSION + "~" + 
      ImageCache.getResourceDir() + "~" + 
      GameConfig.channel.version + "~" + 
      ChannelSdkHandler.instance.getLoginExtra() + "~" + 
      GameConfig.channelKey;

    localPacket.writeByte(0);
    localPacket.writeString(str);
    gameConnection.sendOrConnect(localPacket);
  }

  public static void tick()
  {
    if (gameConnection != null)
      gameConnection.closeConnection();
  }

  public static void closeAll()
  {
    ServerMessageHandler.sendClientVersion();
  }

  public static void send(Message2 packet)
  {
    // Same as sendToGame.
    sendToGame(packet);
  }
}
