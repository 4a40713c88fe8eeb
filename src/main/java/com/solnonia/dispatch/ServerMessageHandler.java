/*
 * Exchanges messages with the platform server that handles accounts before the game server is
 * reached. The send methods build version, text-request and login messages, and handlePacket
 * reacts to the replies by id after logging each id. Most replies start with a status byte whose
 * value 0 takes the success branch; the other branch reads an error string. Replies fill
 * GameSession state such as user name, token, selected server and the kicked flag, which
 * PacketRouter reads later when the game server returns the role list.
 */
package com.solnonia.dispatch;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.GameConfig;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.loading.LoginScreen;
import com.solnonia.loading.ServerEntry;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.GameSession;
import com.solnonia.session.SaveData;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.platform.DeviceInfo;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.text.HtmlTags;

public final class ServerMessageHandler {
    /**
     * Builds a Message2 from the id alone; these go to the platform through
     * ServerManager.sendPacket.
     */
    public static Message2 createPacket(int id) {
        return new Message2(id);
    }

    /**
     * Message 99: login type, version and channel name, a 0 byte, then a "~"-joined summary, e.g.
     * login type 2 with version V gives "2~V~" followed by the device description, "~" and the
     * channel name.
     */
    public static void sendClientVersion() {
        int loginType = GameSession.loginType;
        String name = GameConfig.CLIENT_VERSION;
        Message2 packet = createPacket(99);
        packet.writeInt(loginType);
        packet.writeString(name);
        packet.writeString(GameConfig.channel.name);
        String v = loginType + "~" + name + "~" + DeviceInfo.describe() + "~" + GameConfig.channel.name;
        packet.writeByte(0);
        packet.writeString(v);
        ServerManager.sendPacket(packet);
    }

    /**
     * Message 103 sends an index and text, then shows a tip that the 103 reply hides.
     */
    public static void sendTextRequest(int index, String text) {
        Message2 packet = createPacket(103);
        packet.writeInt(index);
        packet.writeString(text);
        ServerManager.sendPacket(packet);
        TipDialog.show();
    }

