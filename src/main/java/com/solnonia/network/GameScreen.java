package com.solnonia.network;

import com.solnonia.AnimatedSprite;
import com.solnonia.ChannelSdkHandler;
import com.solnonia.KnightGameLogic;
import com.solnonia.LoadingTransition;
import com.solnonia.Painter;
import com.solnonia.SubtitleBar;
import com.solnonia.tutorial.guide.ArrowIndicator;
import com.solnonia.activity.CityReturnPanel;
import com.solnonia.activity.SceneController;
import com.solnonia.activity.StatusOverlay;
import com.solnonia.actor.ChatBubble;
import com.solnonia.actor.EntityTracker;
import com.solnonia.actor.Hero;
import com.solnonia.gift.GiftPage;
import com.solnonia.actor.chat.PendingMessage;
import com.solnonia.starmap.StarMapScreen;
import com.solnonia.training.SpiritTrainScene;
import com.solnonia.afk.DungeonScreen;
import com.solnonia.afk.MapScene;
import com.solnonia.messagelist.MessageListScreen;
import com.solnonia.arena.ArenaScene;
import com.solnonia.arena2.ArenaScreen;
import com.solnonia.arena2.ChallengePanel;
import com.solnonia.audio.ItemDetailPanel;
import com.solnonia.audio.SoulPanel;
import com.solnonia.crafting.CraftScreen;
import com.solnonia.battle.ActivityPanel;
import com.solnonia.battle.BossBattle;
import com.solnonia.bonus.BonusPanel;
import com.solnonia.bonus.GeneralScreen;
import com.solnonia.buff.BuffManager;
import com.solnonia.chat.ChatScreen;
import com.solnonia.companion.FormationScreen;
import com.solnonia.companion.PeerageScreen;
import com.solnonia.companion.PotentialPanel;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.PacketHandlerK;
import com.solnonia.enhance.EnhancePanel;
import com.solnonia.enhance.GemInlayScreen;
import com.solnonia.formation.FormationDialog;
import com.solnonia.friend.RelationScreen;
import com.solnonia.friends.RomanceScreen;
import com.solnonia.quest.ui.QuestScreen;
import com.solnonia.activity2.ActivityScreen;
import com.solnonia.inventory.InventoryScreen;
import com.solnonia.legion.LegionScreen;
import com.solnonia.options.SettingsScreen;
import com.solnonia.ranking.RankingScreen;
import com.solnonia.ranking.StoryScene;
import com.solnonia.ranking.TaskPanel;
import com.solnonia.recharge.RechargeScreen;
import com.solnonia.recharge.VipRechargeScreen;
import com.solnonia.screen.ShakeMoneyScreen;
import com.solnonia.session.GameSession;
import com.solnonia.shop.ShopScreen;
import com.solnonia.signin.SignInScreen;
import com.solnonia.task.TaskListScreen;
import com.solnonia.task.TaskStateStore;
import com.solnonia.task.TaskWindow;
import com.solnonia.illusion.IllusionDialog;
import com.solnonia.ui.MilitaryMenu;
import com.solnonia.ui.BubbleLabel;
import com.solnonia.ui.KillListPanel;
import com.solnonia.ui.RewardDialog;
import com.solnonia.ui.PlayerMenu;
import com.solnonia.ui.QuizScreen;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.afk.AutoIdleScreen;
import com.solnonia.session.LoadingScreen;
import com.solnonia.quest.panel.QuestPanel;
import com.cyvolia.io.stream.DataStreamReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteScene;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class GameScreen extends WidgetNode
{
	
	public static final GameScreen instance = new GameScreen();
	public static GeneralScreen mapLoader;
	public static CraftScreen soundPlayer;
	public static GemInlayScreen imageCache;
	public static BonusPanel mapRenderer;
	public static GiftPage animationPlayer;
	public static ShopScreen itemManager;
	public static BubbleLabel shopManager;
	public static MessageListScreen effectManager;
	public static VipRechargeScreen npcManager;
	public static DungeonScreen eventDispatcher;
	public static TaskListScreen inputManager;
	public static TaskWindow configStore;
	public static IllusionDialog tileManager;
	public static RomanceScreen spriteManager;
	public static MenuManager menuManager;
	public static FormationDialog dialogManager;
	public static SubtitleBar scriptRunner;
	public static PendingMessage taskManager;
	public static AnimatedSprite hudManager;
	public static TaskStateStore touchManager;
	public static Painter cameraManager;
	public static PotentialPanel musicManager;
	public static RechargeScreen pathManager;
	public static boolean showMenuOnLoad;
	public static boolean paused;
	public static boolean loadingFinished;
	public static boolean exitRequested;
	public static byte difficulty;
	public static boolean debugMode;
	private static byte mode;
	public static BuffManager fxManager;
	public static com.solnonia.challenge.DungeonScreen dataLoader;
	public static ChatScreen spriteLoader;
	public static QuestPanel keyboard;
	public static PlayerMenu soundBank;
	public static com.solnonia.companion.GeneralScreen netManager;
	public static SettingsScreen recordManager;
	public static FormationScreen connector;
	public static PeerageScreen uiManager;
	public static StarMapScreen timerManager;
	public static SceneController world;
	public static ArenaScreen missionManager;
	public static SpriteScene gameObjects = null;
	private static int maxLevel = 0;
	private static int level = 0;
	private static String serverName = null;
	private static String userName = "";
	private static int stage = 0;
	private static String previousUserName = null;
	public static Hero levelManager = null;
	public static EntityTracker levelData = null;
	public static InventoryScreen dataManager = null;
	public static EnhancePanel fontManager = null;
	public static MapScene scoreManager = null;
	public static ArenaScene statsManager = null;
	public static AutoPathTask cutscene = null;
	public static LegionScreen aiManager = null;
	public static RelationScreen mapCache = null;
	public static SpiritTrainScene playerManager = null;
	public static StoryScene bulletManager = null;
	public static ShakeMoneyScreen saveManager = null;
	public static SignInScreen cacheManager = null;
	public static TaskPanel touchHandler = null;
	public static ActivityScreen missionUI = null;
	public static QuestScreen dialogUI = null;
	public static com.solnonia.activity2.RankingScreen helpUI = null;
	public static RewardDialog resultPanel = null;
	public static KillListPanel tutorialManager = null;
	public static MilitaryMenu battleResultManager = null;
	public static RewardDialog ticketManager = null;
	public static ChallengePanel rankingManager = null;
	public static RankingScreen achievementManager = null;
	public static ItemDetailPanel chatManager = null;
	public static SoulPanel friendManager = null;
	public static ActivityPanel adManager = null;
	public static BossBattle payManager = null;
	public static int[] bonusLevels = null;
	// Other spellings callers use for the screens above; initObjects points them at the same objects.
	public static EnhancePanel statusManager = null;
	public static PotentialPanel eventManager = null;
	public static GeneralScreen filterManager = null;
	public static StarMapScreen questWindow = null;
	public static PeerageScreen rewardWindow = null;
	public static BossBattle battlePanel = null;
	public static ActivityPanel activityPanel = null;
	public static TaskListScreen taskList = null;
	public static ChatScreen chatPanel = null;
	public static RelationScreen socialUI = null;
	public static InventoryScreen current = null;
	public static FormationScreen teamView = null;
	public static AutoPathTask hangupTask = null;
	public static SceneController hud = null;
	public static Painter painter = null;
	public static LoadingScreen waitingIndicator = null;
	public static QuizScreen quizScreen = null;
	public static final GameScreen gameCore = instance;
	public static ExchangeConfirm giftSender = ExchangeConfirm.INSTANCE;
	private int state;

	public static void onEvent(byte eventId)
	{
		switch (eventId) {
		case 5:
			eventDispatcher.sendDifficultyRequest((byte) 2, level);
		}
	}

	public static void setStage(int stage)
	{
		GameScreen.stage = stage;
	}

	public static byte getMode()
	{
		return mode;
	}

	public static String getServerName()
	{
		return serverName; }

	public static String getUserName()
	{
		return userName; }

	public static boolean isBasicMode()
	{
		return maxLevel == 0;
	}

	/**
	 * Lays the HUD out again for the given scene mode.
	 */
	public static void applyMode(byte mode)
	{
		world.switchMode(mode);
	}

	public static int getLevel()
	{
		return level;
	}

	public static int getStage()
	{
		return stage;
	}

	public static int getMaxLevel() {
		return maxLevel == 0 ? level : maxLevel;
	}

	private GameScreen()
	{
		this.state = 0;
		setLayerIndex(-1);
		this.interactive = false;
	}

	public final void loadState(Packet initPacket)
	{
		GameSession.loadingScreen.setShown(false);
		LoadingTransition.INSTANCE.show("正在载入数据1/6...");

		if (initPacket.readBoolean()) {
			SettingsScreen.refuseMailIndex = 1;
		}

		if (initPacket.readBoolean()) {
			SettingsScreen.refusePrivateChatIndex = 1;
		}

		if (initPacket.readBoolean()) {
			SettingsScreen.blockPlayersIndex = 1;
		}

		this.serverName = initPacket.readString();

		if (this.userName != null) {
			previousUserName = this.userName;
		}

		this.userName = initPacket.readString();
		this.levelManager.setLocked(initPacket.readBoolean());
		int levelId = initPacket.readInt();
		int maxLevel = initPacket.readInt();

		level = levelId;
		GameScreen.maxLevel = maxLevel;

		bulletManager.resetOnVersionChange();

		if (maxLevel != 0) {
			LevelIdHandler.setLevelId(levelId);
		}

		Entity.current().maxHitPoints = initPacket.readInt();

		int scriptId = initPacket.readInt();

		this.levelData.lastX = initPacket.readShort();
		this.levelData.lastY = initPacket.readShort();

		byte moveCtrl = initPacket.readByte();

		mode = initPacket.readByte();
		world.switchMode(mode);

		if ((this.levelData.lastX == 0) || (this.levelData.lastY == 0)) {
			this.levelData.lastX = 300;
			this.levelData.lastY = 500;
		}

		LoadingTransition.INSTANCE.show("正在载入数据2/6...");
		dataLoader.readLevels(initPacket);

		LoadingTransition.INSTANCE.show("正在载入数据3/6...");
		DataStreamReader script = ImageCache.openStream(scriptId);
		if (script != null) {
			try {
				this.gameObjects.load(script);
			} finally {
				script.close();
			}
		}

		LoadingTransition.INSTANCE.show("正在载入数据4/6...");
		EntityTracker.readStates(initPacket);

		LoadingTransition.INSTANCE.show("正在载入数据5/6...");
		EntityTracker.readEvents(initPacket);

		LoadingTransition.INSTANCE.show("正在载入数据6/6...");

		initPacket.readInt();

		boolean bubbleValid = initPacket.readBoolean();
		int bubbleNpcId = initPacket.readInt();
		int bubbleFrame = initPacket.readInt();

		if (bubbleNpcId != -1) {
			Sprite bubbleSprite = this.gameObjects.findSprite((byte)3, bubbleNpcId);
			if (!bubbleValid)
			{
				if (bubbleSprite != null) {
					bubbleSprite.setSelected(false);
				}
			} else if (bubbleSprite != null) {
				SpriteItem bubbleItem = (SpriteItem)bubbleSprite;
				bubbleItem.animation.setFrame(bubbleFrame);
				bubbleItem.animation.setMode((short)3);
				((ChatBubble)bubbleItem.getController()).loadState(initPacket);
			}
		}

		this.levelManager.setTargetPosition(this.levelData.lastX, this.levelData.lastY);

		eventDispatcher.attachScene(this.gameObjects, this.levelManager.locked);

		this.levelManager.stopMoving();
		this.levelManager.clearTargets();
		this.levelManager.setMoveMode(moveCtrl);

		this.gameObjects.getRootGroup().addSprite(this.levelManager);
		this.gameObjects.centerOn(this.levelData.lastX, this.levelData.lastY);

		cutscene.pending = true;

		initPacket.close();

		if (GameScreen.maxLevel == 0) {
			stage = level;
		}
		this.state = 2;

		setShown(true);

		if (isBasicMode()) {
			ChannelSdkHandler.instance.setProperty("showicon", "true");
			CityReturnPanel.returnPending = true;
			world.returnPanel.setTip(userName);
			if (showMenuOnLoad) {
				this.state = -1;
				menuManager.setShown(true);
				showMenuOnLoad = false;
			} else {
				world.init();
				world.setVisible(true);
				RefreshHandler.refresh();
				world.tipList.clear();
			}
		} else {
			ChannelSdkHandler.instance.setProperty("showicon", "false");
			CityReturnPanel.returnPending = false;
			world.returnPanel.setTip(userName);
			world.init();
			world.setVisible(true);

			if (!bulletManager.isReady()) {
				ArrowIndicator.instance.showGuide(1);
			}
		}

		if ((world != null) && (world.hudPanel != null)) {
			world.hudPanel.setActive(true);
		}

		if (menuManager.isReady()) {
			EngineDispatcher.markReady();
		} else {
			bulletManager.playTrack(1);

			if ((GameScreen.maxLevel <= 0) || (level <= 0))
			{
				KnightGameLogic.playMusic(1);
			}
			else
			{
				KnightGameLogic.playMusic(2);
			}

			if (levelId == PacketHandlerK.instance.getStage()) {
				tutorialManager.setShown(true);
			} else {
				tutorialManager.setShown(false);
			}

			EngineDispatcher.markReady();
			if(bonusLevels!=null){
				for ( int i=0; i<bonusLevels.length;i++ ) {
					if(levelId==bonusLevels[i]){
						battleResultManager.setShown(true);
						StatusOverlay.setTypeVisible(true);
						CityReturnPanel.returnPending=false;
						return;
					}
				}
			}
			battleResultManager.setShown(false);
			StatusOverlay.setTypeVisible(false);
		}
	}

	@Override
	protected final void paintSelf(Renderer paramGraphics, int paramInt1, int paramInt2, int paramInt3)
	{
		switch (this.state) {
		case 2:
			gameObjects.draw(paramGraphics, paramInt3);
			world.paint(paramGraphics, paramInt3);
			touchHandler.paint(paramGraphics, paramInt3);

			if (isBasicMode()) {
				ArrowIndicator.instance.setEnabled(false);
			}
			else if (!bulletManager.isReady()) {
				ArrowIndicator.instance.setEnabled(true);
			}
		}

		if (cutscene.running) {
			AutoPathTask pathTask = cutscene;
			SpriteImage blockPkg = ImageCache.loadImage(4218);
			SpriteImage proPkg = ImageCache.loadImage(5412);
			if (Platform.getViewHeight() % 5 == 0) {
				pathTask.retries += 1;
				if (pathTask.retries >= 6) {
					pathTask.retries = 0;
				}
			}
			int proWidth = proPkg.getImageWidth();
			int proPx = blockPkg.getImageWidth() * pathTask.retries + proWidth;
			int drawStartX = EngineDispatcher.getLoadingX() - proPx / 2;
			proPkg.drawFrame(paramGraphics, drawStartX, EngineDispatcher.getLoadingY() + 50, 0);
			int drawX = drawStartX + proPkg.getImageWidth();
			for (int i = 0; i < pathTask.retries; i++) {
				blockPkg.drawFrame(paramGraphics, drawX, EngineDispatcher.getLoadingY() + 55, 0);
				drawX += blockPkg.getImageWidth();
			}

		}

	}

	@Override
	public final boolean dispatchEvent(TouchEvent paramTouchEvent)
	{
		boolean bool = true;

		// while loading, input is swallowed
		if (!EngineDispatcher.isLoading()) {
			switch (this.state) {
			case 2:
				if (cutscene.running) {
					cutscene.reset();
					this.levelManager.stopMoving();
				}
				if (world.textPanel.handleEvent(paramTouchEvent)) {
					touchHandler.setExpanded(false);
					return bool;
				}
				if (!touchHandler.onTouch(paramTouchEvent)) {
					if (world.handleEvent(paramTouchEvent)) {
						touchHandler.setExpanded(false);
						return bool;
					}
					touchHandler.setExpanded(false);
					this.levelManager.onTouch(paramTouchEvent);
					if (this.levelManager.isMoving()) {
						world.checkReturn();
						return bool;
					}
				}
				return bool;

			case 11:
				missionManager.onInput(paramTouchEvent); break;
			default:
				break;
			}
			bool = false;
		}

		return bool;
	}

	@Override
	protected final void onUpdate(int paramInt)
	{
		fxManager.update();

		autoPath: 
		if (cutscene.running) {
			AutoPathTask pathTask = cutscene;
			if (pathTask.pending) {
				if (pathTask.pathReady) {
					if (keyboard.isDown()) {
						break autoPath;
					}
					pathTask.pathReady = false;
				}

				byte commandType = pathTask.header[(pathTask.loadCount++)];
				switch (commandType) {
				case -1:
					pathTask.running = false;
					break;
				case 0:
				case 5:
					SpriteItem object;
					int cursor = pathTask.pathCursor;
					object = levelData.focused();
					if (object == null) {
						pathTask.running = false;
					} else {
						if (dataLoader.mapRenderer.isActive()) {
							dataLoader.mapRenderer.setShown(true);
						}
						if (levelManager.setTargetIfChanged(object.getX(), object.getY(), 2)) {
							pathTask.pending = false;
						} else {
							dataLoader.refresh();
							pathTask.running = false;
						}
					}
					break;
				case 1:
					object = (SpriteItem)gameObjects.findSprite((byte)3, pathTask.serverTime);
					if (object == null)
						pathTask.running = false;
					else {
						levelManager.setPendingTarget(object);
						pathTask.pending = false;
					}
					break;
				case 2:
					object = (SpriteItem)gameObjects.findSprite((byte)2, pathTask.serverTime);

					if (object == null)
						pathTask.running = false;
					else if (levelManager.isAtTarget(object)) {
						levelManager.showInfo(object);
					}
					else {
						levelManager.setPendingTarget(object);
						pathTask.pending = false;
					}
					break;
				case 3:
					scoreManager.setFocusId(pathTask.mapId);
					EngineDispatcher.postWithProgressReset(new AutoPathRunnable(pathTask));
					pathTask.pending = false;
					break;
				case 4:
					levelManager.setTargetIfChanged(pathTask.destX, pathTask.destY, 0);
					pathTask.pending = false;
					break;
				default:
					break;
				}
			}
		}
		switch (this.state) {
		case 2:
			this.gameObjects.update();
			this.touchHandler.update(paramInt);
			world.update(paramInt);
			break;

		}
	}

	public final void setState(int newState)
	{
		this.state = newState;
	}

	public final void refreshView()
	{
		if ((this.state == 2) && (!EngineDispatcher.isLoading()))
			this.levelManager.throttleSync();
	}

	@Override
	public final void onRemoved()
	{
		this.gameObjects.clear();
	}

	public final void initObjects()
	{
		setSize(EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
		world = new SceneController();
		cameraManager = new Painter();
		touchManager = new TaskStateStore();
		menuManager = new MenuManager();
		dialogManager = new FormationDialog();
		scriptRunner = new SubtitleBar();
		taskManager = new PendingMessage();
		hudManager = new AnimatedSprite();
		fxManager = new BuffManager();
		dataLoader = new com.solnonia.challenge.DungeonScreen();
		this.gameObjects = new SpriteScene();
		this.levelData = new EntityTracker();
		this.gameObjects.setListener(this.levelData);
		this.touchHandler = new TaskPanel();
		spriteLoader = new ChatScreen();
		this.saveManager = new ShakeMoneyScreen();
		this.bulletManager = new StoryScene();
		keyboard = new QuestPanel();
		soundBank = new PlayerMenu();
		this.fontManager = new EnhancePanel();
		this.dataManager = new InventoryScreen();
		netManager = new com.solnonia.companion.GeneralScreen();
		uiManager = new PeerageScreen();
		this.scoreManager = new MapScene();
		this.aiManager = new LegionScreen();
		this.mapCache = new RelationScreen();
		this.recordManager = new SettingsScreen();
		this.playerManager = new SpiritTrainScene();
		cutscene = new AutoPathTask();
		missionManager = new ArenaScreen();
		this.statsManager = new ArenaScene();
		connector = new FormationScreen();
		timerManager = new StarMapScreen();
		this.cacheManager = new SignInScreen();
		this.missionUI = new ActivityScreen();
		this.dialogUI = new QuestScreen();
		this.helpUI = new com.solnonia.activity2.RankingScreen();
		this.mapLoader = new GeneralScreen();
		this.soundPlayer = new CraftScreen();
		this.imageCache = new GemInlayScreen();
		this.mapRenderer = new BonusPanel();
		this.animationPlayer = new GiftPage();
		itemManager = new ShopScreen();
		this.shopManager = new BubbleLabel();
		this.effectManager = new MessageListScreen();
		this.npcManager = new VipRechargeScreen();
		this.eventDispatcher = new DungeonScreen();
		this.inputManager = new TaskListScreen();
		this.configStore = new TaskWindow();
		this.resultPanel = new RewardDialog();
		this.tutorialManager = new KillListPanel();
		this.battleResultManager = new MilitaryMenu();
		this.tileManager = new IllusionDialog();
		this.spriteManager = new RomanceScreen();
		this.musicManager = new PotentialPanel();
		this.ticketManager = new RewardDialog();
		this.pathManager = new RechargeScreen();
		this.rankingManager = new ChallengePanel();
		this.achievementManager = new RankingScreen();
		this.chatManager = new ItemDetailPanel();
		this.friendManager = new SoulPanel();
		this.payManager = new BossBattle();
		this.adManager = new ActivityPanel();
		quizScreen = new QuizScreen();
		statusManager = fontManager;
		eventManager = musicManager;
		filterManager = mapLoader;
		questWindow = timerManager;
		rewardWindow = uiManager;
		battlePanel = payManager;
		activityPanel = adManager;
		taskList = inputManager;
		chatPanel = spriteLoader;
		socialUI = mapCache;
		current = dataManager;
		teamView = connector;
		// Minimizing the hang-up drops the auto-path run (AfkMenuScreen).
		hangupTask = cutscene;
		hud = world;
		painter = cameraManager;
		waitingIndicator = GameSession.loadingScreen;

		setShown(true);
	}
}
