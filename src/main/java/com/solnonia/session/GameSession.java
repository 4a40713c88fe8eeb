/*
 * Static session state shared by login, loading and logout. It owns the save record, the loading
 * overlay, the dialogs and the login-side screens, plus the server list and user credentials.
 * initSession must run before anything reads saveData, loadingScreen or dialog. initConnection
 * builds the server dialog and the role screens once. loadData consumes the login packet, and the
 * logout methods post tasks that reset these fields and notify registered SessionListeners.
 */
package com.solnonia.session;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.LoadingTransition;
import com.solnonia.actor.Hero;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.loading.CreateRoleScreen;
import com.solnonia.loading.ItemGridPage;
import com.solnonia.loading.LoginScreen;
import com.solnonia.loading.RoleListScreen;
import com.solnonia.loading.ServerEntry;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.data.StringTable;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

public final class GameSession {
    public static LoadingScreen loadingScreen = null;
    public static Dialog dialog = null;
    public static ServerDialog serverDialog = null;
    public static LoginScreen loginScreen = null;
    public static ItemGridPage resources = null;
    public static CreateRoleScreen createRoleScreen = null;
    public static RoleListScreen roleListScreen = null;
    public static SaveData saveData = null;
    /**
     * Created in the static initializer, so listeners can be added before initSession. The logout
     * tasks notify them.
     */
    static ArrayList sessionListeners;
    public static boolean loading;
    public static boolean paused;
    public static int loginType;
    public static boolean ready;
    public static boolean sessionActive;
    public static ArrayList serverList;
    public static long lastPing;
    public static long serverTime;
    public static String userName;
    public static String userToken;
    public static Entity currentRoom;
    public static ServerEntry selectedServer;
    public static boolean kicked;
    public static boolean reconnecting;
    public static String resDir;
    public static String rmsName;
    public static String dataRmsName;
    public static String downloadDir;
    public static long lastSaveTime;
    public static final StringTable questionTable;
    private static final String[] questionBank = {"\u6211\u7684\u540d\u5b57?", "\u6211\u7684\u751f\u65e5?",
            "\u6211\u6bd5\u4e1a\u7684\u5c0f\u5b66?", "\u6211\u6700\u559c\u6b22\u7684\u7535\u5f71?",
            "\u6211\u6700\u559c\u6b22\u7684\u8fd0\u52a8?", "\u6211\u6700\u559c\u6b22\u7684\u97f3\u4e50?"};

    public GameSession() {
        super();
    }

    public static void initSession() {
        // The record store name comes from rmsName, which the static block sets; load fills the
        // fields from any stored record.
        GameSession.saveData = new SaveData(GameSession.rmsName);
        GameSession.saveData.load();
        GameSession.loadingScreen = new LoadingScreen();
        GameSession.dialog = new Dialog();
    }

    public static void addListener(final SessionListener sessionListener) {
        GameSession.sessionListeners.add(sessionListener);
    }

    /**
     * Linear search by serverId; returns the first match, or null when no listed server has that
     * id.
     */
    public static ServerEntry findServer(final int n) {
        for (int i = 0; i < GameSession.serverList.size(); ++i) {
            final ServerEntry serverEntry = (ServerEntry)GameSession.serverList.get(i);
            if (serverEntry.serverId == n) {
                return serverEntry;
            }
        }
        return null;
    }

    /**
     * Reads the login packet in a fixed order that must match the sender: server time (long),
     * difficulty (byte), tier flag (byte), then tier (byte) and width (short) only when the flag
     * is positive, then height and offset (shorts), state and type (bytes), and finally the rank
     * list. Progress messages mark four stages.
     */
    public static void loadData(final Packet packet) {
        LoadingTransition.INSTANCE.show("...\u52a0\u8f7d\u6570\u636e\u53051/4...");
        GameSession.loginScreen.setShown(false);
        GameSession.loginScreen.release();
        // The current entity id is stored in the save record before any packet fields are read.
        GameSession.saveData.timestamp = Entity.current().id;
        GameSession.saveData.save();
        LoadingTransition.INSTANCE.show("...\u52a0\u8f7d\u6570\u636e\u53052/4...");
        GameSession.serverTime = packet.readLong();
        GameScreen.difficulty = packet.readByte();
        final Entity entity = Entity.current();
        // Objects are initialized and the hero is created before the entity fields below are
        // filled in.
        GameScreen.instance.initObjects();
        GameScreen.hero = new Hero(entity.id);
        entity.tierFlag = packet.readByte();
        if (entity.tierFlag > 0) {
            entity.tier = packet.readByte();
            entity.width = packet.readShort();
        }
        entity.height = packet.readShort();
        entity.offset = packet.readShort();
        entity.state = packet.readByte();
        entity.type = packet.readByte();
        LoadingTransition.INSTANCE.show("...\u52a0\u8f7d\u6570\u636e\u53053/4...");
        ProtocolHandler.INSTANCE.readRankList(packet);
        LoadingTransition.INSTANCE.show("...\u52a0\u8f7d\u6570\u636e\u53054/4...");
        ChannelSdkHandler.instance.checkChannelLogin();
        MailDispatcher.getInstance().reset();
    }

