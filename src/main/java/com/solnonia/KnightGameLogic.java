/*
 * Acts as the engine's application logic. initResources registers the instance, starts the
 * dispatcher, checks the network and creates the SD resource directories before posting
 * LogicStarter; handleBack posts LogicShutdown. While connected, each onFrame ticks a visible
 * story scene's countdown, refreshes the game view and runs a heartbeat with two timestamps.
 * playMusic, stopMusic and resumeEngine share the musicStarted, playingMusic and requestedMusic
 * statics, so a track requested while music is off can be replayed on resume. The static text
 * helpers outline text by drawing it at four one-pixel offsets in a border colour beneath the main
 * text.
 */
package com.solnonia;

import com.solnonia.config.CountdownTimer;
import com.solnonia.marker.GameMarkerA;
import com.solnonia.marker.GameMarkerB;
import com.solnonia.marker.GameMarkerC;
import com.solnonia.marker.GameMarkerD;
import com.solnonia.marker.GameMarkerE;
import com.solnonia.marker.GameMarkerF;
import com.solnonia.marker.GameMarkerG;
import com.solnonia.network.GameScreen;
import com.solnonia.network.ServerManager;
import com.solnonia.network.PacketFactory;
import com.solnonia.loading.LoginScreen;
import com.solnonia.session.GameSession;
import com.solnonia.options.SettingsScreen;
import com.solnonia.actor.ChatBubble;
import com.solnonia.actor.EmptyHandler;
import com.solnonia.actor.NameTag;
import com.solnonia.actor.PlayerStats;
import com.solnonia.actor.ViewHandler;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.kvm.engine.AppLogic;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.SpriteStore;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.io.File;

public class KnightGameLogic extends AppLogic {

    /**
     * Set in initResources before the dispatcher starts.
     */
    private static KnightGameLogic instance = null;

    public static int playingMusic = -1;// 当前播放的背景音乐
    public static int requestedMusic = 0;// 当前要播放的背景音乐

    public static int maxVolume = 100;// 音量

    public static SpinnerScreen gameData = null;// 游戏数据

    private static boolean musicStarted = false;// 是否已开始播放背景音乐

    private static Marker[] stageLoaders = new Marker[] {
            new GameMarkerF(), new GameMarkerD(), new GameMarkerB(),
            new GameMarkerE(), new GameMarkerA(), new GameMarkerC(),
            new GameMarkerG()
    };

    /**
     * Time of the last heartbeat sent by onFrame. It is kept apart from
     * ServerManager.lastPingTime, which the 180000 timeout is measured from.
     */
    private static long lastPingTime = 0L;

    /**
     * 文字边框
     */
    public static void drawBorderedText(Renderer renderer, int size,
            String msg, int x, int y, int anchor, int color) {
        // The palette is chosen for the requested size and reset to the default at the end;
        // drawTextOutline does not touch the palette.
        TextMetrics font = TextMetrics.forSize(size);
        renderer.setPalette(font);
        renderer.setColor(0);
        renderer.drawText(msg, x - 1, y, anchor);
        renderer.drawText(msg, x, y - 1, anchor);
        renderer.drawText(msg, x + 1, y, anchor);
        renderer.drawText(msg, x, y + 1, anchor);
        renderer.setColor(color);
        renderer.drawText(msg, x, y, anchor);
        renderer.setPalette(TextMetrics.getDefault());
    }

    public static void drawTextOutline(Renderer renderer, String msg, int x,
            int y, int layout, int borderColor, int color) {
        renderer.setColor(borderColor);
        renderer.drawText(msg, x - 1, y, layout);
        renderer.drawText(msg, x, y - 1, layout);
        renderer.drawText(msg, x + 1, y, layout);
        renderer.drawText(msg, x, y + 1, layout);
        renderer.setColor(color);
        renderer.drawText(msg, x, y, layout);
    }

    public static void playMusic(int bgmId) {
        // Recorded before the music switch is checked, so resumeEngine can replay the last request
        // even if music was off when it was made.
        requestedMusic = bgmId;
        if (!SettingsScreen.musicOn) {
            return;
        }
        // A request for the track already playing is skipped. stopMusic and resumeEngine clear
        // musicStarted to force a rerun.
        if (!musicStarted || bgmId != playingMusic) {
            // For bgmId 2 the path becomes the SD path, a separator, other, a separator and
            // fight.mp3.
            String musicPath = FileStorage.getSdPath() + File.separatorChar
                    + "other" + File.separatorChar;
            switch (bgmId) {
            case 0:
                Platform.showToast(musicPath + "login.mp3");
                musicStarted = true;
                break;
            case 1:
                Platform.showToast(musicPath + "scene.mp3");
                musicStarted = true;
                break;
            case 2:
                Platform.showToast(musicPath + "fight.mp3");
                musicStarted = true;
                break;
            default:
                // Ids other than 0 to 2 return without changing playingMusic or musicStarted.
                return;
            }
            playingMusic = bgmId;
        }
    }

    /**
     * 获取字体大小
     */
    public static int getFontSize() {

        int fontSize;
        // Session ids 0 to 3 map to falling sizes of 28, 22, 17 and 13; any other id gets 10.
        switch (Platform.getSessionId()) {
        case 0:
            fontSize = 28;
            break;
        case 1:
            fontSize = 22;
            break;
        case 2:
            fontSize = 17;
            break;
        case 3:
            fontSize = 13;
            break;
        default:
            fontSize = 10;
            break;
        }
        return fontSize;
    }

