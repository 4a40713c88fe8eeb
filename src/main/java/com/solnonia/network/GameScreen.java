package com.solnonia.network;

import com.solnonia.AnimatedSprite;
import com.solnonia.ChannelSdkHandler;
import com.solnonia.KnightGameLogic;
import com.solnonia.LoadingTransition;
import com.solnonia.Painter;
import com.solnonia.SubtitleBar;
import com.solnonia.guide.panel.Guide;
import com.solnonia.activity.CityReturnPanel;
import com.solnonia.activity.SceneController;
import com.solnonia.activity.StatusOverlay;
import com.solnonia.actor.ChatBubble;
import com.solnonia.actor.EntityTracker;
import com.solnonia.actor.Hero;
import com.solnonia.animation.AnimationPlayer;
import com.solnonia.actor.pool.ActorPool;
import com.solnonia.timer.TimerManager;
import com.solnonia.player.PlayerManager;
import com.solnonia.menu.main.MenuManager;
import com.solnonia.afk.DungeonScreen;
import com.solnonia.afk.MapScene;
import com.solnonia.effect.scene.EffectManager;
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
import com.solnonia.companion.Companion;
import com.solnonia.companion.PeerageScreen;
import com.solnonia.companion.PotentialPanel;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.RefreshHandler;
import com.solnonia.dispatch.handlers.KillListHandler;
import com.solnonia.dispatch.handlers.LevelIdHandler;
import com.solnonia.enhance.EnhancePanel;
import com.solnonia.enhance.GemInlayScreen;
import com.solnonia.formation.FormationDialog;
import com.solnonia.friend.RelationScreen;
import com.solnonia.friends.RomanceScreen;
import com.solnonia.mission.dialog.view.DialogPanel;
import com.solnonia.mission.HelpPanel;
import com.solnonia.mission.MissionPanel;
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
import com.solnonia.ui.BattleResultPanel;
import com.solnonia.ui.BubbleLabel;
import com.solnonia.ui.KillListPanel;
import com.solnonia.ui.ResultPanel;
import com.solnonia.ui.RewardDialog;
import com.solnonia.ui.SoundBank;
import com.solnonia.task.input.Keyboard;
import com.cyvolia.io.DataStream;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.InputPacket;
import com.cyvolia.kvm.engine.resource.ResourceCache;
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
	public static AnimationPlayer animationPlayer;
	public static ShopScreen itemManager;
	public static BubbleLabel shopManager;
	public static EffectManager effectManager;
	public static VipRechargeScreen npcManager;
	public static DungeonScreen eventDispatcher;
	public static TaskListScreen inputManager;
	public static TaskWindow configStore;
	public static IllusionDialog tileManager;
	public static RomanceScreen spriteManager;
	public static MenuManager menuManager;
	public static FormationDialog dialogManager;
	public static SubtitleBar scriptRunner;
	public static ActorPool taskManager;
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
	public static Keyboard keyboard;
	public static SoundBank soundBank;
	public static com.solnonia.companion.GeneralScreen netManager;
	public static SettingsScreen recordManager;
	public static Companion connector;
	public static PeerageScreen uiManager;
	public static TimerManager timerManager;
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
	public static PlayerManager playerManager = null;
	public static StoryScene bulletManager = null;
	public static ShakeMoneyScreen saveManager = null;
	public static SignInScreen cacheManager = null;
	public static TaskPanel touchHandler = null;
	public static MissionPanel missionUI = null;
	public static DialogPanel dialogUI = null;
	public static HelpPanel helpUI = null;
	public static ResultPanel resultPanel = null;
	public static KillListPanel tutorialManager = null;
	public static BattleResultPanel battleResultManager = null;
	public static RewardDialog ticketManager = null;
	public static ChallengePanel rankingManager = null;
	public static RankingScreen achievementManager = null;
	public static ItemDetailPanel chatManager = null;
	public static SoulPanel friendManager = null;
	public static ActivityPanel adManager = null;
	public static BossBattle payManager = null;
	public static int[] bonusLevels = null;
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

	public final void loadState(InputPacket initPacket)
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
		DataStream script = ResourceCache.openStream(scriptId);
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
			} else {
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
		this.levelManager.moveController.setMode(moveCtrl);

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
				Guide.instance.showGuide(1);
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

			if (levelId == KillListHandler.instance.getId()) {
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
	protected final void paint(Renderer paramGraphics, int paramInt1, int paramInt2, int paramInt3)
	{
		switch (this.state) {
		case 2:
			gameObjects.draw(paramGraphics, paramInt3);
			world.paint(paramGraphics, paramInt3);
			touchHandler.paint(paramGraphics, paramInt3);

			if (isBasicMode()) {
				Guide.instance.setEnabled(false);
			}
			else if (!bulletManager.isReady()) {
				Guide.instance.setEnabled(true);
			}
		}

		if (cutscene.running) {
			AutoPathTask pathTask = cutscene;
			SpriteImage blockPkg = ResourceCache.loadImage(4218);
			SpriteImage proPkg = ResourceCache.loadImage(5412);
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
	public final boolean onInput(TouchEvent paramTouchEvent)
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
	protected final void update(int paramInt)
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
		taskManager = new ActorPool();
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
		keyboard = new Keyboard();
		soundBank = new SoundBank();
		this.fontManager = new EnhancePanel();
		this.dataManager = new InventoryScreen();
		netManager = new com.solnonia.companion.GeneralScreen();
		uiManager = new PeerageScreen();
		this.scoreManager = new MapScene();
		this.aiManager = new LegionScreen();
		this.mapCache = new RelationScreen();
		this.recordManager = new SettingsScreen();
		this.playerManager = new PlayerManager();
		cutscene = new AutoPathTask();
		missionManager = new ArenaScreen();
		this.statsManager = new ArenaScene();
		connector = new Companion();
		timerManager = new TimerManager();
		this.cacheManager = new SignInScreen();
		this.missionUI = new MissionPanel();
		this.dialogUI = new DialogPanel();
		this.helpUI = new HelpPanel();
		this.mapLoader = new GeneralScreen();
		this.soundPlayer = new CraftScreen();
		this.imageCache = new GemInlayScreen();
		this.mapRenderer = new BonusPanel();
		this.animationPlayer = new AnimationPlayer();
		itemManager = new ShopScreen();
		this.shopManager = new BubbleLabel();
		this.effectManager = new EffectManager();
		this.npcManager = new VipRechargeScreen();
		this.eventDispatcher = new DungeonScreen();
		this.inputManager = new TaskListScreen();
		this.configStore = new TaskWindow();
		this.resultPanel = new ResultPanel();
		this.tutorialManager = new KillListPanel();
		this.battleResultManager = new BattleResultPanel();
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

		setShown(true);
	}
}
