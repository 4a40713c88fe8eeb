/*
 * Runs the login screen from startup loading through account login, registration,
 * security-question forms, server choice and role choice. A single int state decides what
 * paintSelf draws and how dispatchEvent routes each released touch by the id of the hit widget;
 * negative states are loading steps in which touches are not routed. Loading moves through run():
 * STATE_INIT builds the progress view and ends in STATE_CONFIG, handleServerResponse fills the
 * server list and version fields and, in STATE_CONFIG, moves on to STATE_CALLBACKS_DONE, and run()
 * then starts a two-second logo wait that paintSelf ends by calling showLogin. Panel-entry methods
 * call resetPanels, set state, put a panel into currentPanel and set the menu bars; form handlers
 * send packets through ServerManager and show TipDialog while the reply is awaited.
 */
package com.solnonia.loading;

import android.graphics.Bitmap;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.GameConfig;
import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.ServerMessageHandler;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.Oscillator;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextUtil;
import com.cyvolia.AppInit;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.text.ChannelId;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.update.UpdateManager;
import com.cyvolia.kvm.engine.update.UpdateResult;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 登录主界面，负责启动加载流程以及登录、注册、密保和选服等面板的切换。
 */
public final class LoginScreen extends WidgetNode implements Runnable {
    // ============ 状态常量 ============
    private static final int STATE_WELCOME           = 0;
    /**
     * The values are identifiers, not an order: STATE_SERVER_LIST is 6 while STATE_SECURITY is 9,
     * and dispatchEvent also matches the bare values 3 and 4. Only the sign is tested anywhere,
     * because dispatchEvent and the dim overlay in paintSelf act only when state is zero or more.
     */
    private static final int STATE_LOGIN             = 1;
    private static final int STATE_REGISTER          = 2;
    private static final int STATE_RECOVERY          = 5;
    private static final int STATE_SECURITY         = 9;
    private static final int STATE_PASSWORD_RESET  = 10;
    private static final int STATE_QUESTION_RESET  = 11;
    private static final int STATE_QUESTION_SETUP  = 12;
    private static final int STATE_SERVER_LIST      = 6;
    private static final int STATE_CHARACTER_LOGIN  = 7;
    private static final int STATE_USER_SETTINGS   = 8;

    // ============ 内部运行状态 ============
    private static final int STATE_LOADING_DONE   = -9;
    /**
     * Negative values are the loading steps that run() and paintSelf move through: STATE_INIT,
     * then STATE_CONFIG while the server-list reply is awaited, then STATE_VERSION or
     * STATE_CALLBACKS_DONE, then STATE_LOGIN_EFFECT until the logo timer ends.
     */
    private static final int STATE_CALLBACKS_DONE  = -7;
    private static final int STATE_VERSION      = -6;
    private static final int STATE_CONFIG        = -4;
    private static final int STATE_PRELOAD      = -3;
    private static final int STATE_LOGIN_EFFECT = -2;
    private static final int STATE_INIT         = -1;
    /**
     * The full server list entered through enterServerList, as opposed to STATE_SERVER_LIST, the
     * compact single-server view that showServerList builds.
     */
    private static final int STATE_SERVER_PREPARE = 66;
    /**
     * showLogin stays in this state only when GameConfig.isDebugMode is set; the SDK is then asked
     * to log in, paintSelf draws the SDK scene, and any routed touch calls showLogin again.
     */
    private static final int STATE_CHANNEL_LOGIN  = 14;

    // ============ 静态资源 ============
    private static boolean resourcesLoaded = false;

    // ============ 版本信息 ============
    public static String clientVersion = "V1.1";
    /**
     * Set from the first int of a successful server-list reply and compared in STATE_CONFIG with
     * ResourceManager.getVersion(); a lower local value offers the patch download through
     * patchUrl.
     */
    public static int requiredResourceCount = 0;
    public static String websiteUrl = "http://game.example";
    /**
     * updateUrl and patchUrl are handed to checkVersionUpdate when the client or the resources are
     * behind; these URL fields and forceUpdate are replaced from the tail of every successful
     * server-list reply.
     */
    public static String updateUrl = null;
    public static String noticeUrl = null;
    public static String patchUrl = null;
    public static String downloadUrl = null;
    public static boolean forceUpdate = false;

    /**
     * Starts at STATE_INIT so that the first run() call performs the whole startup load.
     */
    int state = STATE_INIT;
    /**
     * resetPanels detaches this panel from the tree but keeps the reference, so until an entry
     * method assigns a new panel it still points at the old one, and findById calls go to that old
     * panel.
     */
    Widget currentPanel = null;        // 当前显示的 UI 面板

    /**
     * These three bars carry the fixed ids 200, 201 and 202 set in the constructor, which are the
     * ids dispatchEvent compares against; most states treat 202 as the way back.
     */
    StateButton buttonGroup = null;
    SlotButton topMenuBar = null;
    SlotButton bottomMenuBar = null;

    /**
     * Visible only in STATE_SERVER_LIST, in the bottom corners; their ids 205 and 206 open the
     * full list or switch account.
     */
    TextLabel2 serverListButton = null;
    TextLabel2 switchAccountButton = null;

    /**
     * paintSelf uses this as the frame index of title sprite 1868; the value -1, set by
     * resetPanels, hides the whole title row.
     */
    int focusIndex = 6;
    boolean busy = false;
    public int selectedIndex = -1;

    /**
     * Shows one chosen server; selectDefaultServer copies an entry into it and sets recommendType
     * to 2 for the saved server or 1 for a fallback pick.
     */
    private ServerEntry serverPanel = null;
    /**
     * Recorded by enterUserSettings and enterServerSelection before they switch, so the back tap
     * in STATE_USER_SETTINGS returns to the role list when that is where the user came from.
     */
    int previousState = STATE_WELCOME;
    /**
     * Sent as the question byte in the question-reset request (packet 4); it stays -1 until
     * setQuestionId stores a value.
     */
    byte questionId = -1;
    /**
     * One label reused as the fetch button of the question-reset panel; it is given id 16 there,
     * which STATE_QUESTION_RESET handles.
     */
    TextLabel2 infoLabel = new TextLabel2();
    private Oscillator fadeHelper = new Oscillator();
    /**
     * Milliseconds of the last accepted server-list refresh; the initial zero lets the first
     * refresh through, since the current time is far more than 60000 ms past it.
     */
    long lastRefreshTime = 0L;
    int frameLimit = 15;
    /**
     * Two-second countdown started by run() in STATE_CALLBACKS_DONE; paintSelf leaves
     * STATE_LOGIN_EFFECT once it reports finished.
     */
    CountdownTimer resourceLoader = new CountdownTimer();
    /**
     * Reset to zero by changeState only; lines that assign state directly leave it unchanged.
     */
    float fadeProgress = 0.0F;
    int itemsPerPage = 10;
    float panelWidth = 630.0F;
    float offsetX = 0.0F;
    /**
     * Created lazily by drawBackground or run(), then disposed and cleared in onHide so that the
     * next use builds a fresh player.
     */
    SpritePlayer logoAnimation = null;
    PromptDialog sdCardErrorDialog = new ConnectDialog(this, "温馨提示", "当前没有可用的SD卡\n请保证有可用的SD卡再进行游戏。", "再次检测", "退出游戏");
    PromptDialog packageErrorDialog = new ReconnectDialog(this, "温馨提示", "游戏包异常，请重新下载游戏包!", "下载", "退出游戏");

    private int pendingState = 0;