    /**
     * Guarded on serverDialog, so repeated calls create these screens only once.
     */
    public static void initConnection() {
        if (GameSession.serverDialog == null) {
            GameSession.serverDialog = new ServerDialog();
            GameSession.createRoleScreen = new CreateRoleScreen();
            GameSession.roleListScreen = new RoleListScreen();
            GameSession.resources = new ItemGridPage();
            GameSession.roleListScreen.initScreen();
            GameSession.createRoleScreen.initScreen();
        }
    }

    /**
     * Requires userName to be set. When no valid account is saved, or a different account logs in,
     * the saved server is cleared so it is not reused (a saved "a" followed by a login as "b"
     * clears it). The new credentials are then saved.
     */
    public static void reloadSave() {
        final SaveData saveData = GameSession.saveData;
        final String userName = GameSession.userName;
        final String userToken = GameSession.userToken;
        if (!saveData.isAccountValid() || !userName.equals(saveData.account)) {
            saveData.clearServer();
        }
        saveData.account = userName;
        saveData.password = userToken;
        saveData.save();
        GameSession.sessionActive = true;
    }

    /**
     * Does nothing when no server has been chosen.
     */
    public static void applyServer() {
        if (GameSession.selectedServer != null) {
            GameSession.saveData.selectServer(GameSession.selectedServer);
        }
    }

    public static void clearRoomState() {
        Entity.registry.clear();
        GameSession.currentRoom = null;
    }

    /**
     * Requires selectedServer. The server name is coloured ff0000 between text coloured ffffff,
     * and LoginBackCallback acts only on button 0.
     */
    public static void confirmDisconnect() {
        Dialog.createDialog().showConfirmCancel(HtmlTags.color("\u4f60\u786e\u5b9a\u8981\u65ad\u5f00\u4e0e ", "ffffff") + HtmlTags.color(GameSession.selectedServer.serverName, "ff0000") + HtmlTags.color(" \u670d\u52a1\u5668\u7684\u8fde\u63a5\u8fd4\u56de\u5230\u767b\u5f55\u754c\u9762\u5417\uff1f", "ffffff"), new LoginBackCallback());
    }

    /**
     * Full logout back to the start of login, run as LogoutFullTask through the engine's loading
     * path.
     */
    public static void logoutToLogin() {
        EngineDispatcher.postWithLoading(new LogoutFullTask());
    }

    /**
     * Returns to server selection through LogoutSoftTask, which keeps selectedServer.
     */
    public static void logoutKeepServer() {
        EngineDispatcher.postWithLoading(new LogoutSoftTask());
    }

    static {
        // Copies each fixed question string into questionTable, in order, when the class loads.
        questionTable = new StringTable(GameSession.questionBank.length);
        for (int i = 0; i < GameSession.questionBank.length; i++) {
            questionTable.set(i, GameSession.questionBank[i]);
        }
        GameSession.loading = false;
        GameSession.paused = false;
        GameSession.loginType = 1;
        GameSession.resDir = "knight_res";
        GameSession.rmsName = "krms";
        GameSession.dataRmsName = "drms";
        GameSession.downloadDir = "downres";
        GameSession.ready = false;
        GameSession.sessionActive = false;
        GameSession.serverList = new ArrayList();
        GameSession.lastPing = 0L;
        GameSession.userName = null;
        GameSession.userToken = null;
        GameSession.currentRoom = null;
        GameSession.selectedServer = null;
        GameSession.kicked = false;
        GameSession.reconnecting = false;
        GameSession.lastSaveTime = 0L;
        GameSession.sessionListeners = new ArrayList();
    }
}