    public static void stopMusic() {
        musicStarted = false;
        playingMusic = -1;
        Platform.resetInput();
    }

    @Override
    public final SpriteStore getSceneAt(int zoneType) {
        SpriteStore l = null;
        // A new handler is built on every call. Zone types other than 2 to 5 get EmptyHandler.
        switch (zoneType) {
        case 2:
            l = new NameTag();
            break;

        case 3:
            l = new ChatBubble();
            break;

        case 5:
            l = new ViewHandler();
            break;

        case 4:
            l = new PlayerStats();
            break;

        default:
            l = new EmptyHandler();
        }
        return l;
    }

    @Override
    public final void onFrame(long delta) {
        if (!ServerManager.isConnected()) {
            return;
        }
        if (GameScreen.storyScene != null
                && GameScreen.storyScene.isVisible()) {
            GameScreen.storyScene.tickCountdown();
        }
        // 更新视图显示
        GameScreen.instance.refreshView();
        // 心跳定时器逻辑
        if (ServerManager.lastPingTime == 0L) {
            // Runs on the first connected frame, or whenever ServerManager.lastPingTime is 0, and
            // seeds both timestamps with delta.
            lastPingTime = delta;
            ServerManager.lastPingTime = delta;
        }
        else if (delta - ServerManager.lastPingTime > 180000) {
            // Reached when ServerManager.lastPingTime is more than 180000 older than delta. This
            // test comes before the heartbeat one, so no heartbeat is sent in that frame.
            System.err.println("心跳断开服务器连接");
            ServerManager.tick();
            ServerManager.getCurrent().showErrorCodeDialog();
        }
        else if (delta - lastPingTime > 30000) {
            // 间隔30秒
            lastPingTime = delta;
            // Example: with both stamps at 1000, a delta of 31001 gives a gap of 30001, which
            // exceeds 30000. Packet 88 is sent and the local stamp becomes 31001, while
            // ServerManager.lastPingTime is left unchanged.
            ServerManager.sendToGame(PacketFactory.createPacket(88));
        }
    }

    @Override
    public final void drawScene(Renderer g, int x, int y, int z_order, int stanza) {
        SpriteImage image = ImageCache.getImage(5442);

        if (image != null) {
            // Shifts the origin back by the first frame's width and height and adds twice those to
            // z_order and stanza. For example, with a 10 by 8 frame, values of 100, 50, 200 and 40
            // become 90, 42, 220 and 56. Nothing is drawn if getImage returns null.
            image.drawFrameCell(g, x - image.getFrameWidth(0),
                    y - image.getFrameHeight(0), z_order + 2
                            * image.getFrameWidth(0), stanza + 2
                            * image.getFrameHeight(0), 0);
        }
    }

    @Override
    public final SimpleWidget getRootPanel() {
        return new SimpleWidget();
    }

    @Override
    public final void initEngine() {
        Platform.setDesignResolution();
    }

    @Override
    public final void initResources() {
        Platform.setFrameRate();
        Platform.setKeyboardType();
        // 应用程序实例
        instance = this;
        EngineDispatcher.start(this, LoadingTransition.INSTANCE);
        // 产品逻辑
        if (!Platform.isNetworkAvailable()) {
            // Without a network, only the exit prompt is shown; no SD directories are created and
            // LogicStarter is not posted.
            Platform.showExitPrompt("网络检测", "当前网络不可用，请设置好你的网络连接再进行游戏!");
        }
        else {
            // Per the branches below, a result of 0 means no SD card and 1 means directory
            // creation failed. Any other value starts the game logic through runOrPost.
            int rescode = FileStorage.createSdDirs(
                    GameConfig.resourceDirName,
                    GameConfig.PACKAGE_NAME);
            if (rescode == 0) {// 没有找到SD卡
                Platform.showExitPrompt("温馨提示",
                        "没有找到SD卡，无法进行游戏。");
            }
            else if (rescode == 1) {// 创建目录失败
                Platform.showExitPrompt("温馨提示",
                        "SD卡创建目录失败，请检查SD卡是否已满！");
            }
            else { // 启动程序
                EngineDispatcher.runOrPost(new LogicStarter(this));
            }
        }
    }

    @Override
    public final void updateFrame() {
        // Each call ticks and updates the servers, then submits quit through ChannelManager.
        ServerManager.tick();
        ServerManager.updateServers();
        if (GameSession.loginScreen != null) {
            LoginScreen.doNothing();
        }
        ChannelManager.sendSubmit("quit");
    }

    @Override
    public final void pauseEngine() {
        Platform.resetInput();
    }

    @Override
    public final void resumeEngine() {
        if (!Platform.isNetworkAvailable()) {
            // When the network is gone, an open game connection is dropped at once.
            if (ServerManager.isConnected()) {
                ServerManager.disconnectGame();
            }
        }
        // Music is resumed only when save data exists; the last requested track is replayed.
        if (GameSession.saveData != null) {
            // Clearing musicStarted lets playMusic pass its repeat check even for the track
            // recorded as playing.
            musicStarted = false;
            playMusic(requestedMusic);
        }
    }

    @Override
    public final void cleanup() {
        CountdownTimer.tickAll();
    }

    @Override
    public final void handleBack() {
        EngineDispatcher.postImmediate(new LogicShutdown(this));
    }


    /**
     * Outlined text; the same as drawTextOutline.
     */
    public static void drawString(Renderer renderer, String msg, int x,
            int y, int layout, int borderColor, int color) {
        drawTextOutline(renderer, msg, x, y, layout, borderColor, color);
    }

}