    /**
     * Progress view built in STATE_INIT and registered with UpdateManager; paintSelf draws it
     * through UpdateManager.getProgressView() during the loading states.
     */
    ProgressScreen loadingScreen = null;
    private Bitmap logoImage = null;  // LOGO图片，在 releaseResources 中释放
    int scrollOffset = 0;
    int frameCounter = 0;

    // ============ 构造方法：创建所有 UI 组件 ============
    public LoginScreen() {
        this.suspended = true;
        this.interactive = false;
        // The screen covers the whole display; each fixed child below gets an id that
        // dispatchEvent later matches on.
        this.setSize(EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());

        this.buttonGroup = new StateButton();
        this.buttonGroup.setId(200);
        this.topMenuBar = new SlotButton();
        this.topMenuBar.alignLeft();
        this.topMenuBar.setId(201);
        this.bottomMenuBar = new SlotButton();
        this.bottomMenuBar.alignRight();
        this.bottomMenuBar.setId(202);
        this.serverPanel = new ServerEntry(false);
        this.serverPanel.setId(203);
        this.serverListButton = new TextLabel2("服务器列表");
        this.serverListButton.setId(205);
        this.switchAccountButton = new TextLabel2("切换帐号");
        this.switchAccountButton.setId(206);
        
        // Every fixed child starts hidden; the entry methods make visible only what their state
        // needs.
        this.serverPanel.setVisible(false);
        this.buttonGroup.setVisible(false);
        this.bottomMenuBar.setVisible(false);
        this.topMenuBar.setVisible(false);
        this.serverListButton.setVisible(false);
        this.switchAccountButton.setVisible(false);
        this.addChild(this.buttonGroup);
        this.addChild(this.topMenuBar);
        this.addChild(this.bottomMenuBar);
        this.addChild(this.serverPanel);
        this.addChild(this.serverListButton);
        this.addChild(this.switchAccountButton);
        this.state = STATE_INIT;
    }

    // ============ 界面重置：清空当前面板 ============
    private void resetPanels() {
        // Menu bars, button group and title frame go to -1 and the corner buttons and server panel
        // are hidden; each entry method calls this first and then sets its own values, so skipping
        // it would leave the previous panel's buttons and title active.
        this.topMenuBar.setState(-1);
        this.bottomMenuBar.setState(-1);
        this.buttonGroup.setState(-1);
        this.focusIndex = -1;
        this.busy = false;
        if (this.currentPanel != null) {
            removeChild(this.currentPanel);
        }
        if (this.serverPanel != null) {
            this.serverPanel.setVisible(false);
        }
        this.serverListButton.setVisible(false);
        this.switchAccountButton.setVisible(false);
    }

    // ============ 返回确认：已连接时先确认断开，否则显示服务器列表 ============
    private void confirmLogout() {
        // With a live connection the user must confirm first, and BackToLoginListener acts on the
        // answer; the server name is shown in red between white text. Without a connection the
        // compact server list appears at once.
        ServerManager serverConn = ServerManager.instance;
        if (ServerManager.isConnected()) {
            String dialogContent = HtmlTags.colorize("你确定要断开与 ", "ffffff") + 
                               HtmlTags.colorize(GameSession.selectedServer.serverName, "ff0000") + 
                               HtmlTags.colorize(" 服务器的连接返回到主界面吗？", "ffffff");
            GameSession.dialog.confirm(dialogContent, new BackToLoginListener(this));
        } else {
            this.showServerList();
        }
    }

    // ============ 进入登录界面 ============
    private void enterLoginForm() {
        // Panel 3 is centred on the loading point by subtracting half its size, e.g. loadingX 480
        // and width 400 give x 280; enterSecurityQuestion uses the same panel with title frame 8
        // instead of 3.
        this.resetPanels();
        this.state = STATE_LOGIN;
        this.currentPanel = ResourceManager.loadPanel(3);
        this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
        this.focusIndex = 3;
        this.addChild(this.currentPanel);
        this.bottomMenuBar.setState(2);
        this.setVisible(true);
    }

    // ============ 进入注册面板 ============
    private void enterAccountCreation() {
        this.resetPanels();
        this.state = STATE_REGISTER;
        // busy is raised for the register panel; the button group is reset before its state is set
        // so old selections do not carry over.
        this.busy = true;
        this.currentPanel = ResourceManager.loadPanel(33);
        this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
        this.focusIndex = 3;
        this.addChild(this.currentPanel);
        this.buttonGroup.resetButtons();
        this.buttonGroup.setState(2);
        this.bottomMenuBar.setState(2);
        // Ids 12, 13 and 15 are emptied so a reopened panel shows no earlier input; the register
        // tap (200) reads the same three ids.
        TextField accountField = (TextField)this.currentPanel.findById(12);
        accountField.setText("");
        TextField passwordField = (TextField)this.currentPanel.findById(13);
        passwordField.setText("");
        TextField confirmField = (TextField)this.currentPanel.findById(15);
        confirmField.setText("");
        this.setVisible(true);
    }

    // ============ 进入选服界面 ============
    private void enterServerList() {
        this.resetPanels();
        // Full list view: GameSession.resources becomes the panel, a default server is picked and
        // serverPanel is refreshed for selection; taps on 201 refresh the list and 203 act on the
        // chosen server.
        this.state = STATE_SERVER_PREPARE;
        this.focusIndex = 2;
        this.busy = true;
        this.bottomMenuBar.setState(2);
        this.topMenuBar.setState(3);
        this.currentPanel = GameSession.resources;
        this.addChild(this.currentPanel);
        GameSession.resources.refresh();
        selectDefaultServer();
        this.serverPanel.refreshForSelect();
        this.serverPanel.setVisible(true);
        this.setVisible(true);
    }

    /**
     * Picks which server serverPanel shows. A nonzero saved serverId is looked up first; if found
     * and available it is used with recommendType 2. A missing or unavailable saved server clears
     * the save data and falls through to the fallback search.
     */
    private void selectDefaultServer() {
        ServerEntry selectedServer = null;

        if (GameSession.saveData.serverId != 0) {
            selectedServer = GameSession.findServer(GameSession.saveData.serverId);
            if (selectedServer == null || !selectedServer.isAvailable()) {
                GameSession.saveData.clear();  // 清除无效的服务器ID
            } else {
                selectedServer.copyTo(this.serverPanel);
                this.serverPanel.recommendType = 2;
                return;
            }
        }
        
        selectedServer = null;
        // The first available entry wins; if none is available, entry 0 is used, so the list must
        // not be empty here, which showServerList checks before it calls this.
        for (int i = 0; i < GameSession.serverList.size(); i++) {
            ServerEntry entry = (ServerEntry)GameSession.serverList.get(i);
            if (entry.isAvailable()) {
                selectedServer = entry;
                break;
            }
        }
        
        if (selectedServer == null) {
            selectedServer = (ServerEntry)GameSession.serverList.get(0);
        }
        
        selectedServer.copyTo(this.serverPanel);
        this.serverPanel.recommendType = 1;
    }

    /**
     * Same panel 3 as the login form but with title frame 8; touches in STATE_SECURITY lead on to
     * the question setup, password reset and question reset panels.
     */
    private void enterSecurityQuestion() {
        this.resetPanels();
        this.state = STATE_SECURITY;
        this.currentPanel = ResourceManager.loadPanel(3);
        this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
        this.focusIndex = 8;
        this.addChild(this.currentPanel);
        this.bottomMenuBar.setState(2);
        this.setVisible(true);
    }

    /**
     * Shows the string read from the error packet as an alert and hides the waiting tip opened
     * when the request was sent.
     */
    public static void showServerError(Packet error) {
        GameSession.dialog.alert(error.readString());
        TipDialog.hideTip();
    }

