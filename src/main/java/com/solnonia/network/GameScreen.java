/*
 * Runs the main in-game screen as a single widget, holding static references to the game's panels
 * and scenes, and builds the world from the server's initial state packet. initObjects creates the
 * panels, the sprite scene and the entity tracker, and it must run before loadState, which uses
 * them. loadState reads the packet in a fixed field order, loads the scene script, places the hero
 * and sets state to 2. While state is 2, paintSelf draws the scene, world HUD and task panel, and
 * onUpdate advances the scene. dispatchEvent routes touches through text panel, task panel, world
 * and hero. The shared autoPathTask is marked pending by loadState, reset by touches, stepped by
 * onUpdate and drawn as progress by paintSelf.
 */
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
	public static GeneralScreen tavernScreen;
	public static CraftScreen craftScreen;
	public static GemInlayScreen gemInlayScreen;
	public static BonusPanel bonusPanel;
	public static GiftPage giftPage;
	public static ShopScreen shopScreen;
	public static BubbleLabel bubbleLabel;
	public static MessageListScreen messageListScreen;
	public static VipRechargeScreen vipRechargeScreen;
	public static DungeonScreen idleDungeonScreen;
	public static TaskListScreen taskListScreen;
	public static TaskWindow taskWindow;
	public static IllusionDialog illusionDialog;
	public static RomanceScreen romanceScreen;
	public static MenuManager menuManager;
	public static FormationDialog formationDialog;
	public static SubtitleBar subtitleBar;
	public static PendingMessage pendingMessage;
	public static AnimatedSprite hudManager;
	public static TaskStateStore taskStateStore;
	public static Painter painter;
	public static PotentialPanel potentialPanel;
	public static RechargeScreen rechargeScreen;
	public static boolean showMenuOnLoad;
	public static boolean paused;
	public static boolean loadingFinished;
	public static boolean exitRequested;
	public static byte difficulty;
	public static boolean debugMode;
	/**
	 * Scene mode read from the init packet and passed straight to world.switchMode.
	 */
	private static byte mode;
	public static BuffManager buffManager;
	public static com.solnonia.challenge.DungeonScreen dungeonScreen;
	public static ChatScreen chatScreen;
	public static QuestPanel questPanel;
	public static PlayerMenu playerMenu;
	public static com.solnonia.companion.GeneralScreen generalScreen;
	public static SettingsScreen settingsScreen;
	public static FormationScreen formationScreen;
	public static PeerageScreen peerageScreen;
	public static StarMapScreen starMapScreen;
	public static SceneController world;
	public static ArenaScreen arenaScreen;
	public static SpriteScene gameObjects = null;
	/**
	 * Zero marks basic mode for isBasicMode, and getMaxLevel then falls back to level.
	 */
	private static int maxLevel = 0;
	private static int level = 0;
	private static String serverName = null;
	/**
	 * Starts as an empty string rather than null, so the first loadState copies "" into
	 * previousUserName.
	 */
	private static String userName = "";
	private static int stage = 0;
	private static String previousUserName = null;
	public static Hero hero = null;
	public static EntityTracker entityTracker = null;
	public static InventoryScreen inventoryScreen = null;
	public static EnhancePanel enhancePanel = null;
	public static MapScene mapScene = null;
	public static ArenaScene arenaScene = null;
	public static AutoPathTask autoPathTask = null;
	public static LegionScreen legionScreen = null;
	public static RelationScreen relationScreen = null;
	public static SpiritTrainScene spiritTrainScene = null;
	public static StoryScene storyScene = null;
	public static ShakeMoneyScreen shakeMoneyScreen = null;
	public static SignInScreen signInScreen = null;
	public static TaskPanel taskPanel = null;
	public static ActivityScreen activityScreen = null;
	public static QuestScreen questScreen = null;
	public static com.solnonia.activity2.RankingScreen activityRankingScreen = null;
	public static RewardDialog resultPanel = null;
	public static KillListPanel killListPanel = null;
	public static MilitaryMenu militaryMenu = null;
	public static RewardDialog ticketManager = null;
	public static ChallengePanel challengePanel = null;
	public static RankingScreen rankingScreen = null;
	public static ItemDetailPanel itemDetailPanel = null;
	public static SoulPanel soulPanel = null;
	public static ActivityPanel activityPanel = null;
	public static BossBattle bossBattle = null;
	/**
	 * Level ids for which loadState shows the military menu and status type overlay; when null the
	 * check is skipped and both are hidden.
	 */
	public static int[] bonusLevels = null;
	public static QuizScreen quizScreen = null;
	public static ExchangeConfirm giftSender = ExchangeConfirm.INSTANCE;
	/**
	 * Screen phase: 0 after construction; 2 once loadState finishes, the only state that draws,
	 * updates and routes touches to the world; -1 when the menu is shown instead of the world; 3
	 * set by PacketSender.sendSelectLevel; 11 sends touches to arenaScreen.
	 */
	private int state;

	/**
	 * Only event 5 has an effect: it asks idleDungeonScreen for difficulty 2 at the current level,
	 * and all other ids are ignored.
	 */
	public static void onEvent(byte eventId)
	{
		switch (eventId) {
		case 5:
			idleDungeonScreen.sendDifficultyRequest((byte) 2, level);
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

	/**
	 * True when the init packet's max level was 0; loadState then takes the city-return path, and
	 * paintSelf keeps the arrow guide disabled.
	 */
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

	/**
	 * Example: level 7 with maxLevel 0 gives 7, while level 7 with maxLevel 12 gives 12.
	 */
	public static int getMaxLevel() {
		return maxLevel == 0 ? level : maxLevel;
	}

	/**
	 * State 0 keeps paint, update and touch routing away from the world until loadState sets state
	 * 2.
	 */
	private GameScreen()
	{
		this.state = 0;
		setLayerIndex(-1);
		this.interactive = false;
	}

	/**
	 * Fields are read in the exact order the server writes them: three settings flags, server and
	 * user names, hero lock, level, max level, hit points, script id, position, move control,
	 * mode, dungeon levels, entity states, events, one skipped int, then bubble data. Reordering
	 * any read would misread every later field.
	 */
	public final void loadState(Packet initPacket)
	{
		GameSession.loadingScreen.setShown(false);
		LoadingTransition.INSTANCE.show("正在载入数据1/6...");

		// Each flag only ever sets its index to 1, so a false flag leaves the earlier value in
		// place.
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

		// Keeps the name from the previous load before the packet overwrites it.
		if (this.userName != null) {
			previousUserName = this.userName;
		}

		this.userName = initPacket.readString();
		this.hero.setLocked(initPacket.readBoolean());
		int levelId = initPacket.readInt();
		int maxLevel = initPacket.readInt();

		level = levelId;
		GameScreen.maxLevel = maxLevel;

		storyScene.resetOnVersionChange();

		// LevelIdHandler is told the level only outside basic mode.
		if (maxLevel != 0) {
			LevelIdHandler.setLevelId(levelId);
		}

		Entity.current().maxHitPoints = initPacket.readInt();

		int scriptId = initPacket.readInt();

		this.entityTracker.lastX = initPacket.readShort();
		this.entityTracker.lastY = initPacket.readShort();

		byte moveCtrl = initPacket.readByte();

		mode = initPacket.readByte();
		world.switchMode(mode);

		// A zero in either coordinate counts as unset and is replaced by the default point
		// 300,500; for example (0,420) becomes (300,500).
		if ((this.entityTracker.lastX == 0) || (this.entityTracker.lastY == 0)) {
			this.entityTracker.lastX = 300;
			this.entityTracker.lastY = 500;
		}

		LoadingTransition.INSTANCE.show("正在载入数据2/6...");
		dungeonScreen.readLevels(initPacket);

		LoadingTransition.INSTANCE.show("正在载入数据3/6...");
		// When no cached stream exists for the script id, the scene keeps its previous contents;
		// the finally block closes the stream even if loading throws.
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

		// Read only to keep the stream position aligned with the bubble fields that follow.
		initPacket.readInt();

		boolean bubbleValid = initPacket.readBoolean();
		int bubbleNpcId = initPacket.readInt();
		int bubbleFrame = initPacket.readInt();

		// An NPC id of -1 means no bubble. Otherwise a false flag deselects the sprite, and a true
		// one sets its frame and mode and lets its ChatBubble controller read further fields from
		// this same packet, which is why that read must come before close.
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

		this.hero.setTargetPosition(this.entityTracker.lastX, this.entityTracker.lastY);

		idleDungeonScreen.attachScene(this.gameObjects, this.hero.locked);

		this.hero.stopMoving();
		this.hero.clearTargets();
		this.hero.setMoveMode(moveCtrl);

		// The hero joins the scene's root group after the script load, so it sits in whatever
		// scene was just loaded; the view is then centred on its position.
		this.gameObjects.getRootGroup().addSprite(this.hero);
		this.gameObjects.centerOn(this.entityTracker.lastX, this.entityTracker.lastY);

		// Lets onUpdate read the next auto-path command while the task is running.
		autoPathTask.pending = true;

		initPacket.close();

		// In basic mode the stage follows the level id.
		if (GameScreen.maxLevel == 0) {
			stage = level;
		}
		// From here the world is drawn, updated and touchable, unless the menu branch below
		// switches to state -1.
		this.state = 2;

		setShown(true);

		if (isBasicMode()) {
			ChannelSdkHandler.instance.setProperty("showicon", "true");
			CityReturnPanel.returnPending = true;
			world.returnPanel.setTip(userName);
			// showMenuOnLoad is one-shot: the menu is shown in place of the world, state -1 keeps
			// the world hidden, and the flag is cleared.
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

			// Outside basic mode, guide 1 is shown until storyScene reports ready.
			if (!storyScene.isReady()) {
				ArrowIndicator.instance.showGuide(1);
			}
		}

		if ((world != null) && (world.hudPanel != null)) {
			world.hudPanel.setActive(true);
		}

		// When menuManager is ready, only the dispatcher is marked ready, and the music, kill list
		// and military menu are left as they were.
		if (menuManager.isReady()) {
			EngineDispatcher.markReady();
		} else {
			storyScene.playTrack(1);

			// Track 1 plays when either the max level or the level is not positive, otherwise
			// track 2; for example maxLevel 0 gives track 1.
			if ((GameScreen.maxLevel <= 0) || (level <= 0))
			{
				KnightGameLogic.playMusic(1);
			}
			else
			{
				KnightGameLogic.playMusic(2);
			}

			if (levelId == PacketHandlerK.instance.getStage()) {
				killListPanel.setShown(true);
			} else {
				killListPanel.setShown(false);
			}

			EngineDispatcher.markReady();
			// A level listed in bonusLevels shows the military menu and status type, clears the
			// return flag and returns early; any other level hides both.
			if(bonusLevels!=null){
				for ( int i=0; i<bonusLevels.length;i++ ) {
					if(levelId==bonusLevels[i]){
						militaryMenu.setShown(true);
						StatusOverlay.setTypeVisible(true);
						CityReturnPanel.returnPending=false;
						return;
					}
				}
			}
			militaryMenu.setShown(false);
			StatusOverlay.setTypeVisible(false);
		}
	}

	@Override
	protected final void paintSelf(Renderer paramGraphics, int paramInt1, int paramInt2, int paramInt3)
	{
		// Only state 2 draws the world, but the auto-path progress below is drawn in every state.
		switch (this.state) {
		case 2:
			gameObjects.draw(paramGraphics, paramInt3);
			world.paint(paramGraphics, paramInt3);
			taskPanel.paint(paramGraphics, paramInt3);

			if (isBasicMode()) {
				ArrowIndicator.instance.setEnabled(false);
			}
			else if (!storyScene.isReady()) {
				ArrowIndicator.instance.setEnabled(true);
			}
		}

		// Draws a header image followed by retries block images, centred on the loading point.
		// retries advances on each paint while the view height is divisible by 5 and wraps from 6
		// to 0, so at most 5 blocks show. Example: header width 40, block width 10 and retries 3
		// give 70 px, starting 35 px left of the loading X.
		if (autoPathTask.running) {
			AutoPathTask pathTask = autoPathTask;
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
				// Any touch cancels a running auto-path and stops the hero before the touch is
				// routed.
				if (autoPathTask.running) {
					autoPathTask.reset();
					this.hero.stopMoving();
				}
				// Priority runs text panel, task panel, world HUD, then hero; the task panel is
				// collapsed in every path except when it handled the touch itself.
				if (world.textPanel.handleEvent(paramTouchEvent)) {
					taskPanel.setExpanded(false);
					return bool;
				}
				if (!taskPanel.onTouch(paramTouchEvent)) {
					if (world.handleEvent(paramTouchEvent)) {
						taskPanel.setExpanded(false);
						return bool;
					}
					taskPanel.setExpanded(false);
					this.hero.onTouch(paramTouchEvent);
					// If the touch set the hero moving, world.checkReturn runs.
					if (this.hero.isMoving()) {
						world.checkReturn();
						return bool;
					}
				}
				return bool;

			case 11:
				arenaScreen.onInput(paramTouchEvent); break;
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
		buffManager.update();

		autoPath: 
		if (autoPathTask.running) {
			AutoPathTask pathTask = autoPathTask;
			if (pathTask.pending) {
				if (pathTask.pathReady) {
					if (questPanel.isDown()) {
						break autoPath;
					}
					pathTask.pathReady = false;
				}

				// loadCount indexes header and is incremented after the read, so each step
				// consumes exactly one command.
				byte commandType = pathTask.header[(pathTask.loadCount++)];
				switch (commandType) {
				// -1 ends the run.
				case -1:
					pathTask.running = false;
					break;
				// Commands 0 and 5 walk to the entity that entityTracker has focused; if
				// setTargetIfChanged returns false, the dungeon screen refreshes and the run ends.
				case 0:
				case 5:
					SpriteItem object;
					int cursor = pathTask.pathCursor;
					object = entityTracker.focused();
					if (object == null) {
						pathTask.running = false;
					} else {
						if (dungeonScreen.idleScreen.isActive()) {
							dungeonScreen.idleScreen.setShown(true);
						}
						if (hero.setTargetIfChanged(object.getX(), object.getY(), 2)) {
							pathTask.pending = false;
						} else {
							dungeonScreen.refresh();
							pathTask.running = false;
						}
					}
					break;
				// Commands 1 and 2 look up a sprite of type 3 or 2 by the id held in serverTime,
				// and a missing sprite ends the run.
				case 1:
					object = (SpriteItem)gameObjects.findSprite((byte)3, pathTask.serverTime);
					if (object == null)
						pathTask.running = false;
					else {
						hero.setPendingTarget(object);
						pathTask.pending = false;
					}
					break;
				case 2:
					object = (SpriteItem)gameObjects.findSprite((byte)2, pathTask.serverTime);

					if (object == null)
						pathTask.running = false;
					else if (hero.isAtTarget(object)) {
						hero.showInfo(object);
					}
					else {
						hero.setPendingTarget(object);
						pathTask.pending = false;
					}
					break;
				// Command 3 focuses the map on mapId and posts an AutoPathRunnable with a progress
				// reset; command 4 walks to destX, destY.
				case 3:
					mapScene.setFocusId(pathTask.mapId);
					EngineDispatcher.postWithProgressReset(new AutoPathRunnable(pathTask));
					pathTask.pending = false;
					break;
				case 4:
					hero.setTargetIfChanged(pathTask.destX, pathTask.destY, 0);
					pathTask.pending = false;
					break;
				// Unknown bytes are skipped and pending stays true, so the next byte runs on the
				// next update.
				default:
					break;
				}
			}
		}
		switch (this.state) {
		case 2:
			this.gameObjects.update();
			this.taskPanel.update(paramInt);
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
		// Syncs the hero only while the world is live and nothing is loading.
		if ((this.state == 2) && (!EngineDispatcher.isLoading()))
			this.hero.throttleSync();
	}

	@Override
	public final void onRemoved()
	{
		// Empties the sprite scene when the widget is removed.
		this.gameObjects.clear();
	}

	public final void initObjects()
	{
		// Sizes the screen to the full display, then creates each panel, the sprite scene and the
		// tracker. Calling this again replaces every reference with a fresh instance.
		setSize(EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
		world = new SceneController();
		painter = new Painter();
		taskStateStore = new TaskStateStore();
		menuManager = new MenuManager();
		formationDialog = new FormationDialog();
		subtitleBar = new SubtitleBar();
		pendingMessage = new PendingMessage();
		hudManager = new AnimatedSprite();
		buffManager = new BuffManager();
		dungeonScreen = new com.solnonia.challenge.DungeonScreen();
		this.gameObjects = new SpriteScene();
		this.entityTracker = new EntityTracker();
		// The tracker is registered as the scene listener as soon as both exist.
		this.gameObjects.setListener(this.entityTracker);
		this.taskPanel = new TaskPanel();
		chatScreen = new ChatScreen();
		this.shakeMoneyScreen = new ShakeMoneyScreen();
		this.storyScene = new StoryScene();
		questPanel = new QuestPanel();
		playerMenu = new PlayerMenu();
		this.enhancePanel = new EnhancePanel();
		this.inventoryScreen = new InventoryScreen();
		generalScreen = new com.solnonia.companion.GeneralScreen();
		peerageScreen = new PeerageScreen();
		this.mapScene = new MapScene();
		this.legionScreen = new LegionScreen();
		this.relationScreen = new RelationScreen();
		this.settingsScreen = new SettingsScreen();
		this.spiritTrainScene = new SpiritTrainScene();
		autoPathTask = new AutoPathTask();
		arenaScreen = new ArenaScreen();
		this.arenaScene = new ArenaScene();
		formationScreen = new FormationScreen();
		starMapScreen = new StarMapScreen();
		this.signInScreen = new SignInScreen();
		this.activityScreen = new ActivityScreen();
		this.questScreen = new QuestScreen();
		this.activityRankingScreen = new com.solnonia.activity2.RankingScreen();
		this.tavernScreen = new GeneralScreen();
		this.craftScreen = new CraftScreen();
		this.gemInlayScreen = new GemInlayScreen();
		this.bonusPanel = new BonusPanel();
		this.giftPage = new GiftPage();
		shopScreen = new ShopScreen();
		this.bubbleLabel = new BubbleLabel();
		this.messageListScreen = new MessageListScreen();
		this.vipRechargeScreen = new VipRechargeScreen();
		this.idleDungeonScreen = new DungeonScreen();
		this.taskListScreen = new TaskListScreen();
		this.taskWindow = new TaskWindow();
		this.resultPanel = new RewardDialog();
		this.killListPanel = new KillListPanel();
		this.militaryMenu = new MilitaryMenu();
		this.illusionDialog = new IllusionDialog();
		this.romanceScreen = new RomanceScreen();
		this.potentialPanel = new PotentialPanel();
		this.ticketManager = new RewardDialog();
		this.rechargeScreen = new RechargeScreen();
		this.challengePanel = new ChallengePanel();
		this.rankingScreen = new RankingScreen();
		this.itemDetailPanel = new ItemDetailPanel();
		this.soulPanel = new SoulPanel();
		this.bossBattle = new BossBattle();
		this.activityPanel = new ActivityPanel();
		quizScreen = new QuizScreen();

		setShown(true);
	}
}