    public static void handlePacket(Packet packet) {
        KnightLog.log("平台服务器返回的消息id =  " + packet.getId());
        switch (packet.getId()) {
            // Case 0 success: marks the session kicked, stores ping, user name and token, reloads
            // the save, then picks a server at a random index below serverList.size() and connects
            // to it.
            case 0:
                if (packet.readByte() == 0) {
                    GameSession.kicked = true;
                    GameSession.lastPing = packet.readLong();
                    GameSession.userName = packet.readString();
                    GameSession.userToken = packet.readString();
                    GameSession.reloadSave();
                    int index = Geometry.nextInt(GameSession.serverList.size());
                    GameSession.selectedServer = (ServerEntry) GameSession.serverList.get(index);
                    GameSession.loadingScreen.setStatusText("正在选择服务器");
                    // The channel is told the server id before the connection is opened.
                    ChannelManager.sendCall("selectserver", GameSession.selectedServer.serverId);
                    ServerManager mgr = ServerManager.instance;
                    String name = GameSession.selectedServer.serverName;
                    ServerManager.connect(GameSession.selectedServer.host, GameSession.selectedServer.port,
                            GameSession.userName, GameSession.userToken);
                } else {
                    GameSession.loadingScreen.setBusy(false);
                    GameSession.dialog.showMessage(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 1:
                // Case 1 success: the save keeps the new account and token, and its server fields
                // and timestamp are reset so a saved character id from another account is not
                // reused.
                if (packet.readByte() == 0) {
                    SaveData save = GameSession.saveData;
                    String account = GameSession.userName;
                    String accountPassword = GameSession.userToken;
                    save.account = account;
                    save.password = accountPassword;
                    save.serverIp = "";
                    save.serverName = "";
                    save.serverPortNum = 0;
                    save.timestamp = 0L;
                    save.serverId = 0;
                    save.save();
                    packet.readLong();
                    String messageText = HtmlTags.wrap("帐号注册成功，请牢记你的资料！") + "<br>"
                            + HtmlTags.wrap("帐号：" + GameSession.userName) + "<br>"
                            + HtmlTags.wrap("密码：" + GameSession.userToken) + "<br>";
                    GameSession.loadingScreen.setBusy(false);
                    // Debug mode goes straight to the server list; otherwise a confirm dialog
                    // shows the credentials and ShowLoginCallback opens the server list when it
                    // closes.
                    if (GameConfig.isDebugMode) {
                        GameSession.loginScreen.showServerList();
                    } else {
                        GameSession.dialog.showConfirm(messageText, new ShowLoginCallback());
                    }
                } else {
                    String errorMessage = packet.readString();
                    KnightLog.log("正常注册失败---->" + errorMessage);
                    GameSession.loadingScreen.setBusy(false);
                    GameSession.dialog.showMessage(errorMessage);
                }
                TipDialog.hideTip();
                break;
            case 2:
                // Case 2: reads ping, skips a boolean and two ints, applies the server, then a
                // kicked session sends the 7822 handshake to the game server and any other sends
                // leave-game.
                if (packet.readByte() == 0) {
                    GameSession.lastPing = packet.readLong();
                    packet.readBoolean();
                    packet.readInt();
                    packet.readInt();
                    GameSession.applyServer();
                    if (GameSession.kicked) {
                        Message2 handshake = PacketRouter.createBuffer(7822);
                        ServerManager connection = ServerManager.instance;
                        ServerManager.sendToGame(handshake);
                    } else {
                        PacketSender.sendLeaveGame();
                    }
                } else {
                    // On failure the selected server is dropped; error code 2 in debug mode
                    // retries sendLogin with the platform value, or "IMEI_NULL" when it is null or
                    // empty, instead of showing the message.
                    ServerManager connection = ServerManager.instance;
                    ServerManager.tick();
                    GameSession.selectedServer = null;
                    GameSession.loadingScreen.setBusy(false);
                    byte errorCode = packet.readByte();
                    String errorMessage = packet.readString();
                    boolean showError = true;
                    if (errorCode == 2 && GameConfig.isDebugMode) {
                        String imei = Platform.getVersionName();
                        if (imei == null || imei.equals("")) imei = "IMEI_NULL";
                        sendLogin(GameSession.userName, GameSession.userToken, imei, GameConfig.channel.id);
                        showError = false;
                    }
                    if (showError) {
                        GameSession.dialog.showMessage(errorMessage);
                    }
                }
                break;
            case 3:
                // Cases 3, 4 and 6 share one shape: byte 0 clears that form and returns to login,
                // and the message string is shown either way.
                if (packet.readByte() == 0) {
                    GameSession.loginScreen.clearRegisterFields();
                    GameSession.loginScreen.enterLoginScreen();
                }
                MessageOverlay.show(packet.readString());
                TipDialog.hideTip();
                break;
            case 4:
                if (packet.readByte() == 0) {
                    GameSession.loginScreen.clearRecoveryFields();
                    GameSession.loginScreen.enterLoginScreen();
                }
                String findPasswordMessage = packet.readString();
                KnightLog.log("describe:" + findPasswordMessage);
                MessageOverlay.show(findPasswordMessage);
                TipDialog.hideTip();
                break;
            case 5:
                if (packet.readByte() == 0) {
                    // Case 5: the question id selects the prompt text from questionTable.
                    byte questionId = packet.readByte();
                    GameSession.loginScreen.setQuestionId(questionId);
                    GameSession.loginScreen.setStatusText((String) GameSession.questionTable.get(questionId));
                } else {
                    String gameWorldMessage = packet.readString();
                    KnightLog.log("s == " + gameWorldMessage);
                    MessageOverlay.show(gameWorldMessage);
                }
                TipDialog.hideTip();
                break;
            case 6:
                if (packet.readByte() == 0) {
                    GameSession.loginScreen.clearResetFields();
                    GameSession.loginScreen.enterLoginScreen();
                }
                MessageOverlay.show(packet.readString());
                TipDialog.hideTip();
                break;
            case 7:
                // Case 7 only logs its description and hides the tip.
                String bindPhoneDescribe = packet.readString();
                KnightLog.log("绑定手机------->描述 " + bindPhoneDescribe);
                TipDialog.hideTip();
                break;
            case 10:
                // Case 10: success reloads the save and shows the server list; the busy indicator
                // is cleared either way.
                if (packet.readByte() == 0) {
                    GameSession.reloadSave();
                    GameSession.loginScreen.showServerList();
                } else {
                    GameSession.dialog.showMessage(packet.readString());
                }
                GameSession.loadingScreen.setBusy(false);
                TipDialog.hideTip();
                break;
            case 14:
                // Case 14: true brings an update description and URL for a two-choice dialog
                // handled by UrlOpenCallback; false says the client is current.
                GameSession.loadingScreen.setBusy(false);
                if (packet.readBoolean()) {
                    String updateDescribe = packet.readString();
                    String url = packet.readString();
                    System.err.println("url=" + url);
                    Dialog.createDialog().showThreeButtons(updateDescribe, "更新", "取消", new UrlOpenCallback(url));
                } else {
                    GameSession.dialog.showMessage("你的游戏版本已经是最新版，无需更新!");
                    GameSession.dialog.showCentered();
                }
                break;
            case 7005:
                LoginScreen.showServerError(packet);
                break;
            case 99:
                GameSession.loginScreen.handleServerResponse(packet);
                break;
            case 103:
                TipDialog.hideTip();
                ChannelSdkHandler.instance.handleServerLogin(packet);
                break;
            case 104:
                TipDialog.hideTip();
                ChannelSdkHandler.handleServerData(packet);
                break;
            case 990:
                // Case 990: the account was signed in elsewhere; the dialog's LogoutCallback
                // returns to the login screen.
                Dialog.createDialog().showConfirm("对不起，你的帐号在别处登陆，被逼下线。", "退出重新登录", new LogoutCallback());
                break;
        }
    }

    /**
     * Message 1: name, password, a 0 byte, device id and login mode in that order, then shows a
     * tip that the replies hide.
     */
    public static void sendLogin(String userName, String password, String deviceId, int loginMode) {
        Message2 packet = createPacket(1);
        packet.writeString(userName);
        packet.writeString(password);
        packet.writeByte(0);
        packet.writeString(deviceId);
        packet.writeInt(loginMode);
        ServerManager.sendPacket(packet);
        TipDialog.show();
    }
}