    /**
     * ChannelId C1wan may draw its own background through the SDK; a non-zero result means it did,
     * and the default drawing is skipped.
     */
    private void drawBackground(Renderer g, boolean isLeftOfScreen) {
        if (GameConfig.channel == ChannelId.CHANNEL_ID_C1wan) {
            ChannelSdkHandler channelSdk = ChannelSdkHandler.instance;
            if (ChannelSdkHandler.invoke(g, new Object[]{"serverbg"}) != 0) {
                return;
            }
        }
        // The logo bitmap and animation load on first draw; releaseResources and onHide clear
        // them, so they are loaded again here after that.
        if (logoImage == null) {
            logoImage = Platform.loadBitmap("loginui_LOGO.png");
        }
        if (logoAnimation == null) {
            logoAnimation = new SpritePlayer(316);
            logoAnimation.load();
        }
        SpriteImage img;
        // Screens wider than 960 pixels use sprite 5343 and others 4149, the same choice as
        // preloadImages and run() make.
        if (EngineDispatcher.getScreenWidth() > 960) {
            img = ResourceManager.loadSprite(5343, true);
        } else {
            img = ResourceManager.loadSprite(4149, true);
        }
        // The whole screen is cleared to black first so the background sprite, which may be
        // smaller than the screen, sits on a black field.
        g.setColor(0);
        g.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());

        if (img != null) {
            // Anchored to the bottom-right corner: x is screen width minus image width and y is
            // screen height minus image height.
            img.drawFrame(g, EngineDispatcher.getScreenWidth() - img.getImageWidth(), EngineDispatcher.getScreenHeight() - img.getImageHeight(), 0);
        }

