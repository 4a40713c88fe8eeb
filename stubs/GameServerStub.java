/*
 * A PLAIN STAND-IN SERVER FOR LOCAL TESTS. It is not the real account/platform server or game
 * server, which cannot be had; it answers the client's requests from a small in-memory state
 * seeded from stubs/seed.txt: this class the login path and the world, its parts (the Area
 * classes beside it: quests, social, generals, items, shops, battles, activities, legions, souls,
 * rankings, star map, spirit) the rest of the game.
 *
 * One process plays both servers: the client tells them apart by frame type (2 = account/platform
 * requests from ServerMessageHandler.createPacket, 4 = game requests from PacketSender.newPacket),
 * so the server list it hands out (reply 99) points back at this same 127.0.0.1 port.
 *
 * Wire format, as the client's net/Message2, net/MessageReader and io/stream code use it:
 *   frame  = int32 length (= 3 + body length), int8 type, int16 id, body; all big-endian
 *   string = int32 byte length, then that many UTF-8 bytes (length <= 0 reads as "")
 *
 * Answered here: type 2 ids 0, 1, 2, 3, 4, 5, 6, 10, 99, 103, 7005; type 4 ids 1804, 1808, 1820, 6004,
 * 6014, 7800, 7801, 7802, 7804, 7822, 7933 (and 1801 position sync, recorded without an answer);
 * id 88 (heartbeat) is echoed with the request's type. 7802 is followed by pushed 7613 (feature
 * list), 1800 (world state), 1801 (entities) and 1802 (hero stats); a level change (1804) by 1800
 * and 1801. Other requests go to the parts, each answering its own ids; one that no part takes is
 * logged to stderr and not answered. The per-request layouts are written above each handler.
 * When reply 99 offers a patch or a client version, start also starts FileServer, its download
 * server, on the game port + 1.
 *
 * Run:   java -cp <classes> stubs.GameServerStub [port [seedFile]]     (port 9527 by default)
 * Tests: GameServerStub s = new GameServerStub(); int port = s.start(0); ... s.stop();
 * The seed file is taken from the constructor, else the system property stub.seed, else
 * stubs/seed.txt or seed.txt below the working directory.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GameServerStub {
    public static final int DEFAULT_PORT = 9527;

    /** Frame types: account/platform requests and replies, and game requests and replies. */
    static final int TYPE_PLATFORM = 2;
    static final int TYPE_GAME = 4;

    /** Largest body accepted from a client; a bigger length means the stream is out of step. */
    private static final int MAX_BODY = 1 << 20;

    private final Path seedFile;
    State state;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    /** The download server of an offered patch or version (FileServer), else null. */
    private FileServer files;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running;

    public GameServerStub() {
        this(null);
    }

    /** seed may be null: the default places listed at the top of this file are tried. */
    public GameServerStub(Path seed) {
        this.seedFile = seed;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = args.length > 1 ? Paths.get(args[1]) : null;
        GameServerStub server = new GameServerStub(seed);
        int bound = server.start(port);
        log("stand-in server listening on 127.0.0.1:" + bound);
        server.acceptThread.join();
    }

    /**
     * Loads the seed (fresh state on every start) and listens on 127.0.0.1:port, 0 meaning any free
     * port. Returns the bound port.
     */
    public synchronized int start(int port) throws IOException {
        if (running) {
            throw new IllegalStateException("already started on port " + getPort());
        }
        state = State.load(findSeed(seedFile), newAreas());
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        serverSocket = socket;
        running = true;
        acceptThread = new Thread(this::acceptLoop, "stub accept " + socket.getLocalPort());
        acceptThread.start();
        if (offered("patch") != null || offered("update") != null) {
            // The file server of the offered patch or version: on game.server.host, the next port
            String host = System.getProperty("game.server.host", socket.getInetAddress().getHostAddress());
            try {
                files = new FileServer(host, port == 0 ? 0 : port + 1);
                log("file server at " + files.url(""));
            } catch (IOException e) {
                log("file server on " + host + ":" + (port + 1) + " not started: " + e);
            }
        }
        return socket.getLocalPort();
    }

    /** Closes the listening socket and every client connection, and waits for the accept thread. */
    public void stop() {
        Thread accept;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            closeQuietly(serverSocket);
            if (files != null) {
                files.stop();
                files = null;
            }
            for (Socket s : clients) {
                closeQuietly(s);
            }
            accept = acceptThread;
        }
        try {
            accept.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The bound port, or -1 when not started. */
    public synchronized int getPort() {
        return serverSocket == null || serverSocket.isClosed() ? -1 : serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (running) {
            Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                break;
            }
            clients.add(client);
            Thread t = new Thread(() -> serve(client), "stub client " + client.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    // ============ one connection ============

    /** What a connection knows about its client: the account of the game login and the entered role. */
    static final class Session {
        String account;
        int serverId;
        long roleId;
        /** The connection's stream; push writes a frame to it (another connection's answer). */
        OutputStream out;

        void push(byte[] frame) {
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                log("push to " + account + ": " + e);
            }
        }
    }

    /** The open connections, for answers that reach other clients (Session.push). */
    final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    private void serve(Socket socket) {
        Session session = new Session();
        sessions.add(session);
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            session.out = out;
            byte[] header = new byte[7];
            while (running) {
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    break;
                }
                int len = ((header[0] & 0xFF) << 24) | ((header[1] & 0xFF) << 16)
                        | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                int type = header[4];
                int id = (short) (((header[5] & 0xFF) << 8) | (header[6] & 0xFF));
                int bodyLength = len - 3;
                if (bodyLength > MAX_BODY) {
                    log("frame length " + len + " of type " + type + " id " + id + " is too large; closing");
                    break;
                }
                byte[] body = new byte[Math.max(0, bodyLength)];
                in.readFully(body);
                List<byte[]> replies;
                try {
                    replies = handle(session, type, id, new In(body));
                } catch (IndexOutOfBoundsException e) {
                    log("request type=" + type + " id=" + id + " is shorter than expected (" + body.length
                            + " bytes): " + e.getMessage() + "; not answered");
                    continue;
                }
                synchronized (out) {
                    for (byte[] frame : replies) {
                        out.write(frame);
                    }
                    out.flush();
                }
            }
        } catch (SocketException e) {
            // closed by the client or by stop()
        } catch (IOException e) {
            if (running) {
                log("connection " + socket.getRemoteSocketAddress() + ": " + e);
            }
        } finally {
            if (session.roleId != 0) {
                state.leave(session.roleId);
            }
            sessions.remove(session);
            clients.remove(socket);
            closeQuietly(socket);
        }
    }

    /** Returns the frames to send back, in order; an empty list means no answer. */
    List<byte[]> handle(Session session, int type, int id, In in) {
        List<byte[]> replies = new ArrayList<>();
        if (id == 88) {
            // Heartbeat (KnightGameLogic, every 30 s, empty body). The client's GameServer takes any
            // id 88 as the pong and only looks at the id, so the request's type is echoed back.
            replies.add(new Out(type, 88).frame());
            return replies;
        }
        if (type == TYPE_PLATFORM) {
            switch (id) {
                case 99: replies.add(versionCheck(in)); return replies;
                case 0: replies.add(quickStart()); return replies;
                case 1: replies.add(register(in)); return replies;
                case 10: replies.add(login(in)); return replies;
                case 2: replies.add(gameLogin(session, in)); return replies;
                case 3: replies.add(setSecurityQuestion(in)); return replies;
                case 5: replies.add(getSecurityQuestion(in)); return replies;
                case 4: replies.add(resetPassword(in)); return replies;
                case 6: replies.add(changePassword(in)); return replies;
                case 7005: replies.add(securityHelp()); return replies;
                case 103: replies.add(channelLogin(in)); return replies;
                default: break;
            }
        } else if (type == TYPE_GAME) {
            switch (id) {
                case 7801: replies.add(roleList(session, false)); return replies;
                case 7822: replies.add(roleList(session, true)); return replies;
                case 7933: replies.add(randomName(in)); return replies;
                case 7800: replies.add(createRole(session, in)); return replies;
                case 7804: replies.add(deleteRole(session, in)); return replies;
                case 7802: return enterWorld(session, in);
                case 1801: recordPosition(session, in); return replies;
                case 1804: return selectLevel(session, in);
                case 1820: replies.add(worldMap(session)); return replies;
                case 6004: replies.add(autoPath(session, -1)); return replies;
                case 6014: replies.add(autoPath(session, in.readInt())); return replies;
                case 1808: return featureRequest(session, in);
                default: break;
            }
        }
        if (type == TYPE_GAME) {
            for (Area area : state.areas) {
                if (area.handle(session, id, in, replies)) {
                    return replies;
                }
            }
        }
        log("unknown request type=" + type + " id=" + id + " (" + in.length() + " body bytes); not answered");
        return replies;
    }

    /**
     * The answers of one part of the game (its own file in stubs/), made fresh with each state.
     * handle answers a game request (type 4) it knows into replies and returns true; seed takes
     * the seed.txt lines of its own kinds and returns true; enteredWorld adds pushes after 7802.
     */
    interface Area {
        boolean handle(Session session, int id, In in, List<byte[]> replies);

        default boolean seed(String kind, String rest) {
            return false;
        }

        default void enteredWorld(Session session, Role role, List<byte[]> replies) {
        }

        /** Writes the 1800 NPC events (EntityTracker.readEvents) of the role's level and returns true. */
        default boolean levelEvents(Role role, Out out) {
            return false;
        }

        /** Adds pushes that go before the 1800 of the level a role moves to (1804), e.g. a cutscene. */
        default void enteringLevel(Session session, Role role, List<byte[]> replies) {
        }

        /** The NPC that auto-path (6014) walks to for an id this area knows (e.g. a quest), or null. */
        default Npc pathTarget(Session session, int id) {
            return null;
        }

        /** Answers a feature request (1808) of an NPC entry this area serves, and returns true. */
        default boolean feature(Session session, Role role, int functionId, List<byte[]> replies) {
            return false;
        }

        /** True for a level that is a floor of a dungeon copy (1800's locked flag). */
        default boolean copyLevel(int levelId) {
            return false;
        }
    }

    /** The registered part of the given class (newAreas registers each part once). */
    <T> T part(Class<T> part) {
        for (Area area : state.areas) {
            if (part.isInstance(area)) {
                return part.cast(area);
            }
        }
        throw new IllegalStateException("no " + part.getSimpleName());
    }

    /** The areas, each given this server so it can reach the state and the role of a session. */
    private List<Area> newAreas() {
        List<Area> areas = new ArrayList<>();
        areas.add(new QuestStub(this));
        areas.add(new SocialStub(this));
        areas.add(new GeneralStub(this));
        areas.add(new ItemStub(this));
        areas.add(new ShopStub(this));
        areas.add(new BattleStub(this));
        areas.add(new ActivityStub(this));
        areas.add(new LegionStub(this));
        areas.add(new SoulStub(this));
        areas.add(new RankingStub(this));
        areas.add(new StarMapStub(this));
        areas.add(new SpiritStub(this));
        return areas;
    }

    /** The patch level or client version offered: -Dgame.KEY, else the seed's `set KEY`, else null. */
    private String offered(String key) {
        String value = System.getProperty("game." + key, state.setting(key));
        return value.isEmpty() ? null : value;
    }

    /** The URL of a file of the file server; the file server's port when it could not start. */
    private String fileUrl(String name) {
        return files != null ? files.url(name) : "http://" + System.getProperty("game.server.host",
                serverSocket.getInetAddress().getHostAddress()) + ":" + (serverSocket.getLocalPort() + 1) + "/" + name;
    }

    // ============ account / platform server (type 2) ============

    /*
     * 99 version check and server list. Request (ServerMessageHandler.sendClientVersion):
     *   i loginType, s clientVersion, s channelName, b 0, s description
     * Reply, read by LoginScreen.handleServerResponse and ServerEntry.readFrom:
     *   b 0 (not the error form 1), i resourceLevel, s "", i 0, i serverCount (the seed's server lines),
     *   serverCount x {i serverId, s name, s host, i port, s description, i areaId, s subtitle, b openState 0, s message},
     *   z forceUpdate, s clientVersion, s updateUrl, s noticeUrl, s patchUrl, s downloadUrl, s unused,
     *   s updateMessage, s patchMessage
     * The URLs and texts are empty unless a version or a patch is offered (offered; FileServer).
     */
    private byte[] versionCheck(In in) {
        int loginType = in.readInt();
        String version = in.readString();
        String channel = in.readString();
        log("version check: loginType=" + loginType + " version=" + version + " channel=" + channel);
        // a patch or version offered (offered): sent in place of the seed's resourceLevel and
        // clientVersion, with their URLs on the file server
        String patch = offered("patch");
        String update = offered("update");
        Out out = new Out(TYPE_PLATFORM, 99);
        out.writeByte(0);
        out.writeInt(patch != null ? Integer.parseInt(patch) : state.intSetting("resourceLevel"));
        out.writeString("");
        out.writeInt(0);
        out.writeInt(state.servers.size());
        for (Server server : state.servers) {
            out.writeInt(server.id);
            out.writeString(server.name);
            out.writeString(serverSocket.getInetAddress().getHostAddress());
            out.writeInt(serverSocket.getLocalPort());
            out.writeString(server.info);
            out.writeInt(server.areaId);
            out.writeString("");
            out.writeByte(0);
            out.writeString("");
        }
        out.writeBoolean(false);
        out.writeString(update != null ? update : state.setting("clientVersion"));
        // update, notice, patch and download urls, the unused string, the update and patch texts
        String updateUrl = update != null ? fileUrl("client" + update + ".apk") : "";
        out.writeString(updateUrl);
        out.writeString("");
        out.writeString(patch != null ? fileUrl("patch" + patch + ".zip") : "");
        out.writeString("");
        out.writeString("");
        out.writeString(update != null ? "检测到新版本" + update + "，下载地址：" + updateUrl : "");
        out.writeString(patch != null ? "检测到有资源需要更新（资源版本" + patch + "），建议使用WIFI进行下载" : "");
        return out.frame();
    }

    /*
     * 0 quick start: empty request (LoginScreen, button 200 without a saved login). Makes a new
     * account. Reply (ServerMessageHandler case 0): b 0, l serverTime, s account, s password;
     * failure b 1, s message.
     */
    private byte[] quickStart() {
        Account account = state.createGuest();
        Out out = new Out(TYPE_PLATFORM, 0);
        out.writeByte(0);
        out.writeLong(System.currentTimeMillis());
        out.writeString(account.name);
        out.writeString(account.password);
        return out.frame();
    }

    /*
     * 1 register. Request (ServerMessageHandler.sendLogin): s account, s password, b 0, s deviceId,
     * i loginMode. Reply (case 1): b 0, l accountId; failure b 1, s message.
     */
    private byte[] register(In in) {
        String name = in.readString();
        String password = in.readString();
        Out out = new Out(TYPE_PLATFORM, 1);
        String error;
        Account account = null;
        if (name.trim().isEmpty() || password.isEmpty()) {
            error = "帐号和密码不能为空";
        } else {
            account = state.register(name, password);
            error = account == null ? "帐号“" + name + "”已被注册" : null;
        }
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
        } else {
            out.writeByte(0);
            out.writeLong(account.id);
        }
        return out.frame();
    }

    /*
     * 103 channel login (ChannelSdkHandler "getlogindata" -> ServerMessageHandler.sendTextRequest):
     * i channelId, s session id from the channel SDK. Only the stand-in SDK's test session
     * (UcSdkStub.TEST_SID, channel 17) is accepted. Reply (ChannelSdkHandler.handleServerLogin):
     * z true, i channelId, i 1, s luid; failure z false, s message.
     */
    private byte[] channelLogin(In in) {
        int channel = in.readInt();
        String sid = in.readString();
        Out out = new Out(TYPE_PLATFORM, 103);
        boolean ok = channel == 17 && UcSdkStub.TEST_SID.equals(sid);
        out.writeBoolean(ok);
        if (ok) {
            out.writeInt(channel);
            out.writeInt(1);
            out.writeString(String.valueOf(UcSdkStub.TEST_UCID));
        } else {
            out.writeString("渠道登录失败");
        }
        return out.frame();
    }

    /*
     * 10 login with account and password (LoginScreen, button 3): s account, s password.
     * Reply (case 10): b 0; failure b 1, s message (shown in a dialog).
     */
    private byte[] login(In in) {
        String name = in.readString();
        String password = in.readString();
        String error = name.trim().isEmpty() ? "请输入帐号" : state.checkLogin(name, password);
        Out out = new Out(TYPE_PLATFORM, 10);
        if (error == null) {
            out.writeByte(0);
        } else {
            out.writeByte(1);
            out.writeString(error);
        }
        return out.frame();
    }

    /*
     * 2 game login (ServerManager.sendLoginRequest): s account, s password, s channelKey,
     * i serverId, s loginExtra, s clientVersion, s channelVersion, b 0, s summary.
     * Reply, type 2 (case 2): b 0, l serverTime, z false, i 0, i 0.
     * Failure: b 1, b errorCode, s message; errorCode 2 = no such account (a debug client then
     * registers), 1 = wrong password, 3 = unknown server id.
     */
    private byte[] gameLogin(Session session, In in) {
        String name = in.readString();
        String password = in.readString();
        in.readString();
        int serverId = in.readInt();
        Out out = new Out(TYPE_PLATFORM, 2);
        int code = 0;
        String error = null;
        if (state.findServer(serverId) == null) {
            code = 3;
            error = "服务器" + serverId + "不存在";
        } else if (!state.hasAccount(name)) {
            code = 2;
            error = "帐号“" + name + "”不存在";
        } else if (state.checkLogin(name, password) != null) {
            code = 1;
            error = "密码错误";
        }
        if (error != null) {
            out.writeByte(1);
            out.writeByte(code);
            out.writeString(error);
            return out.frame();
        }
        session.account = name;
        session.serverId = serverId;
        session.roleId = 0;
        out.writeByte(0);
        out.writeLong(System.currentTimeMillis());
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        return out.frame();
    }

    /*
     * 3 set the security question (LoginScreen.handleResetPassword): s account, s password,
     * b questionIndex, s answer. Reply (case 3): b status, s message (always shown).
     */
    private byte[] setSecurityQuestion(In in) {
        String name = in.readString();
        String password = in.readString();
        int question = in.readByte();
        String answer = in.readString();
        String error = state.setQuestion(name, password, question, answer);
        return statusAndMessage(3, error, "密保设置成功");
    }

    /*
     * 5 ask for the account's security question: s account. Reply (case 5): b 0, b questionIndex;
     * failure b 1, s message.
     */
    private byte[] getSecurityQuestion(In in) {
        String name = in.readString();
        int question = state.questionOf(name);
        Out out = new Out(TYPE_PLATFORM, 5);
        if (question >= 0) {
            out.writeByte(0);
            out.writeByte(question);
        } else {
            out.writeByte(1);
            out.writeString(state.hasAccount(name) ? "该帐号尚未设置密保" : "帐号“" + name + "”不存在");
        }
        return out.frame();
    }

    /*
     * 4 reset the password with the security answer: s account, b questionIndex, s answer,
     * s newPassword. Reply (case 4): b status, s message (always shown).
     */
    private byte[] resetPassword(In in) {
        String name = in.readString();
        int question = in.readByte();
        String answer = in.readString();
        String password = in.readString();
        String error = state.resetPassword(name, question, answer, password);
        return statusAndMessage(4, error, "密码已重置，请用新密码登录");
    }

    /*
     * 6 change the password: s account, s oldPassword, s newPassword. Reply (case 6): b status,
     * s message (always shown).
     */
    private byte[] changePassword(In in) {
        String name = in.readString();
        String oldPassword = in.readString();
        String newPassword = in.readString();
        String error = state.changePassword(name, oldPassword, newPassword);
        return statusAndMessage(6, error, "密码修改成功");
    }

    /* 7005 security help: empty request. Reply (LoginScreen.showServerError): s text. */
    private byte[] securityHelp() {
        Out out = new Out(TYPE_PLATFORM, 7005);
        out.writeString(state.setting("securityText"));
        return out.frame();
    }

    private static byte[] statusAndMessage(int id, String error, String success) {
        Out out = new Out(TYPE_PLATFORM, id);
        out.writeByte(error == null ? 0 : 1);
        out.writeString(error == null ? success : error);
        return out.frame();
    }

    // ============ game server (type 4) ============

    /*
     * 7801 role list (PacketSender.sendLeaveGame) and 7822 (quick-start account), both empty.
     * 7822 has no reply handler of its own: the quick-start client waits for a 7801 list and enters
     * its first role at once, so for 7822 a role is made first when the account has none.
     * Reply 7801 (PacketRouter case 7801): b genderA, b genderB, b professionCount,
     *   professionCount x {b kind, h avatarForGenderA, h avatarForGenderB, s label},
     *   b status; status 0: b roleCount, roleCount x {l roleId, s name, b profession, h level, h avatar};
     *   status 1: s message.
     */
    private byte[] roleList(Session session, boolean quickStart) {
        Out out = new Out(TYPE_GAME, 7801);
        out.writeByte(state.intSetting("genderA"));
        out.writeByte(state.intSetting("genderB"));
        out.writeByte(state.professions.size());
        for (Profession p : state.professions) {
            out.writeByte(p.kind);
            out.writeShort(p.avatarA);
            out.writeShort(p.avatarB);
            out.writeString(p.label);
        }
        if (session.account == null) {
            out.writeByte(1);
            out.writeString("请先登录游戏服务器");
            return out.frame();
        }
        if (quickStart) {
            state.ensureRole(session.account, session.serverId);
        }
        List<Role> roles = state.rolesOf(session.account, session.serverId);
        out.writeByte(0);
        out.writeByte(roles.size());
        for (Role r : roles) {
            out.writeLong(r.id);
            out.writeString(r.name);
            out.writeByte(r.profession);
            out.writeShort(r.level);
            out.writeShort(state.avatarOf(r));
        }
        return out.frame();
    }

    /*
     * 7933 random name (CreateRoleScreen.onCommand 25): i gender. Reply (CreateRoleScreen.onResponse,
     * through the Response view): b 0, s name; failure b 1, s message.
     */
    private byte[] randomName(In in) {
        int gender = in.readInt();
        String name = state.randomName(gender);
        Out out = new Out(TYPE_GAME, 7933);
        if (name != null) {
            out.writeByte(0);
            out.writeString(name);
        } else {
            out.writeByte(1);
            out.writeString("暂时想不出新名字，请自己输入");
        }
        return out.frame();
    }

    /*
     * 7800 create a role (CreateRoleScreen.onCommand 200): s name, b profession, i gender.
     * Reply (PacketRouter case 7800): b 0, l roleId, h level; failure b 1, s message (a name already
     * taken, a bad name length, a full role list, an unknown profession or gender).
     */
    private byte[] createRole(Session session, In in) {
        String name = in.readString();
        int profession = in.readByte();
        int gender = in.readInt();
        Out out = new Out(TYPE_GAME, 7800);
        Object result = session.account == null ? "请先登录游戏服务器"
                : state.createRole(session.account, session.serverId, name, profession, gender);
        if (result instanceof Role) {
            Role role = (Role) result;
            out.writeByte(0);
            out.writeLong(role.id);
            out.writeShort(role.level);
        } else {
            out.writeByte(1);
            out.writeString((String) result);
        }
        return out.frame();
    }

    /*
     * 7804 delete a role (RoleListScreen.sendRoleDelete): l roleId.
     * Reply (RoleListScreen.onResponse, through the Response view): b 0; failure b 1, s message.
     */
    private byte[] deleteRole(Session session, In in) {
        long roleId = in.readLong();
        Out out = new Out(TYPE_GAME, 7804);
        boolean deleted = session.account != null && state.deleteRole(session.account, roleId);
        if (deleted) {
            out.writeByte(0);
            if (session.roleId == roleId) {
                session.roleId = 0;
            }
        } else {
            out.writeByte(1);
            out.writeString("角色不存在");
        }
        return out.frame();
    }

    /*
     * 7802 enter the world (PacketSender.sendEnterGame): l roleId.
     * Reply (PacketRouter case 7802, then GameSession.loadData and ProtocolHandler.readRankList):
     *   b 0, l serverTime, b difficulty, b tierFlag 0 (so no tier byte and width short follow),
     *   h hp, h maxHp, b state 0, b type 0, b rankCount, rankCount x {the seed's grade lines with
     *   figures from the settings peerageLevelStep and peerageFigures};
     * failure b 1, s message.
     * On success the world state 1800 is pushed right after it (see worldState).
     */
    private List<byte[]> enterWorld(Session session, In in) {
        long roleId = in.readLong();
        List<byte[]> replies = new ArrayList<>();
        Role role = session.account == null ? null : state.roleOf(session.account, roleId);
        Out out = new Out(TYPE_GAME, 7802);
        if (role == null) {
            out.writeByte(1);
            out.writeString(session.account == null ? "请先登录游戏服务器" : "角色不存在");
            replies.add(out.frame());
            return replies;
        }
        session.roleId = role.id;
        state.enter(role);
        int maxHp = state.maxHpOf(role);
        out.writeByte(0);
        out.writeLong(System.currentTimeMillis());
        out.writeByte(state.intSetting("difficulty"));
        out.writeByte(0);
        out.writeShort(maxHp);
        out.writeShort(maxHp);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(state.grades.size());
        for (String[] g : state.grades) {
            // b type, s title, i exp, i gold, b, b, i, 6 x h, b colour key 0: rank T's exp is the role
            // level 7603 asks for it (T x peerageLevelStep), the other figures T x peerageFigures
            int type = Integer.parseInt(g[0]);
            String[] f = state.setting("peerageFigures").trim().split("\\s+");
            out.writeByte(type);
            out.writeString(g[1]);
            out.writeInt(type * state.intSetting("peerageLevelStep"));
            out.writeInt(type * Integer.parseInt(f[0]));
            out.writeByte(type * Integer.parseInt(f[1]));
            out.writeByte(type * Integer.parseInt(f[2]));
            out.writeInt(type * Integer.parseInt(f[3]));
            for (int i = 0; i < 6; i++) {
                out.writeShort(type * Integer.parseInt(f[4 + i]));
            }
            out.writeByte(0);
        }
        replies.add(out.frame());
        replies.add(featureList(role));
        replies.add(worldState(role));
        replies.add(entities(session, role));
        replies.add(heroStats(role));
        for (Area area : state.areas) {
            area.enteredWorld(session, role, replies);
        }
        return replies;
    }

    /*
     * 1800 world state, pushed after a successful 7802 (WorldPacketHandler case 1800 ->
     * GameScreen.loadState):
     *   z refuseMail, z refusePrivateChat, z blockPlayers, s serverName, s roleName, z heroLocked,
     *   i levelId, i maxLevel (0 = city, else the level return-to-city goes to), i maxHitPoints (the
     *   role's stamina, kept by ShopStub; the HUD, DungeonScreen and RefreshScreen read it as such),
     *   i sceneScriptId, h heroX, h heroY, b moveMode 0, b worldMode (SceneController.switchMode:
     *   0 city HUD, 2 return button in "back to the city" mode), all from the role's level line,
     *   b levelCount, levelCount x {the seed's stage lines} (DungeonScreen.readLevels),
     *   b stateCount, stateCount x {i npcId (a type-2 sprite of the scene), then NameTag.readFrom:
     *     i tagId, i iconId 0, s name, s subtitle, b flag 0, b entryCount,
     *     entryCount x {b state 0, h functionId, s title}} (EntityTracker.readStates), from the
     *   level's npc lines; an entry's function is run by ActionDispatcher.triggerFunction when the
     *   dialog's entry is tapped,
     *   b eventCount 0 (EntityTracker.readEvents),
     *   i 0 (skipped), z bubbleValid false, i bubbleNpcId -1 (none), i bubbleFrame 0
     */
    private byte[] worldState(Role role) {
        Level level = state.levelOf(role);
        Out out = new Out(TYPE_GAME, 1800);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeString(state.findServer(role.server).name);
        out.writeString(role.name);
        out.writeBoolean(state.areas.stream().anyMatch(a -> a.copyLevel(level.id)));
        out.writeInt(level.id);
        out.writeInt(level.returnTo);
        out.writeInt(part(ShopStub.class).staminaOf(role)[0]);
        out.writeInt(level.sceneId);
        out.writeShort(role.x);
        out.writeShort(role.y);
        out.writeByte(0);
        out.writeByte(level.mode);
        out.writeByte(state.stages.size());
        for (String[] st : state.stages) {
            // z open, z label follows, s label, s name, b stars, i target, b kind, h level (stage lines)
            out.writeBoolean(role.level >= Integer.parseInt(st[0]));
            out.writeBoolean(true);
            out.writeString(st[1]);
            out.writeString(st[2]);
            out.writeByte(Integer.parseInt(st[3]));
            out.writeInt(Integer.parseInt(st[4]));
            out.writeByte(Integer.parseInt(st[5]));
            out.writeShort(Integer.parseInt(st[0]));
        }
        List<Npc> npcs = state.npcsOf(level.id);
        out.writeByte(npcs.size());
        for (Npc npc : npcs) {
            out.writeInt(npc.id);
            out.writeInt(npc.tagId);
            out.writeInt(0);
            out.writeString(npc.name);
            out.writeString(npc.subtitle);
            out.writeByte(0);
            out.writeByte(npc.functions.size());
            for (int[] f : npc.functions) {
                out.writeByte(0);
                out.writeShort(f[0]);
                out.writeString(state.featureName(f[0]));
            }
        }
        if (state.areas.stream().noneMatch(a -> a.levelEvents(role, out))) {
            out.writeByte(0);
        }
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeInt(-1);
        out.writeInt(0);
        return out.frame();
    }

    /*
     * 1802 hero stats, pushed after 1801 on entering the world (WorldPacketHandler case 1802):
     *   i exp, i exp to the next level (level x set expPerLevel), i stamina (the 1800 value),
     *   i attack (level x set attackPerLevel), i slot 3, i slot 1, i slot 2 (the role's money, kept
     *   by ShopStub), b VIP badge 0, i 0, h mount sprite 0 (none), h walking step (set heroStep),
     *   b n + n x h the maps that show the legion-war menu (set legionWarLevels), z active false
     *   (no hang-up map), z messages false.
     */
    private byte[] heroStats(Role role) {
        long[] money = part(ShopStub.class).moneyOf(role);
        String[] war = state.setting("legionWarLevels").trim().split("\\s+");
        Out out = new Out(TYPE_GAME, 1802);
        out.writeInt(role.exp);
        out.writeInt(role.level * state.intSetting("expPerLevel"));
        out.writeInt(part(ShopStub.class).staminaOf(role)[0]);
        out.writeInt(role.level * state.intSetting("attackPerLevel"));
        out.writeInt((int) money[3]);
        out.writeInt((int) money[1]);
        out.writeInt((int) money[2]);
        out.writeByte(0);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(state.intSetting("heroStep"));
        out.writeByte(war[0].isEmpty() ? 0 : war.length);
        for (String level : war) {
            if (!level.isEmpty()) {
                out.writeShort(Integer.parseInt(level));
            }
        }
        out.writeBoolean(false);
        out.writeBoolean(false);
        return out.frame();
    }

    /*
     * 1801 from the client is the position sync (WorldPacketHandler.sendEnterWorldRequest):
     * b 2, h x, h y, b -1. The position is kept for the next 1800; nothing is answered.
     */
    private void recordPosition(Session session, In in) {
        int kind = in.readByte();
        if (kind == 2 && session.account != null && session.roleId != 0) {
            state.moveRole(session.account, session.roleId, in.readShort(), in.readShort());
        } else {
            log("position sync of kind " + kind + " ignored");
        }
    }

    /*
     * 7613 feature list, pushed after the 7802 reply and before 1800 (StatusPacketHandler case 7613 ->
     * TaskManager.loadTaskList, which loadState's showMenuOnLoad flag comes from):
     *   z showMenuOnLoad false, i count,
     *   count x {h groupId (0 or a featuregroup line's first id), h featureId, z enabled, z visible,
     *            visible only: i iconResourceId, i priority, b area (1 top row, 2 bottom bar,
     *            3 right column), z locked false}
     * Every feature line of the seed is sent, enabled when the role's level reaches the line's
     * level; lines with area 0 are sent not visible (no icon: the HUD's own buttons 172-177, the
     * tabs of a screen and features only NPC dialogs offer), since TaskManager.showTask throws for
     * a visible entry outside the three areas. Grouped features come after the others, since the
     * client puts a grouped entry's icon under its group's, which must be known by then.
     */
    private byte[] featureList(Role role) {
        Out out = new Out(TYPE_GAME, 7613);
        out.writeBoolean(false);
        out.writeInt(state.features.size());
        List<Feature> list = new ArrayList<>(state.features);
        list.sort((a, b) -> Boolean.compare(a.group != 0, b.group != 0));
        for (Feature f : list) {
            boolean visible = f.area != 0;
            out.writeShort(f.group);
            out.writeShort(f.id);
            out.writeBoolean(role.level >= f.minLevel);
            out.writeBoolean(visible);
            if (visible) {
                out.writeInt(f.icon);
                out.writeInt(f.priority);
                out.writeByte(f.area);
                out.writeBoolean(false);
            }
        }
        return out.frame();
    }

    /*
     * 1801 entities of the role's level, pushed after each 1800 (WorldPacketHandler case 1801):
     *   entries {b 0, i levelId (the client drops the rest unless it is its level), b keyType,
     *            l keyId, s name, h level, h animationId (Monster.changeToAnimation), h companionAnim -1
     *            (Wanderer: none), i mode 0, b kind 0, i hp 0 (drawn as an icon id when positive),
     *            h x, h y}, then b -1.
     * The entries are the seed's actor lines of that level (key type 6 wanders, 1 is a player) and
     * the roles other connections have in the world on the same level (type 1, their avatar). The
     * client's own hero is not among them: loadState adds it.
     */
    private byte[] entities(Session session, Role role) {
        Out out = new Out(TYPE_GAME, 1801);
        List<Actor> list = new ArrayList<>(state.actorsOf(role.mapId));
        for (Role other : state.playersOn(role.mapId)) {
            if (other.id != role.id) {
                list.add(new Actor(role.mapId, 1, other.id, other.name, other.level, state.avatarOf(other),
                        other.x, other.y));
            }
        }
        for (Actor a : list) {
            out.writeByte(0);
            out.writeInt(a.levelId);
            out.writeByte(a.type);
            out.writeLong(a.id);
            out.writeString(a.name);
            out.writeShort(a.level);
            out.writeShort(a.anim);
            out.writeShort(-1);
            out.writeInt(0);
            out.writeByte(0);
            out.writeInt(0);
            out.writeShort(a.x);
            out.writeShort(a.y);
        }
        out.writeByte(-1);
        return out.frame();
    }

    /*
     * 1804 select a level (PacketSender.sendSelectLevel: map tile, return to the city, features
     * 121/122/514; Hero's zone contact sends the same id with its own fields):
     *   i levelId, i pathResult, h 0, h 0, b 0.
     * A level of the seed moves the role there (its start position) and is answered with 1800 and
     * 1801 for it, as entering the world is. Another id is answered with 1869 (s message: shown,
     * and the world screen leaves its loading state 3).
     */
    private List<byte[]> selectLevel(Session session, In in) {
        int levelId = in.readInt();
        List<byte[]> replies = new ArrayList<>();
        Role role = currentRole(session);
        Level level = state.levels.get(levelId);
        if (role == null || level == null) {
            Out out = new Out(TYPE_GAME, 1869);
            out.writeString(role == null ? "请先进入游戏" : "地图" + levelId + "不存在");
            replies.add(out.frame());
            return replies;
        }
        state.moveRoleTo(role, level);
        for (Area area : state.areas) {
            area.enteringLevel(session, role, replies);
        }
        replies.add(worldState(role));
        replies.add(entities(session, role));
        return replies;
    }

    /*
     * 1820 world map (MapScene.playMusicTrack, sent by the return button in city mode), empty.
     * Reply (WorldPacketHandler case 1820 -> MapScene.load, then the map opens):
     *   i mapCount, mapCount x {i levelId, z open}, i triggerCount, triggerCount x {i id, z open,
     *   s label}, i pointCount 0.
     * The maps are the seed's level lines but a copy's floors, open when the role's level reaches the line's level;
     * the map taps them by these ids (form 5 of the placeholder art has a tile per level). MapScene
     * compares every tapped id with the first and last trigger id and so needs one trigger: the
     * seed's mapTrigger tile, open with its level's name when a level line names it (a dungeon
     * copy, BattleStub) and the role's level reaches it, else closed.
     */
    private byte[] worldMap(Session session) {
        Role role = currentRole(session);
        Out out = new Out(TYPE_GAME, 1820);
        List<Level> maps = new ArrayList<>();
        for (Level level : state.levels.values()) {
            if (state.areas.stream().noneMatch(a -> a.copyLevel(level.id))) {
                maps.add(level);
            }
        }
        out.writeInt(maps.size());
        for (Level level : maps) {
            out.writeInt(level.id);
            out.writeBoolean(role != null && role.level >= level.minLevel);
        }
        out.writeInt(1);
        Level copy = state.levels.get(state.intSetting("mapTrigger"));
        out.writeInt(state.intSetting("mapTrigger"));
        out.writeBoolean(copy != null && role != null && role.level >= copy.minLevel);
        out.writeString(copy == null ? "" : copy.name);
        out.writeInt(0);
        return out.frame();
    }

    /*
     * 6004 auto-path (NavButton.navigate with no function text), empty; 6014 the same for a
     * function (TaskPacketHandler.sendToggle): i functionId, z flag.
     * Reply 1805 (WorldPacketHandler -> AutoPathTask.handlePathPacket, then GameScreen.onUpdate
     * walks the steps): i result 1, s message, steps {b 2, l npcId} (walk to the NPC, then its
     * dialog opens), b -1.
     * The target is the first NPC of the role's level that offers the function (6014), or the
     * level's first NPC (6004); with none, the reply has no step and only the message.
     */
    private byte[] autoPath(Session session, int functionId) {
        Role role = currentRole(session);
        Npc target = null;
        for (Area area : state.areas) {
            target = target != null ? target : area.pathTarget(session, functionId);
        }
        for (Npc npc : role == null || target != null ? List.<Npc>of() : state.npcsOf(role.mapId)) {
            if (functionId == -1 || npc.offers(functionId)) {
                target = npc;
                break;
            }
        }
        Out out = new Out(TYPE_GAME, 1805);
        out.writeInt(1);
        out.writeString(target == null ? "附近没有可前往的目标" : "前往" + target.name
                + (target.levelId == role.mapId ? "" : "（" + state.levels.get(target.levelId).name + "）"));
        if (target != null && target.levelId == role.mapId) {
            out.writeByte(2);
            out.writeLong(target.id);
        }
        out.writeByte(-1);
        return out.frame();
    }

    /*
     * 1808 a feature the client hands to the server (ActionDispatcher.sendRequestWithText: an NPC
     * dialog entry whose id no client screen serves): h functionId, s text.
     * Reply 1899 (WorldPacketHandler: s message shown, and the waiting screen the request opened is
     * hidden): what the stand-in did, naming the feature of the seed; or an area's own answer.
     */
    private List<byte[]> featureRequest(Session session, In in) {
        int functionId = in.readShort();
        String text = in.readString();
        Role role = currentRole(session);
        List<byte[]> replies = new ArrayList<>();
        for (Area area : state.areas) {
            if (role != null && area.feature(session, role, functionId, replies)) {
                return replies;
            }
        }
        Out out = new Out(TYPE_GAME, 1899);
        if (role == null) {
            out.writeString("请先进入游戏");
        } else if (state.featureName(functionId).isEmpty()) {
            out.writeString("功能" + functionId + "不存在");
        } else {
            out.writeString(state.featureName(functionId) + "：已完成" + (text.isEmpty() ? "" : "（" + text + "）"));
        }
        replies.add(out.frame());
        return replies;
    }

    /** The role this connection has entered the world with, or null. */
    Role currentRole(Session session) {
        return session.account == null ? null : state.roleOf(session.account, session.roleId);
    }

    // ============ state ============

    static final class Account {
        final long id;
        final String name;
        String password;
        int question = -1;
        String answer = "";

        Account(long id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    static final class Role {
        final long id;
        final String account;
        final int server;
        final String name;
        final int profession;
        final int gender;
        int level;
        /** Experience toward the next level (1802, 7610). */
        int exp;
        int x;
        int y;
        /** The level (map) the role is on; 0 until it first enters, then the seed's levelId. */
        int mapId;

        Role(long id, String account, int server, String name, int profession, int gender, int level) {
            this.id = id;
            this.account = account;
            this.server = server;
            this.name = name;
            this.profession = profession;
            this.gender = gender;
            this.level = level;
        }
    }

    /** One entry of the server list; every entry is this process's own address. */
    static final class Server {
        final int id;
        final int areaId;
        final String name;
        final String info;

        Server(int id, int areaId, String name, String info) {
            this.id = id;
            this.areaId = areaId;
            this.name = name;
            this.info = info;
        }
    }

    /** A feature line: one entry of the 7613 list. */
    static final class Feature {
        final int id;
        final int area;
        final int icon;
        final int priority;
        final int minLevel;
        final String name;
        /** The feature whose icon stands for this one (a featuregroup line), or 0. */
        int group;

        Feature(int id, int area, int icon, int priority, int minLevel, String name) {
            this.id = id;
            this.area = area;
            this.icon = icon;
            this.priority = priority;
            this.minLevel = minLevel;
            this.name = name;
        }
    }

    /** A level line: a map the roles can be on. */
    static final class Level {
        final int id;
        final int sceneId;
        final int returnTo;
        final int mode;
        final int startX;
        final int startY;
        final int minLevel;
        final String name;

        Level(int id, int sceneId, int returnTo, int mode, int startX, int startY, int minLevel, String name) {
            this.id = id;
            this.sceneId = sceneId;
            this.returnTo = returnTo;
            this.mode = mode;
            this.startX = startX;
            this.startY = startY;
            this.minLevel = minLevel;
            this.name = name;
        }
    }

    /** An npc line: the dialog data of a type-2 sprite of a level's scene. */
    static final class Npc {
        final int levelId;
        final int id;
        final int tagId;
        final String name;
        final String subtitle;
        /** {functionId} per dialog entry. */
        final List<int[]> functions = new ArrayList<>();

        Npc(int levelId, int id, int tagId, String name, String subtitle) {
            this.levelId = levelId;
            this.id = id;
            this.tagId = tagId;
            this.name = name;
            this.subtitle = subtitle;
        }

        boolean offers(int functionId) {
            for (int[] f : functions) {
                if (f[0] == functionId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** An actor line (or another connection's role): one 1801 entry. */
    static final class Actor {
        final int levelId;
        final int type;
        final long id;
        final String name;
        final int level;
        final int anim;
        final int x;
        final int y;

        Actor(int levelId, int type, long id, String name, int level, int anim, int x, int y) {
            this.levelId = levelId;
            this.type = type;
            this.id = id;
            this.name = name;
            this.level = level;
            this.anim = anim;
            this.x = x;
            this.y = y;
        }
    }

    static final class Profession {
        final int kind;
        final int avatarA;
        final int avatarB;
        final String label;

        Profession(int kind, int avatarA, int avatarB, String label) {
            this.kind = kind;
            this.avatarA = avatarA;
            this.avatarB = avatarB;
            this.label = label;
        }
    }

    /** Accounts, roles and settings; every method that touches them is synchronized. */
    static final class State {
        private static final Charset GBK = Charset.isSupported("GBK") ? Charset.forName("GBK") : null;

        final Map<String, String> settings = new HashMap<>();
        final List<Server> servers = new ArrayList<>();
        final List<Profession> professions = new ArrayList<>();
        private final Map<String, Account> accounts = new LinkedHashMap<>();
        private final List<Role> roles = new ArrayList<>();
        private final Map<String, List<String>> names = new HashMap<>();
        final List<Feature> features = new ArrayList<>();
        /** grade lines: {type, title} of the 7802 rank table (Grade.all; Grade.byIndex). */
        final List<String[]> grades = new ArrayList<>();
        /** stage lines: {level, label, name, stars, target, kind} of the 1800 stage list. */
        final List<String[]> stages = new ArrayList<>();
        final Map<Integer, Level> levels = new LinkedHashMap<>();
        private final List<Npc> npcs = new ArrayList<>();
        private final List<Actor> actors = new ArrayList<>();
        /** Roles entered in the world by a connection that is still open. */
        private final Set<Long> present = ConcurrentHashMap.newKeySet();
        private final Random random = new Random();
        private long nextAccountId = 1;
        private long nextRoleId = 100001;

        /** The parts of the game answered in their own files (see Area). */
        List<Area> areas = new ArrayList<>();

        static State load(Path file, List<Area> areas) throws IOException {
            State s = new State();
            s.areas = areas;
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n);
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    s.apply(line);
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + (n + 1) + ": " + e.getMessage() + ": " + line, e);
                }
            }
            for (String key : new String[] {"clientVersion", "resourceLevel",
                    "maxRoles", "startLevel", "genderA", "genderB", "questionCount", "levelId", "mapTrigger"}) {
                if (!s.settings.containsKey(key)) {
                    throw new IOException(file + ": missing setting " + key);
                }
            }
            if (s.servers.isEmpty()) {
                throw new IOException(file + ": no server lines");
            }
            if (s.professions.isEmpty()) {
                throw new IOException(file + ": no profession lines");
            }
            if (!s.levels.containsKey(s.intSetting("levelId"))) {
                throw new IOException(file + ": levelId names no level line");
            }
            return s;
        }

        private void apply(String line) {
            String[] f = line.split("\\s+", 2);
            String rest = f.length > 1 ? f[1] : "";
            switch (f[0]) {
                case "set": {
                    String[] kv = rest.split("\\s+", 2);
                    settings.put(kv[0], kv.length > 1 ? kv[1] : "");
                    break;
                }
                case "server": {
                    String[] v = rest.split("\\s+", 4);
                    servers.add(new Server(Integer.parseInt(v[0]), Integer.parseInt(v[1]), v[2], v.length > 3 ? v[3] : ""));
                    break;
                }
                case "profession": {
                    String[] p = rest.split("\\s+", 4);
                    professions.add(new Profession(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                            Integer.parseInt(p[2]), p.length > 3 ? p[3] : ""));
                    break;
                }
                case "account": {
                    String[] a = rest.split("\\s+");
                    Account account = register(a[0], a[1]);
                    if (account == null) {
                        throw new IllegalArgumentException("account listed twice");
                    }
                    if (a.length > 3) {
                        account.question = Integer.parseInt(a[2]);
                        account.answer = a[3];
                    }
                    break;
                }
                case "role": {
                    String[] r = rest.split("\\s+");
                    if (!accounts.containsKey(r[0])) {
                        throw new IllegalArgumentException("role of an unknown account");
                    }
                    if (findServer(Integer.parseInt(r[1])) == null) {
                        throw new IllegalArgumentException("role on an unknown server");
                    }
                    addRole(r[0], Integer.parseInt(r[1]), r[2], Integer.parseInt(r[3]), Integer.parseInt(r[4]),
                            Integer.parseInt(r[5]));
                    break;
                }
                case "feature": {
                    String[] w = rest.split("\\s+", 6);
                    // A later line for the same id (another part's section) takes the earlier one's place.
                    features.removeIf(old -> old.id == Integer.parseInt(w[0]));
                    features.add(new Feature(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3]), Integer.parseInt(w[4]), w.length > 5 ? w[5] : ""));
                    break;
                }
                case "featuregroup": {
                    String[] w = rest.split("\\s+");
                    for (Feature member : features) {
                        for (int i = 1; i < w.length; i++) {
                            member.group = member.id == Integer.parseInt(w[i]) ? Integer.parseInt(w[0]) : member.group;
                        }
                    }
                    break;
                }
                case "level": {
                    String[] w = rest.split("\\s+", 8);
                    Level level = new Level(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]),
                            Integer.parseInt(w[6]), w.length > 7 ? w[7] : "");
                    levels.put(level.id, level);
                    break;
                }
                case "npc": {
                    String[] w = rest.split("\\s+");
                    Npc npc = new Npc(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3],
                            w[4].equals("-") ? "" : w[4]);
                    for (int i = 5; i < w.length; i++) {
                        npc.functions.add(new int[] {Integer.parseInt(w[i])});
                    }
                    npcs.add(npc);
                    break;
                }
                case "actor": {
                    String[] w = rest.split("\\s+");
                    actors.add(new Actor(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Long.parseLong(w[2]), w[3],
                            Integer.parseInt(w[4]), Integer.parseInt(w[5]), Integer.parseInt(w[6]),
                            Integer.parseInt(w[7])));
                    break;
                }
                case "stage":
                    stages.add(rest.split("\\s+"));
                    break;
                case "grade":
                    grades.add(rest.split("\\s+", 2));
                    break;
                case "names": {
                    String[] w = rest.split("\\s+");
                    List<String> list = names.computeIfAbsent(w[0], k -> new ArrayList<>());
                    for (int i = 1; i < w.length; i++) {
                        list.add(w[i]);
                    }
                    break;
                }
                default:
                    for (Area area : areas) {
                        if (area.seed(f[0], rest)) {
                            return;
                        }
                    }
                    throw new IllegalArgumentException("unknown line kind " + f[0]);
            }
        }

        String setting(String key) {
            String value = settings.get(key);
            return value == null ? "" : value;
        }

        int intSetting(String key) {
            String value = settings.get(key);
            return value == null ? 0 : Integer.parseInt(value.trim());
        }

        synchronized boolean hasAccount(String name) {
            return accounts.containsKey(name);
        }

        /** A new account, or null if the name is taken. */
        synchronized Account register(String name, String password) {
            if (accounts.containsKey(name)) {
                return null;
            }
            Account account = new Account(nextAccountId++, name, password);
            accounts.put(name, account);
            return account;
        }

        synchronized Account createGuest() {
            String name;
            do {
                name = "guest" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(name));
            return register(name, String.valueOf(100000 + random.nextInt(900000)));
        }

        /** null when name and password match, else the message to show. */
        synchronized String checkLogin(String name, String password) {
            Account account = accounts.get(name);
            if (account == null) {
                return "帐号“" + name + "”不存在";
            }
            return account.password.equals(password) ? null : "密码错误";
        }

        synchronized String setQuestion(String name, String password, int question, String answer) {
            String error = checkLogin(name, password);
            if (error != null) {
                return error;
            }
            if (question < 0 || question >= intSetting("questionCount")) {
                return "请选择一个密保问题";
            }
            if (answer.trim().isEmpty()) {
                return "答案不能为空";
            }
            Account account = accounts.get(name);
            account.question = question;
            account.answer = answer;
            return null;
        }

        synchronized int questionOf(String name) {
            Account account = accounts.get(name);
            return account == null ? -1 : account.question;
        }

        synchronized String resetPassword(String name, int question, String answer, String password) {
            Account account = accounts.get(name);
            if (account == null) {
                return "帐号“" + name + "”不存在";
            }
            if (account.question < 0) {
                return "该帐号尚未设置密保";
            }
            if (account.question != question || !account.answer.equals(answer)) {
                return "答案或者密码错误";
            }
            if (password.isEmpty()) {
                return "新密码不能为空";
            }
            account.password = password;
            return null;
        }

        synchronized String changePassword(String name, String oldPassword, String newPassword) {
            String error = checkLogin(name, oldPassword);
            if (error != null) {
                return error;
            }
            if (newPassword.isEmpty()) {
                return "新密码不能为空";
            }
            accounts.get(name).password = newPassword;
            return null;
        }

        Server findServer(int id) {
            for (Server server : servers) {
                if (server.id == id) {
                    return server;
                }
            }
            return null;
        }

        /** The account's roles on one server (every account's with account null). */
        synchronized List<Role> rolesOf(String account, int server) {
            List<Role> list = new ArrayList<>();
            for (Role r : roles) {
                if ((account == null || r.account.equals(account)) && r.server == server) {
                    list.add(r);
                }
            }
            return list;
        }

        synchronized Role roleOf(String account, long roleId) {
            for (Role r : roles) {
                if (r.id == roleId && r.account.equals(account)) {
                    return r;
                }
            }
            return null;
        }

        /** The new Role, or the message saying why it was refused. */
        synchronized Object createRole(String account, int server, String name, int profession, int gender) {
            name = name.trim();
            int length = nameLength(name);
            if (length < 4 || length > 10) {
                return "角色名称长度有误，4~10个字符，2~5个汉字";
            }
            if (nameTaken(name)) {
                return "角色名“" + name + "”已被使用";
            }
            if (rolesOf(account, server).size() >= intSetting("maxRoles")) {
                return "角色数量已满，不能再创建";
            }
            if (findProfession(profession) == null) {
                return "职业" + profession + "不存在";
            }
            if (gender != intSetting("genderA") && gender != intSetting("genderB")) {
                return "性别" + gender + "不存在";
            }
            return addRole(account, server, name, profession, gender, intSetting("startLevel"));
        }

        /** Gives a quick-start account a role if it has none. */
        synchronized void ensureRole(String account, int server) {
            if (!rolesOf(account, server).isEmpty()) {
                return;
            }
            Profession p = professions.get(random.nextInt(professions.size()));
            int gender = random.nextBoolean() ? intSetting("genderA") : intSetting("genderB");
            String name = randomName(gender);
            if (name == null) {
                name = "游客" + nextRoleId;
            }
            addRole(account, server, name, p.kind, gender, intSetting("startLevel"));
        }

        synchronized boolean deleteRole(String account, long roleId) {
            Role role = roleOf(account, roleId);
            return role != null && roles.remove(role);
        }

        /** The role's level: the one it is on, else the seed's levelId (the first entry). */
        synchronized Level levelOf(Role role) {
            Level level = levels.get(role.mapId);
            if (level == null) {
                level = levels.get(intSetting("levelId"));
                role.mapId = level.id;
            }
            return level;
        }

        synchronized void moveRoleTo(Role role, Level level) {
            role.mapId = level.id;
            role.x = level.startX;
            role.y = level.startY;
        }

        void enter(Role role) {
            levelOf(role);
            present.add(role.id);
        }

        void leave(long roleId) {
            present.remove(roleId);
        }

        boolean isPresent(long roleId) {
            return present.contains(roleId);
        }

        /** The role of that name on any server, or null. */
        synchronized Role roleNamed(String name) {
            for (Role r : roles) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
            return null;
        }

        synchronized List<Role> playersOn(int levelId) {
            List<Role> list = new ArrayList<>();
            for (Role r : roles) {
                if (r.mapId == levelId && present.contains(r.id)) {
                    list.add(r);
                }
            }
            return list;
        }

        synchronized List<Npc> npcsOf(int levelId) {
            List<Npc> list = new ArrayList<>();
            for (Npc npc : npcs) {
                if (npc.levelId == levelId) {
                    list.add(npc);
                }
            }
            return list;
        }

        synchronized List<Actor> actorsOf(int levelId) {
            List<Actor> list = new ArrayList<>();
            for (Actor a : actors) {
                if (a.levelId == levelId) {
                    list.add(a);
                }
            }
            return list;
        }

        /** The seed's name of a feature, "" for an id it does not list. */
        String featureName(int id) {
            for (Feature f : features) {
                if (f.id == id) {
                    return f.name;
                }
            }
            return "";
        }

        synchronized void moveRole(String account, long roleId, int x, int y) {
            Role role = roleOf(account, roleId);
            if (role != null) {
                role.x = x;
                role.y = y;
            }
        }

        /**
         * A surname and one or two given-name syllables of the gender's list (genderB = female),
         * 4..10 GBK bytes long and used by no role; null after a number of failed tries.
         */
        synchronized String randomName(int gender) {
            List<String> surnames = names.getOrDefault("surname", List.of());
            List<String> given = names.getOrDefault(gender == intSetting("genderB") ? "female" : "male", List.of());
            if (surnames.isEmpty() || given.isEmpty()) {
                return null;
            }
            for (int attempt = 0; attempt < 100; attempt++) {
                StringBuilder sb = new StringBuilder(surnames.get(random.nextInt(surnames.size())));
                int parts = 1 + random.nextInt(2);
                for (int i = 0; i < parts; i++) {
                    sb.append(given.get(random.nextInt(given.size())));
                }
                String name = sb.toString();
                int length = nameLength(name);
                if (length >= 4 && length <= 10 && !nameTaken(name)) {
                    return name;
                }
            }
            return null;
        }

        int avatarOf(Role role) {
            Profession p = findProfession(role.profession);
            if (p == null) {
                return 0;
            }
            return role.gender == intSetting("genderA") ? p.avatarA : p.avatarB;
        }

        int maxHpOf(Role role) {
            return intSetting("baseHp") + intSetting("hpPerLevel") * Math.max(0, role.level - 1);
        }

        private boolean nameTaken(String name) {
            for (Role r : roles) {
                if (r.name.equals(name)) {
                    return true;
                }
            }
            return false;
        }

        private Role addRole(String account, int server, String name, int profession, int gender, int level) {
            Role role = new Role(nextRoleId++, account, server, name, profession, gender, level);
            role.x = intSetting("startX");
            role.y = intSetting("startY");
            roles.add(role);
            return role;
        }

        private Profession findProfession(int kind) {
            for (Profession p : professions) {
                if (p.kind == kind) {
                    return p;
                }
            }
            return null;
        }

        /** The client's measure of a role name (CreateRoleScreen): its length in GBK bytes. */
        private static int nameLength(String name) {
            if (GBK != null) {
                return name.getBytes(GBK).length;
            }
            int n = 0;
            for (int i = 0; i < name.length(); i++) {
                n += name.charAt(i) < 0x80 ? 1 : 2;
            }
            return n;
        }
    }

    private static Path findSeed(Path given) throws IOException {
        if (given != null) {
            return given;
        }
        String property = System.getProperty("stub.seed");
        if (property != null && !property.isEmpty()) {
            return Paths.get(property);
        }
        for (String candidate : new String[] {"stubs/seed.txt", "seed.txt"}) {
            Path p = Paths.get(candidate);
            if (Files.isRegularFile(p)) {
                return p;
            }
        }
        throw new IOException("seed file not found: pass it to the constructor, set -Dstub.seed, or run from"
                + " the project folder (stubs/seed.txt); working directory " + Paths.get("").toAbsolutePath());
    }

    // ============ wire codec ============

    /** Reads a request body the way the client's com.cyvolia.io.stream.DataInputStream does. */
    static final class In {
        private final byte[] data;
        private int position;

        In(byte[] data) {
            this.data = data;
        }

        int length() {
            return data.length;
        }

        int readByte() {
            need(1);
            return data[position++];
        }

        int readShort() {
            need(2);
            int v = (short) (((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF));
            position += 2;
            return v;
        }

        int readInt() {
            need(4);
            int v = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                    | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
            position += 4;
            return v;
        }

        long readLong() {
            long high = readInt() & 0xFFFFFFFFL;
            return (high << 32) | (readInt() & 0xFFFFFFFFL);
        }

        /** int32 byte length, then UTF-8; a length of 0 or less is "". */
        String readString() {
            int n = readInt();
            if (n <= 0) {
                return "";
            }
            need(n);
            String s = new String(data, position, n, StandardCharsets.UTF_8);
            position += n;
            return s;
        }

        private void need(int n) {
            if (n > data.length - position) {
                throw new IndexOutOfBoundsException("read of " + n + " bytes at " + position);
            }
        }
    }

    /** Builds one frame: int length (3 + body), byte type, short id, big-endian body. */
    static final class Out {
        private final int type;
        private final int id;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream(128);
        private final DataOutputStream body = new DataOutputStream(bytes);

        Out(int type, int id) {
            this.type = type;
            this.id = id;
        }

        void writeByte(int v) {
            try {
                body.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void writeBoolean(boolean v) {
            writeByte(v ? 1 : 0);
        }

        void writeShort(int v) {
            writeByte(v >>> 8);
            writeByte(v);
        }

        void writeInt(int v) {
            writeShort(v >>> 16);
            writeShort(v);
        }

        void writeLong(long v) {
            writeInt((int) (v >>> 32));
            writeInt((int) v);
        }

        /** int32 byte length, then UTF-8 (the client's ByteArrayOutputStream2.writeString). */
        void writeString(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            writeInt(b.length);
            bytes.write(b, 0, b.length);
        }

        byte[] frame() {
            byte[] payload = bytes.toByteArray();
            ByteArrayOutputStream frame = new ByteArrayOutputStream(7 + payload.length);
            int len = 3 + payload.length;
            frame.write(len >>> 24);
            frame.write(len >>> 16);
            frame.write(len >>> 8);
            frame.write(len);
            frame.write(type);
            frame.write(id >>> 8);
            frame.write(id);
            frame.write(payload, 0, payload.length);
            return frame.toByteArray();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    static void log(String message) {
        System.err.println("[stub] " + message);
    }
}