        // Left layout: the animation is held at frame 0 at a third of loadingX and the logo is
        // centred on loadingX at y 50.
        if (isLeftOfScreen) {
            if (logoAnimation != null) {
                logoAnimation.setFrame(0);
                logoAnimation.draw(g, EngineDispatcher.getLoadingX() / 3, EngineDispatcher.getLoadingY());
            }
            if (logoImage != null) {
                g.drawBitmapAlpha(logoImage, EngineDispatcher.getLoadingX() - logoImage.getWidth() / 2, 50, 0);
            }
        } else {
            // Right layout centres the logo between loadingX and twice loadingX, e.g. loadingX 480
            // and a 200-wide logo give x = 480 + (480 - 200) / 2 = 620; the animation here
            // advances every frame.
            if (logoImage != null) {
                g.drawBitmapAlpha(logoImage, EngineDispatcher.getLoadingX() + (EngineDispatcher.getLoadingX() - logoImage.getWidth()) / 2, 50, 0);
            }
            if (logoAnimation != null) {
                logoAnimation.draw(g, EngineDispatcher.getLoadingX() / 2, EngineDispatcher.getLoadingY());
                logoAnimation.update();
            }
        }
    }

    /**
     * Shows an alert naming the field and returns false on the first rule broken: null or empty, a
     * length outside 6 to 12 inclusive, or any character of kind 1 or 8 as TextUtil defines them.
     * "abc" fails on length; a 7-character value passes if neither kind appears.
     */
    private static boolean validateInput(String text, String label) {
        if (text == null || text.length() <= 0) {
            GameSession.dialog.alert(label + "不能为空!");
            return false;
        }
        if (text.length() < 6 || text.length() > 12) {
            GameSession.dialog.alert(label + "长度有误!");
            return false;
        }
        if (TextUtil.hasCharKind(text, 1)) {
            GameSession.dialog.alert(label + "包含了非法字符!");
            return false;
        }
        if (TextUtil.hasCharKind(text, 8)) {
            GameSession.dialog.alert(label + "包含了非法字符!");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the caller should stop its own flow. Code 0 asks the user to update
     * through StartGameListener; code 1 switches to STATE_VERSION and runs or posts this screen;
     * -1 does nothing yet still returns true; any other code returns false so the caller goes on.
     */
    private boolean checkVersionUpdate(String url, String message) {
        boolean canContinue = true;
        UpdateResult result = UpdateManager.checkUpdate(url);
        if (result.code == 0) {
            GameSession.dialog.ask(message + result.message, "马上更新", "退出游戏", new StartGameListener(this));
        } else if (result.code != -1) {
            if (result.code == 1) {
                this.changeState(STATE_VERSION);
                EngineDispatcher.runOrPost(this);
            } else {
                canContinue = false;
            }
        }
        return canContinue;
    }

    /**
     * Handles taps in the question-setup panel: 202 clears its fields, selects the first option
     * and goes back to the security panel, and 200 sends the setup request.
     */
    private void handleResetPassword(int actionId) {
        TextField accountField = (TextField)this.currentPanel.findById(21);
        TextField passwordField = (TextField)this.currentPanel.findById(22);
        TextField answerField = (TextField)this.currentPanel.findById(23);
        PartButton[] questionOptions = new PartButton[6];
        int optIdx = 2;
        // The six option buttons are the consecutive ids 2 to 7, collected in order so that index
        // i is the question number sent.
        for (int i = 0; i < questionOptions.length; i++) {
            questionOptions[i] = (PartButton)this.currentPanel.findById(optIdx++);
        }
        if (actionId == 202) {
            accountField.setText("");
            passwordField.setText("");
            answerField.setText("");
            questionOptions[0].setSelected(true);
            this.enterSecurityQuestion();
        } else if (actionId == 200) {
            String account = accountField.getText();
            String password = passwordField.getText();
            String answer = answerField.getText();
            int selectedQuestion = -1;
            // The first selected option gives the question index; with none selected the byte sent
            // is -1.
            for (int i = 0; i < questionOptions.length; i++) {
                if (questionOptions[i].isSelected()) {
                    selectedQuestion = i;
                    break;
                }
            }
            if (account == null || account.length() <= 0 || password == null || password.length() <= 0 || answer == null || answer.length() <= 0) {
                MessageOverlay.show("输入有误");
                return;
            }
            byte qId = (byte)selectedQuestion;
            // Packet 3 carries account, password, question byte and answer in this order;
            // TipDialog stays up until a reply handler hides it.
            Message2 packet = ServerMessageHandler.createPacket(3);
            packet.writeString(account);
            packet.writeString(password);
            packet.writeByte(qId);
            packet.writeString(answer);
            KnightLog.log("请求重置密保护--------->帐号  " + account);
            KnightLog.log("请求重置密保护--------->提问id---> " + qId);
            ServerManager.sendPacket(packet);
            TipDialog.show();
        }
    }

    public static void doNothing() {
    }

    /**
     * Warms the sprite cache so later getSprite calls find these images; called at the end of the
     * logo wait, by run() in STATE_INIT, and by onShow once loading has finished. The width test
     * matches drawBackground's choice.
     */
    public static void preloadImages() {
        ResourceManager.loadSprite(5396, true);
        ResourceManager.loadSprite(2831, true);
        ResourceManager.loadSprite(5124, true);
        ResourceManager.loadSprite(2965, true);
        ResourceManager.loadSprite(3255, true);
        ResourceManager.loadSprite(2800, true);
        ResourceManager.loadSprite(5091, true);
        ResourceManager.loadSprite(4610, true);
        ResourceManager.loadSprite(4176, true);
        ResourceManager.loadSprite(2117, true);
        ResourceManager.loadSprite(2233, true);
        ResourceManager.loadSprite(2598, true);
        ResourceManager.loadSprite(1868, true);
        ResourceManager.loadSprite(4440, true);
        ResourceManager.loadSprite(2139, true);
        ResourceManager.loadSprite(2293, true);
        ResourceManager.loadSprite(4259, true);
        ResourceManager.loadSprite(1977, true);
        ResourceManager.loadSprite(5396, true);
        ResourceManager.loadSprite(4751, true);
        ResourceManager.loadSprite(2030, true);
        ResourceManager.loadSprite(5022, true);
        if (EngineDispatcher.getScreenWidth() > 960) {
            ResourceManager.loadSprite(5343, true);
        } else {
            ResourceManager.loadSprite(4149, true);
        }
    }

    /**
     * Stores the id later sent in the question-reset request (packet 4).
     */
    public final void setQuestionId(byte id) {
        this.questionId = id;
    }

    // ============ 绘制 ============
    @Override
    protected final void paintSelf(Renderer g, int xp, int yp, int frameIndex) {
        // ChannelId login and the server list draw their own full scenes and return, so they never
        // show the version text or overlay below.
        if (this.state == STATE_CHANNEL_LOGIN) {
            // drawBackground runs first so the SDK's loginbg drawing and the title land on top of
            // it.
            this.drawBackground(g, true);
            ChannelSdkHandler sdk = ChannelSdkHandler.instance;
            ChannelSdkHandler.invoke(g, new Object[]{"loginbg"});
            int prevStroke = g.getStrokeWidth();
            // The stroke width from fadeHelper applies only to the title sprite and is restored
            // right after.
            g.setStrokeWidth(this.fadeHelper.advance(10));
            SpriteImage titleImg = ResourceManager.getSprite(5250);
            titleImg.drawFrame(g, EngineDispatcher.getLoadingX() - titleImg.getImageWidth() / 2, EngineDispatcher.getLoadingY(), 0);
            g.setStrokeWidth(prevStroke);
            System.err.println("devlog STATE_LOGIN_CHANNEL");
            return;
        }
        if (this.state == STATE_SERVER_LIST) {
            this.drawBackground(g, false);
            int prevStroke = g.getStrokeWidth();
            g.setStrokeWidth(this.fadeHelper.advance(10));
            SpriteImage titleImg = ResourceManager.getSprite(5250);
            // Here the title sits 100 pixels above the bottom edge, and two centred notice lines
            // are drawn at y 10 and 30.
            titleImg.drawFrame(g, EngineDispatcher.getLoadingX() - titleImg.getImageWidth() / 2, EngineDispatcher.getScreenHeight() - 100, 0);
            g.setStrokeWidth(prevStroke);
            KnightGameLogic.drawTextOutline(g, "抵制不良游戏，拒绝盗版游戏。注意自我保护，预防受骗上当。", EngineDispatcher.getLoadingX(), 10, 1, 0, 16777215);
            KnightGameLogic.drawTextOutline(g, "适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。", EngineDispatcher.getLoadingX(), 30, 1, 0, 16777215);
            return;
        }
        // 只有加载阶段和 STATE_LOADING_DONE 会画出左下角的版本信息
        versionText: {
            // A plain break leaves the switch and falls into the version text below it; break
            // versionText skips that text.
            switch (this.state) {
                case STATE_LOADING_DONE:
                    this.drawBackground(g, false);
                    break;
                case STATE_CALLBACKS_DONE:
                case STATE_VERSION:
                case STATE_CONFIG:
                case STATE_PRELOAD:
                    ((ProgressScreen)UpdateManager.getProgressView()).draw(g);
                    break;
                // Each frame asks the SDK to draw the Logo scene until the two-second
                // resourceLoader ends; showLogin then sets state to STATE_WELCOME or
                // STATE_CHANNEL_LOGIN, so the preload, login and connection steps run once.
                case STATE_LOGIN_EFFECT: {
                    ChannelSdkHandler sdk = ChannelSdkHandler.instance;
                    ChannelSdkHandler.invoke(g, new Object[]{"Logo"});
                    if (resourceLoader.isFinished()) {
                        preloadImages();
                        this.showLogin();
                        GameSession.initConnection();
                    }
                    break versionText;
                }
                case STATE_INIT:
                    // The progress view is null until run() creates it in STATE_INIT, so it is
                    // drawn only when present.
                    if (UpdateManager.getProgressView() != null) {
                        ((ProgressScreen)UpdateManager.getProgressView()).draw(g);
                    }
                    break versionText;
                default:
                    this.drawBackground(g, false);
                    break versionText;
            }
            // The size-16 palette is swapped in and the caller's palette restored; the two lines
            // sit two and one line heights above the bottom edge.
            TextMetrics prevFont = g.getPalette();
            TextMetrics font = TextMetrics.forSize(16);
            g.setPalette(font);
            KnightGameLogic.drawTextOutline(g, "游戏版本：" + GameConfig.CLIENT_VERSION, 10, EngineDispatcher.getScreenHeight() - font.getLineHeight() * 2, 0, 0, 16777215);
            KnightGameLogic.drawTextOutline(g, "资源版本：" + ResourceManager.getVersion(), 10, EngineDispatcher.getScreenHeight() - font.getLineHeight(), 0, 0, 16777215);
            g.setPalette(prevFont);
        }
        // Any non-loading state except STATE_WELCOME covers the background with a black fill
        // between setStrokeWidth(180) and setStrokeWidth(255).
        if (this.state >= 0) {
            if (this.state != STATE_WELCOME) {
                g.setStrokeWidth(180);
                g.setColor(0);
                g.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
                g.setStrokeWidth(255);
            }
            // focusIndex picks the frame of sprite 1868 drawn centred at y 30; sprites 4939 and
            // 3373 flank it with 10-pixel gaps, and all three are skipped when 1868 is not cached.
            if (this.focusIndex != -1) {
                int selected = this.focusIndex;
                SpriteImage selectIcon = ResourceManager.getSprite(1868);
                if (selectIcon != null) {
                    selectIcon.drawFrameFlipped(g, EngineDispatcher.getLoadingX() - selectIcon.getImageWidth() / 2, 30, selected, 0);
                    SpriteImage labelIcon = ResourceManager.getSprite(4939);
                    if (labelIcon != null) {
                        labelIcon.drawFrame(g, EngineDispatcher.getLoadingX() - selectIcon.getImageWidth() / 2 - labelIcon.getImageWidth() - 10, 30, 0);
                    }
                    SpriteImage rightIcon = ResourceManager.getSprite(3373);
                    if (rightIcon != null) {
                        int rightIconX = EngineDispatcher.getLoadingX() + selectIcon.getImageWidth() / 2 + 10;
                        rightIcon.drawFrame(g, rightIconX, 30, 0);
                    }
                }
            }
        }
    }

    // ============ 设置状态栏文字 ============
    public final void setStatusText(String message) {
        // The status label is id 10 in the current panel; a null or empty message leaves its
        // previous text.
        TextLabel statusText = (TextLabel)this.currentPanel.findById(10);
        if (message != null && message.length() > 0) {
            statusText.setText(message);
        }
    }

    // ============ 触摸处理：按当前状态和控件 id 分发 ============
    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        // Only releases (action 1) in non-negative states are routed, and only when the superclass
        // dispatch returned true; the method returns true in every case.
        if (this.state >= 0 && super.dispatchEvent(event) && event.action == 1) {
            // id stays -1 when nothing was hit; in the list, role and settings states that still
            // reaches the panel's own handler.
            Widget touched = this.getLastHitChild();
            int id = -1;
            if (touched != null) {
                id = touched.getId();
            }
            switch (this.state) {
                case STATE_WELCOME:
                    switch (id) {
                        // Login button: fields 5 and 6, the ones showLogin fills from the save
                        // data, are stored in GameSession and sent as packet 10, with the loading
                        // screen set to wait.
                        case 3: {
                            GameSession.userName = ((TextField)this.currentPanel.findById(5)).getText();
                            GameSession.userToken = ((TextField)this.currentPanel.findById(6)).getText();
                            GameSession.loadingScreen.setWaiting(true);
                            GameSession.sessionActive = false;
                            String loginName = GameSession.userName;
                            String loginToken = GameSession.userToken;
                            Message2 pkt = ServerMessageHandler.createPacket(10);
                            pkt.writeString(loginName);
                            pkt.writeString(loginToken);
                            ServerManager.sendPacket(pkt);
                            TipDialog.show();
                            break;
                        }
                        case 201:
                            this.enterAccountCreation();
                            break;
                        case 202:
                            this.enterSecurityQuestion();
                            break;
                        // With a saved login, the saved server is reconnected directly; a saved
                        // server no longer in the list clears the save data and shows the list
                        // instead. Without a saved login, packet 0 is sent.
                        case 200:
                            if (GameSession.saveData.hasSavedLogin()) {
                                ServerManager serverConn;
                                GameSession.reconnecting = true;
                                if (GameSession.saveData.hasValidServer()) {
                                    GameSession.selectedServer = GameSession.findServer(GameSession.saveData.serverId);
                                    if (GameSession.selectedServer != null) {
                                        GameSession.loadingScreen.setWaiting(true);
                                        serverConn = ServerManager.instance;
                                        ServerManager.reconnect();
                                    } else {
                                        GameSession.saveData.clear();
                                        GameSession.loginScreen.showServerList();
                                    }
                                } else {
                                    GameSession.loginScreen.showServerList();
                                }
                            } else {
                                GameSession.loadingScreen.setWaiting(true);
                                ServerManager.sendPacket(ServerMessageHandler.createPacket(0));
                                TipDialog.show();
                            }
                            break;
                    }
                    break;
                case STATE_LOGIN:
                    switch (id) {
                        case 2:
                            this.enterAccountCreation();
                            break;
                        case 3:
                            break;
                        // Opens the recovery panel 11 with title frame 4; in STATE_RECOVERY only
                        // 202 is handled, returning to the login form.
                        case 4:
                            this.resetPanels();
                            this.state = STATE_RECOVERY;
                            this.busy = true;
                            this.currentPanel = ResourceManager.loadPanel(11);
                            this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
                            this.focusIndex = 4;
                            this.addChild(this.currentPanel);
                            this.buttonGroup.setState(4);
                            this.buttonGroup.resetButtons();
                            this.bottomMenuBar.setState(2);
                            this.setVisible(true);
                            break;
                        case 5:
                            break;
                        case 202:
                            this.confirmLogout();
                            break;
                    }
                    break;
                case STATE_REGISTER:
                    switch (id) {
                        // Account, password and repeat are each checked by validateInput in order,
                        // stopping at the first failure, and then compared; only then are the name
                        // and password stored in GameSession and the request sent with the channel
                        // code.
                        case 200: {
                            TextField accountField = (TextField)this.currentPanel.findById(12);
                            String account = accountField.getText();
                            if (!validateInput(account, "账号")) break;
                            TextField passwordField = (TextField)this.currentPanel.findById(13);
                            String pwd = passwordField.getText();
                            if (!validateInput(pwd, "密码")) break;
                            TextField confirmField = (TextField)this.currentPanel.findById(15);
                            String confirm = confirmField.getText();
                            if (!validateInput(confirm, "重复密码")) break;
                            if (!pwd.equals(confirm)) {
                                GameSession.dialog.alert("两次输入的密码不相同!");
                                break;
                            }
                            GameSession.loadingScreen.setWaiting(true);
                            GameSession.userName = account;
                            GameSession.userToken = pwd;
                            // The string from Platform.getVersionName goes in the third argument;
                            // null or empty becomes the literal "IMEI_NULL".
                            String imei = Platform.getVersionName();
                            if (imei == null || imei.equals("")) {
                                imei = "IMEI_NULL";
                            }
                            ServerMessageHandler.sendLogin(account, pwd, imei, GameConfig.channel.code);
                            break;
                        }
                        case 202:
                            this.showLogin();
                            break;
                    }
                    break;
                case 3:
                    if (id == 202) {
                        this.enterLoginForm();
                    }
                    break;
                case 4:
                    if (id == 202) {
                        this.enterLoginForm();
                    }
                    break;
                case STATE_RECOVERY:
                    if (id == 202) {
                        this.enterLoginForm();
                    }
                    break;
                // 206 asks the channel to change user and shows login, 205 opens the full list,
                // and any other tap goes to serverPanel.
                case STATE_SERVER_LIST:
                    if (id == 206) {
                        ChannelManager.sendCall("changeuser");
                        this.showLogin();
                        break;
                    }
                    if (id == 205) {
                        this.enterServerList();
                        break;
                    }
                    this.serverPanel.onClick();
                    break;
                case STATE_CHARACTER_LOGIN: {
                    if (id == 202) {
                        this.enterServerList();
                        break;
                    }
                    // Slots are ids 10 to 12 and map to Entity.registry indexes 0 to 2; the role
                    // list screen may consume the touch itself first.
                    RoleListScreen resources = GameSession.roleListScreen;
                    if (id >= 10 && id <= 12) {
                        if (!resources.handleTouch(event)) {
                            // A slot past the known roles opens role creation. Otherwise the first
                            // tap only selects the slot and moves the model 15 pixels up-left of
                            // it, and a second tap on the same slot enters the game. With two
                            // roles, tapping id 11 twice sends registry entry 1; tapping id 12
                            // opens creation.
                            int slot = id - 10;
                            if (slot >= Entity.registry.size()) {
                                GameSession.loginScreen.enterUserSettings();
                                break;
                            }
                            if (resources.hoverIndex != slot) {
                                resources.modelX = touched.getX() - 15;
                                resources.modelY = touched.getY() - 15;
                                resources.hoverIndex = slot;
                                break;
                            }
                            GameSession.currentRoom = (Entity)Entity.registry.get(slot);
                            PacketSender.sendEnterGame(GameSession.currentRoom.id);
                        }
                    } else if (id == 200) {
                        // The enter button uses the first selected slot button; if that slot holds
                        // no role nothing is sent, and later slots are not checked.
                        for (int slot = 10; slot < 13; slot++) {
                            PartButton slotBtn = (PartButton)resources.widgets.findById(slot);
                            if (slotBtn.isSelected()) {
                                int idx = slot - 10;
                                if (idx < Entity.registry.size()) {
                                    resources.hoverIndex = idx;
                                    GameSession.currentRoom = (Entity)Entity.registry.get(idx);
                                    PacketSender.sendEnterGame(GameSession.currentRoom.id);
                                }
                                break;
                            }
                        }
                    } else {
                        resources.handleTouch(event);
                    }
                    break;
                }
                case STATE_USER_SETTINGS:
                    if (id == 202) {
                        // previousState decides the way back: to the role list if settings were
                        // opened from it, otherwise to the full server list.
                        if (this.previousState == STATE_CHARACTER_LOGIN) {
                            this.enterServerSelection();
                        } else {
                            this.enterServerList();
                        }
                    } else {
                        GameSession.createRoleScreen.handleAction(id, event);
                    }
                    break;
                case STATE_SECURITY:
                    switch (id) {
                        // 2 sends packet 7005 directly; 3, 4 and 5 open the question setup,
                        // password reset and question reset panels.
                        case 2:
                            ServerManager.sendPacket(ServerMessageHandler.createPacket(7005));
                            TipDialog.show();
                            break;
                        case 3: {
                            this.resetPanels();
                            this.state = STATE_QUESTION_SETUP;
                            this.currentPanel = ResourceManager.loadPanel(22);
                            this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
                            this.focusIndex = 7;
                            this.addChild(this.currentPanel);
                            this.bottomMenuBar.setState(2);
                            this.buttonGroup.resetButtons();
                            this.buttonGroup.setState(1);
                            // Labels 8 to 13 take entries 0 to 5 of GameSession.questionTable, so
                            // the table must hold at least six entries.
                            int optIdx = 8;
                            TextLabel[] questionTexts = new TextLabel[6];
                            for (int i = 0; i < questionTexts.length; i++) {
                                questionTexts[i] = (TextLabel)this.currentPanel.findById(optIdx++);
                                questionTexts[i].setText((String)GameSession.questionTable.get(i));
                            }
                            this.setVisible(true);
                            break;
                        }
                        case 4:
                            this.resetPanels();
                            this.state = STATE_PASSWORD_RESET;
                            this.currentPanel = ResourceManager.loadPanel(11);
                            this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
                            this.focusIndex = 4;
                            this.addChild(this.currentPanel);
                            this.bottomMenuBar.setState(2);
                            this.buttonGroup.resetButtons();
                            this.buttonGroup.setState(1);
                            this.setVisible(true);
                            break;
                        case 5:
                            this.resetPanels();
                            this.state = STATE_QUESTION_RESET;
                            this.currentPanel = ResourceManager.loadPanel(30);
                            this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY() - this.currentPanel.getHeight() / 2);
                            this.focusIndex = 6;
                            this.addChild(this.currentPanel);
                            // The shared label is removed first so it never sits twice in a panel
                            // that is entered again; it becomes the fetch button with id 16, 25
                            // pixels in from the panel's right edge at y 32.
                            this.currentPanel.removeChild(this.infoLabel);
                            this.infoLabel.setFrameIds(3704, 2142);
                            this.infoLabel.setText("获取密保");
                            this.infoLabel.setId(16);
                            this.infoLabel.setPosition(this.currentPanel.getWidth() - this.infoLabel.getWidth() - 25, 32);
                            this.currentPanel.addChild(this.infoLabel);
                            this.bottomMenuBar.setState(2);
                            this.buttonGroup.resetButtons();
                            this.buttonGroup.setState(1);
                            this.setVisible(true);
                            break;
                        case 202:
                            this.showLogin();
                            break;
                        default:
                            break;
                    }
                    break;
                case STATE_PASSWORD_RESET: {
                    // Ids 21, 23, 24 and 28 of panel 11; clearResetFields empties the same ids.
                    TextField oldPwdField = (TextField)this.currentPanel.findById(21);
                    TextField newPwdField = (TextField)this.currentPanel.findById(23);
                    TextField confirmPwdField = (TextField)this.currentPanel.findById(24);
                    TextField accountField3 = (TextField)this.currentPanel.findById(28);
                    switch (id) {
                        case 200: {
                            String oldPwd = oldPwdField.getText();
                            String newPwd = newPwdField.getText();
                            String confirmPwd = confirmPwdField.getText();
                            String account = accountField3.getText();
                            if (oldPwd == null || oldPwd.length() <= 0 ||
                                newPwd == null || newPwd.length() <= 0 ||
                                confirmPwd == null || confirmPwd.length() <= 0 ||
                                account == null || account.length() <= 0) {
                                MessageOverlay.show("输入有误");
                                break;
                            }
                            if (account == null || account.length() <= 0 ||
                                oldPwd == null || oldPwd.length() <= 0 ||
                                newPwd == null || newPwd.length() <= 0) {
                                MessageOverlay.show("输入有误");
                                break;
                            }
                            if (!newPwd.equals(confirmPwd)) {
                                MessageOverlay.show("两次输入的密码不一致");
                                break;
                            }
                            // Only the new password and its copy go through validateInput's length
                            // and character rules; the old password and account need only be
                            // non-empty. Packet 6 carries account, old password and new password.
                            if (validateInput(newPwd, "修改密码") && validateInput(confirmPwd, "修改密码")) {
                                Message2 pkt = ServerMessageHandler.createPacket(6);
                                pkt.writeString(account);
                                pkt.writeString(oldPwd);
                                pkt.writeString(newPwd);
                                KnightLog.log("客户端请求修改密码--->帐号: " + account);
                                ServerManager.sendPacket(pkt);
                                TipDialog.show();
                            }
                            break;
                        }
                        case 202:
                            oldPwdField.setText("");
                            newPwdField.setText("");
                            confirmPwdField.setText("");
                            accountField3.setText("");
                            this.enterSecurityQuestion();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case STATE_QUESTION_RESET: {
                    TextField resetAccount = (TextField)this.currentPanel.findById(15);
                    TextField newPwdField = (TextField)this.currentPanel.findById(1);
                    TextField confirmPwdField = (TextField)this.currentPanel.findById(24);
                    TextField answerField = (TextField)this.currentPanel.findById(9);
                    switch (id) {
                        // Packet 5 asks for the account's security question; the status label says
                        // to enter an account first.
                        case 16: {
                            String accountText = resetAccount.getText();
                            if (accountText == null || accountText.length() <= 0) {
                                MessageOverlay.show("请输入账号");
                                break;
                            }
                            Message2 pkt = ServerMessageHandler.createPacket(5);
                            pkt.writeString(accountText);
                            KnightLog.log("请求密保验证------->帐号 " + accountText);
                            ServerManager.sendPacket(pkt);
                            TipDialog.show();
                            break;
                        }
                        case 200: {
                            String username = resetAccount.getText();
                            String answer = answerField.getText();
                            String password = newPwdField.getText();
                            String confirmPwd = confirmPwdField.getText();
                            if (username.length() <= 0 || answer.length() <= 0 || password.length() <= 0) {
                                MessageOverlay.show("答案或者密码错误");
                                break;
                            }
                            if (!password.equals(confirmPwd)) {
                                MessageOverlay.show("两次输入的密码不一致");
                                break;
                            }
                            // Packet 4 carries user name, question byte, answer and new password
                            // in this order; the question byte comes from setQuestionId.
                            if (validateInput(password, "重置密码") && validateInput(confirmPwd, "重置密码")) {
                                byte qId = this.questionId;
                                Message2 pkt = ServerMessageHandler.createPacket(4);
                                pkt.writeString(username);
                                pkt.writeByte(qId);
                                pkt.writeString(answer);
                                pkt.writeString(password);
                                KnightLog.log("客户端请求重设密码--->帐号: " + username);
                                KnightLog.log("客户端请求重设密码--->验证问题id-->: " + qId);
                                ServerManager.sendPacket(pkt);
                                TipDialog.show();
                            }
                            break;
                        }
                        // Clearing here mirrors clearRecoveryFields so a later visit starts empty,
                        // including the status text.
                        case 202:
                            resetAccount.setText("");
                            newPwdField.setText("");
                            confirmPwdField.setText("");
                            answerField.setText("");
                            this.setStatusText("输入账号后获取");
                            this.enterSecurityQuestion();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case STATE_QUESTION_SETUP:
                    this.handleResetPassword(id);
                    break;
                case STATE_CHANNEL_LOGIN:
                    this.showLogin();
                    break;
                case STATE_SERVER_PREPARE:
                    if (id == 202) {
                        this.confirmLogout();
                    } else if (id == 201) {
                        // Refreshes are throttled to one per 60000 ms: a tap 30 seconds after an
                        // accepted refresh only shows the message, one 60 seconds after sends the
                        // client version again.
                        long now = System.currentTimeMillis();
                        if (now - this.lastRefreshTime < 60000L) {
                            MessageOverlay.show("刷新太频繁，请1分钟后再刷新");
                        } else {
                            this.lastRefreshTime = now;
                            GameSession.loadingScreen.setWaiting(true);
                            ServerMessageHandler.sendClientVersion();
                        }
                    } else if (id == 203) {
                        this.serverPanel.onClick();
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    // ============ 重新显示时补加载常用图片 ============
    @Override
    public final void onShow() {
        // resourcesLoaded is set only at the end of the STATE_INIT load, so a show before that
        // does not reload images.
        if (resourcesLoaded) {
            preloadImages();
        }
    }

    /**
     * Parses the server-list reply in strict field order. A first byte of 1 is an error: an int
     * code and a message, plus an update URL when the code is 1. Any other byte is a successful
     * reply.
     */
    public final void handleServerResponse(Packet response) {
        if (response.readByte() == 1) {
            int code = response.readInt();
            String message = response.readString();
            // Code 1 offers the update; an exit dialog follows only when checkVersionUpdate
            // returns false, and for any other code it follows at once.
            if (code == 1) {
                String updateUrl = response.readString();
                GameSession.loadingScreen.setWaiting(false);
                if (this.checkVersionUpdate(updateUrl, message)) {
                    return;
                }
            }
            Platform.showDialog(new ErrorDialog(this, "温馨提示", message, "退出游戏"));
        } else {
            // The resource count is kept; one string and one int after it are read only to move
            // past them.
            int resourceCount = response.readInt();
            requiredResourceCount = resourceCount;
            response.readString();
            response.readInt();
            int serverCount = response.readInt();
            if (serverCount <= 0) {
                Platform.showDialog(new NoticeDialog(this, "温馨提示", "获取游戏服务器列表失败，请稍后再试!", "退出游戏"));
            } else {
                ServerEntry entry;
                // The list is cleared and rebuilt; each entry reads its own fields from the reply,
                // so the trailing version fields can be read only after every entry has been read.
                GameSession.serverList.clear();
                for (int i = 0; i < serverCount; i++) {
                    entry = new ServerEntry(true);
                    GameSession.serverList.add(entry);
                    entry.readFrom(response);
                }
                // When the full list is on screen, its panel and the default pick are refreshed at
                // once.
                if (this.state == STATE_SERVER_PREPARE) {
                    GameSession.resources.refresh();
                    this.selectDefaultServer();
                    this.serverPanel.refreshForSelect();
                }
                forceUpdate = response.readBoolean();
                clientVersion = response.readString();
                updateUrl = response.readString();
                noticeUrl = response.readString();
                patchUrl = response.readString();
                downloadUrl = response.readString();
                response.readString();  // 跳过未使用的字段
                String updateMessage = response.readString();
                String patchMessage = "检测到有资源需要更新，建议使用WIFI进行下载";
                // If reading this last string throws, the built-in advice text is kept.
                try {
                    patchMessage = response.readString();
                } catch (Exception e) {
                }
                // Marks the session ready and stops the loading wait before any version check can
                // take over.
                GameSession.ready = true;
                if (GameSession.loadingScreen != null) {
                    GameSession.loadingScreen.setWaiting(false);
                }
                // Only the startup state runs the checks. For a local "V1.1" and a remote "V1.2",
                // 11 < 12 offers the client update; a parse failure prints the trace and moves on
                // to the resource check.
                if (this.state == STATE_CONFIG) {
                    try {
                        int localVer = Integer.parseInt("" + GameConfig.CLIENT_VERSION.charAt(1)) * 10 + Integer.parseInt("" + GameConfig.CLIENT_VERSION.charAt(3));
                        int remoteVer = Integer.parseInt("" + clientVersion.charAt(1)) * 10 + Integer.parseInt("" + clientVersion.charAt(3));
                        if (localVer < remoteVer && this.checkVersionUpdate(updateUrl, updateMessage)) {
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Resources behind the required count offer the patch; if neither check stops
                    // the flow, loading goes on to STATE_CALLBACKS_DONE.
                    int localResCount = ResourceManager.getVersion();
                    if (localResCount < requiredResourceCount && this.checkVersionUpdate(patchUrl, patchMessage)) {
                        return;
                    }
                    this.changeState(STATE_CALLBACKS_DONE);
                    EngineDispatcher.runOrPost(this);
                }
            }
        }
    }

    @Override
    public final void onHide() {
        // Tells the SDK the login background is gone and disposes the logo animation; the field is
        // cleared so drawBackground or run() builds a new one.
        ChannelSdkHandler channelSdk = ChannelSdkHandler.instance;
        ChannelSdkHandler.sendSdkEvent("loginbg");
        if (logoAnimation != null) {
            logoAnimation.dispose();
        }
        logoAnimation = null;
    }

    /**
     * Goes with the loading steps: the fade value restarts at zero on each change.
     */
    void changeState(int newState) {
        this.fadeProgress = 0.0F;
        this.state = newState;
    }

    /**
     * STATE_CHANNEL_LOGIN is set first and stays only on the isDebugMode path, where the SDK gets
     * "gologin"; otherwise the local login form, panel 27, is built in STATE_WELCOME.
     */
    public final void showLogin() {
        this.resetPanels();
        this.state = STATE_CHANNEL_LOGIN;
        if (GameConfig.isDebugMode) {
            ChannelSdkHandler channelSdk = ChannelSdkHandler.instance;
            ChannelSdkHandler.sendToSdk("gologin");
        } else {
            this.state = STATE_WELCOME;
            PartContainer loginForm = ResourceManager.loadPanel(27);
            loginForm.requestFocus();
            this.currentPanel = loginForm;
            // Panel 27 is centred horizontally but its top edge is placed at loadingY rather than
            // centred.
            this.currentPanel.setPosition(EngineDispatcher.getLoadingX() - this.currentPanel.getWidth() / 2, EngineDispatcher.getLoadingY());
            this.addChild(this.currentPanel);
            this.topMenuBar.setState(0);
            this.bottomMenuBar.setState(5);
            // With a saved login the button group uses state 8 and the fields are filled from the
            // save data; otherwise state 7 and empty fields. The account field takes focus either
            // way.
            if (GameSession.saveData.hasSavedLogin()) {
                this.buttonGroup.setState(8);
                ((TextField)this.currentPanel.findById(5)).setText(GameSession.saveData.account);
                ((TextField)this.currentPanel.findById(6)).setText(GameSession.saveData.password);
                ((TextField)this.currentPanel.findById(5)).requestFocus();
            } else {
                this.buttonGroup.setState(7);
                ((TextField)this.currentPanel.findById(5)).setText("");
                ((TextField)this.currentPanel.findById(6)).setText("");
                ((TextField)this.currentPanel.findById(5)).requestFocus();
            }
            this.buttonGroup.updateButtons();
            KnightGameLogic.playMusic(0);
            this.setVisible(true);
        }
    }

    /**
     * An empty server list ends in a notice whose only action goes to ExitListener; otherwise the
     * compact view with the default server and two corner buttons is built.
     */
    public final void showServerList() {
        if (GameSession.serverList.size() <= 0) {
            GameSession.dialog.inform("获取服务器列表失败，服务器正在维护中，请稍后再尝试登陆!", "退出游戏", new ExitListener(this));
        } else {
            this.resetPanels();
            this.state = STATE_SERVER_LIST;
            this.selectDefaultServer();
            GameSession.resources.refresh();
            this.serverPanel.refreshForEntry();
            this.serverPanel.setVisible(true);
            this.serverListButton.setFrameIds(3484, 3484);
            this.serverListButton.setPosition(10, EngineDispatcher.getScreenHeight() - this.serverListButton.getHeight() - 10);
            this.serverListButton.setVisible(true);
            this.switchAccountButton.setFrameIds(3484, 3484);
            // Both corner buttons take their y from serverListButton's height, so they line up 10
            // pixels above the bottom edge.
            this.switchAccountButton.setPosition(EngineDispatcher.getScreenWidth() - 10 - this.switchAccountButton.getWidth(), EngineDispatcher.getScreenHeight() - this.serverListButton.getHeight() - 10);
            this.switchAccountButton.setVisible(true);
            KnightGameLogic.playMusic(0);
            this.setVisible(true);
        }
    }

    public final void enterUserSettings() {
        // previousState is taken before resetPanels and the new state, so it holds the screen the
        // user came from.
        this.previousState = this.state;
        this.resetPanels();
        this.state = STATE_USER_SETTINGS;
        this.focusIndex = 1;
        this.bottomMenuBar.setState(2);
        this.buttonGroup.resetButtons();
        this.buttonGroup.setState(6);
        this.currentPanel = GameSession.createRoleScreen;
        GameSession.createRoleScreen.resetForm();
        this.addChild(this.currentPanel);
        this.setVisible(true);
    }

    public final void enterServerSelection() {
        // Records where the role list was opened from, then shows GameSession.roleListScreen with
        // its selection reset and title frame 0.
        this.previousState = this.state;
        this.resetPanels();
        this.state = STATE_CHARACTER_LOGIN;
        this.focusIndex = 0;
        this.bottomMenuBar.setState(2);
        this.buttonGroup.setState(0);
        this.currentPanel = GameSession.roleListScreen;
        GameSession.roleListScreen.resetSelection();
        this.addChild(this.currentPanel);
        this.setVisible(true);
    }

    /**
     * Looks up ids 21, 23, 24 and 28 in currentPanel, so it must be called only while the password
     * reset panel is current.
     */
    public final void clearResetFields() {
        TextField oldPwd = (TextField)this.currentPanel.findById(21);
        TextField newPwd = (TextField)this.currentPanel.findById(23);
        TextField confirmPwd = (TextField)this.currentPanel.findById(24);
        TextField acctField = (TextField)this.currentPanel.findById(28);
        acctField.setText("");
        oldPwd.setText("");
        newPwd.setText("");
        confirmPwd.setText("");
    }

    /**
     * Uses the question-reset panel's ids 15, 1, 24 and 9 and resets its status text, so that
     * panel must be current.
     */
    public final void clearRecoveryFields() {
        TextField accountField = (TextField)this.currentPanel.findById(15);
        TextField newPwdField = (TextField)this.currentPanel.findById(1);
        TextField confirmPwdField = (TextField)this.currentPanel.findById(24);
        TextField answerField = (TextField)this.currentPanel.findById(9);
        accountField.setText("");
        newPwdField.setText("");
        confirmPwdField.setText("");
        answerField.setText("");
        this.setStatusText("输入账号后获取");
    }

    /**
     * Empties ids 21 to 23 and selects option id 2, the same reset the question-setup panel's 202
     * tap performs, so that panel must be current.
     */
    public final void clearRegisterFields() {
        TextField accountField = (TextField)this.currentPanel.findById(21);
        TextField passwordField = (TextField)this.currentPanel.findById(22);
        TextField answerField = (TextField)this.currentPanel.findById(23);
        accountField.setText("");
        passwordField.setText("");
        answerField.setText("");
        PartButton firstQuestion = (PartButton)this.currentPanel.findById(2);
        firstQuestion.setSelected(true);
    }

    /**
     * Drops the logo bitmap so drawBackground loads it again, releases cached resources and then
     * asks the runtime for a garbage collection.
     */
    public final void releaseResources() {
        ResourceManager.release();
        this.logoImage = null;
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        ResourceManager.release();
        System.gc();
    }

    /**
     * STATE_CONFIG is the state in which handleServerResponse runs the version and resource
     * checks, and the session is closed so a new server-list exchange can start.
     */
    public final void returnToStart() {
        this.resetPanels();
        this.changeState(STATE_CONFIG);
        ServerManager.closeSession();
    }

    // ============ 后台加载流程 ============
    @Override
    public final void run() {
        switch (this.state) {
            case STATE_INIT:
                // Startup load: logo, progress view with a random loading image and progress bar
                // sprite, engine init, sprite preload, session and server setup, and finally
                // returnToStart moves to STATE_CONFIG.
                this.logoImage = Platform.loadBitmap("loginui_LOGO.png");
                this.loadingScreen = new ProgressScreen();
                UpdateManager.setProgressView(this.loadingScreen);
                ProgressScreen pScreen = this.loadingScreen;
                // nextInt(3) is taken here to give 0 to 2, so the loading3 branch can only be
                // reached if Geometry returns a value outside that range.
                int logoIdx = Geometry.nextInt(3);
                if (logoIdx == 0) {
                    pScreen.icon = Platform.loadBitmap("loading0.jpg");
                } else if (logoIdx == 1) {
                    pScreen.icon = Platform.loadBitmap("loading1.jpg");
                } else if (logoIdx == 2) {
                    pScreen.icon = Platform.loadBitmap("loading2.jpg");
                } else {
                    pScreen.icon = Platform.loadBitmap("loading3.jpg");
                }
                // The progress bar sprite is set before stage 0 so the first progress frame can
                // draw it.
                pScreen.progressBar = ResourceManager.loadSprite(3378, true);
                UpdateManager.setStage(0);
                this.loadingScreen.setMessage("正在读取数据");
                AppInit.init();
                preloadImages();
                if (EngineDispatcher.getScreenWidth() > 960) {
                    ResourceManager.loadSprite(5343, true);
                } else {
                    ResourceManager.loadSprite(4149, true);
                }
                ResourceManager.loadSprite(5022, true);
                ResourceManager.loadSprite(5331, true);
                this.loadingScreen.setMessage("正在连接服务器");
                GameSession.initSession();
                ServerManager.initServers();
                this.returnToStart();
                // Set last, so onShow starts preloading only once this whole branch has finished.
                resourcesLoaded = true;
                break;
            case STATE_VERSION:
                // Stage 1 is reported, then the callback step runs at once through the recursive
                // call instead of waiting for another run().
                UpdateManager.setStage(1);
                this.changeState(STATE_CALLBACKS_DONE);
                this.run();
                break;
            case STATE_CALLBACKS_DONE:
                // Finishes the update view and starts the two-second wait that paintSelf watches
                // in STATE_LOGIN_EFFECT; the logo animation is loaded now so it is ready when
                // drawing resumes.
                UpdateManager.finish();
                this.changeState(STATE_LOGIN_EFFECT);
                this.resourceLoader.startSeconds(2);
                if (logoAnimation == null) {
                    logoAnimation = new SpritePlayer(316);
                }
                logoAnimation.load();
                break;
            default:
                break;
        }
    }

    // ============ 其他调用方使用的名称 ============

    /**
     * Back to the login form after a register, recovery or password reply.
     */
    public final void enterLoginScreen() {
        this.enterLoginForm();
    }

    /**
     * After a channel login: the server list comes next, as after the local login reply.
     */
    public final void start() {
        this.showServerList();
    }

    /**
     * Already connected to the chosen server with roles known: the role list is shown.
     */
    public final void enterGame() {
        this.enterServerSelection();
    }

    /**
     * True while the login screen is up, i.e. before the world has been entered.
     */
    public final boolean isReady() {
        return this.isVisible();
    }

    /**
     * Same as releaseResources, under the name other callers use.
     */
    public final void release() {
        this.releaseResources();
    }
}
