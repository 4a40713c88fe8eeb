/*
 * Dungeon copy screen driven by game-server packets: outgoing requests are built here and the
 * replies rebuild the widgets. loadState reads the copy's state in a fixed order (rewards,
 * difficulties, entry counts, progress, flags, texts) and decides which of the difficulty, enter
 * and reset buttons DungeonInfoPanel shows; handleNotice shows a message and asks for that state
 * again, and addRewardLog appends to a short reward log. onHit routes taps: enter moves into the
 * copy map and sends a difficulty request, while reset opens a confirm dialog whose confirmation
 * sends request 1844. onShow builds the tab container once and onHide tears down children and
 * drops the difficulty buttons, so loadState has to run again before the panel paints.
 */
package com.solnonia.afk;

import com.solnonia.LoadingTransition;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.actor.EntityTracker;
import com.solnonia.config.Entity;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteScene;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.Slot;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.List;

public final class DungeonScreen extends WidgetNode {
  private static final int PANEL_X = 200;
  private static final int PANEL_Y = 90;

  /**
   * Type byte of the last difficulty request, -1 before any; enterTargetMap steps one map forward
   * for 0 and moves within the mapSpan maps from baseMapId for 2.
   */
  public byte moveDirection = -1;
  int copyId = 0;
  private int baseMapId = 0;
  TextLabel2 resetButton = new TextLabel2();
  private TextLabel2 comingSoonButton = new TextLabel2();
  TextLabel2 enterButton = new TextLabel2();
  int mapSpan = 3;
  String statusText = "";
  RichTextView descLabel;
  DifficultyButton[] difficultyButtons;
  RichTextView progressLabel;
  boolean completed = false;
  private boolean resetAllowed = false;
  private boolean multiLocked;
  private boolean active = true;
  private DungeonInfoPanel infoPanel;
  private ComingSoonPanel comingSoonPanel;
  private final FlowGroup uiContainer = new FlowGroup((byte) 1);
  private TextButton singleButton = new TextButton("单人副本");
  private TextButton multiButton = new TextButton("多人副本");
  String[] rewardNames;
  int[] rewardIcons;
  /**
   * Item ids parallel to rewardIcons; onHit passes them to the item tip.
   */
  private int[] rewardIds;
  private int progress = 0;
  private int progressTarget = 0;
  private int stepCount = 0;
  private int stepTotal = 0;
  private int monsterGroupId = 0;
  private String descText = "";
  private String progressText = "";
  /**
   * Drawn as maxEntries/entryCount; loadState treats maxEntries < entryCount as a condition for
   * offering reset.
   */
  int maxEntries;
  int entryCount;
  /**
   * Set once onShow has built the tabs, and only the constructor sets it false, so the tabs are
   * built once per instance.
   */
  private boolean built;
  int mode;
  private String confirmMessage = null;
  String difficultyName;
  /**
   * EntryListBase lines for the reward log; addRewardLog keeps at most five.
   */
  List recentRewards = new ArrayList();
  int panelX;
  int panelY;
  int rewardRowY;
  int rewardColX;
  /**
   * Filled only when monsterGroupId is neither 0 nor -1, the same test hideMonsters applies before
   * reading it.
   */
  private int[] hiddenMonsterIds;
  /**
   * Two names, so loadState can name at most two difficulties; it rewrites index 0 according to
   * the difficulty count.
   */
  private String[] difficultyNames;
  int difficultyIndex;
  int rewardSlots;
  ConfirmDialog dialog;
  private ConfirmCallback dialogListener;

  public DungeonScreen() {
    this.rewardSlots = 4;
    this.descLabel = null;
    this.progressLabel = null;
    this.multiLocked = false;
    this.difficultyButtons = null;
    this.entryCount = 0;
    this.maxEntries = 0;
    this.built = false;
    this.mode = 0;
    this.confirmMessage = null;
    this.difficultyName = "";
    this.panelX = 200;
    this.panelY = 90;
    this.rewardRowY = 0;
    this.rewardColX = 0;
    this.rewardNames = null;
    this.rewardIcons = null;
    this.difficultyNames = new String[] { "一般", "王者" };
    this.difficultyIndex = 0;
    this.dialog = new ConfirmDialog();
    this.dialogListener = new DungeonDialogListener(this);

    // The screen's size comes from background image 3532, the one paintSelf draws, and onShow
    // copies that size to infoPanel.
    SpriteImage img = ImageCache.get(3532);
    setSize(img.getImageWidth(), img.getImageHeight());
  }

  private void showConfirm(String message) {
    // dialogListener is a DungeonDialogListener, so confirming ends in sendCopyRequest(copyId).
    this.dialog.show("温馨提示", message, this.dialogListener);
  }

  /**
   * Shows the tip dialog and sends packet 1844 with the copy id; the reply goes to apply, whose
   * handleNotice hides the tip again.
   */
  public static void sendCopyRequest(int copyId) {
    TipDialog.show();
    Message2 buffer = PacketRouter.createBuffer(1844);
    buffer.writeInt(copyId);
    ServerManager.sendToGame(buffer);
  }

  /**
   * Packet 1842 starts with the type byte; type 0 adds copy id, difficultyIndex and stage, types 1
   * and 2 add copy id and stage, and any other type is not sent but is still kept in
   * moveDirection.
   */
  public final void sendDifficultyRequest(byte type, int copyId) {
    Message2 buffer = PacketRouter.createBuffer(1842);
    buffer.writeByte(type);
    this.moveDirection = type;
    if (type == 0) {
      buffer.writeInt(copyId);
      buffer.writeInt(this.difficultyIndex);
      buffer.writeInt(GameScreen.getStage());
      ServerManager.sendToGame(buffer);
    } else {
      if ((type == 1) || (type == 2)) {
        buffer.writeInt(copyId);
        buffer.writeInt(GameScreen.getStage());
        ServerManager.sendToGame(buffer);
      }
    }
  }

  /**
   * Every read must follow the order in which the server writes the reply; one missed or extra
   * read shifts all later fields.
   */
  public final void loadState(DataReader data) {
    if (this.infoPanel == null) {
      this.infoPanel = new DungeonInfoPanel(this);
    } else {
      // Reusing the panel means emptying it, since the buttons chosen below are added afresh each
      // time.
      this.infoPanel.removeAllChildren();
    }

    this.copyId = data.readInt();
    this.statusText = data.readString();

    int rewardCount = data.readInt();
    // rewardNames entries stay unset here; only the array's length matters, as DungeonInfoPanel
    // loops over it and indexes rewardIcons in step.
    this.rewardNames = new String[rewardCount];
    this.rewardIcons = new int[rewardCount];
    this.rewardIds = new int[rewardCount];
    for (int i = 0; i < rewardCount; i++) {
      this.rewardIds[i] = data.readInt();
      this.rewardIcons[i] = data.readInt();
    }

    int difficultyCount = data.readInt();
    // The array is kept when present and onHide nulls it, so a reload while shown keeps the old
    // length; difficultyCount must not exceed that length for the star reads below.
    if (this.difficultyButtons == null) {
      this.difficultyButtons = new DifficultyButton[difficultyCount];
    }
    if (difficultyCount == 1)
      this.difficultyNames[0] = "英雄";
    else {
      this.difficultyNames[0] = "普通";
    }

    // Buttons are rebuilt on every load, stacked 49 px apart from panelY at x 440, e.g. the second
    // at y 90 + 49 = 139 with the default panelY; lock clears the flag that the server data then
    // sets.
    for (int i = 0; i < this.difficultyButtons.length; i++) {
      this.difficultyButtons[i] = new DifficultyButton(this, this.difficultyNames[i]);
      this.difficultyButtons[i].setPosition(440, this.panelY + i * 49);
      this.difficultyButtons[i].index = i;
      this.difficultyButtons[i].lock();
    }
    this.maxEntries = data.readInt();
    this.entryCount = data.readInt();
    this.progressTarget = data.readInt();
    this.progress = data.readInt();
    this.multiLocked = data.readBoolean();

    for (int i = 0; i < difficultyCount; i++) {
      this.difficultyButtons[i].starCount = data.readInt();
      this.difficultyButtons[i].unlocked = data.readBoolean();
    }

    this.difficultyIndex = data.readInt();
    this.monsterGroupId = data.readInt();
    System.out.println("------------monsterGroupID =" + this.monsterGroupId);
    // A group id of 0 or -1 means no hidden-monster list follows in the data, and difficultyName
    // is not set at this point.
    if ((this.monsterGroupId != -1) && (this.monsterGroupId != 0)) {
      this.difficultyName = this.difficultyNames[this.difficultyIndex];

      int hiddenCount = data.readInt();
      this.hiddenMonsterIds = new int[hiddenCount];
      System.out.println("------------sizes =" + hiddenCount);
      for (int i = 0; i < hiddenCount; i++) {
        this.hiddenMonsterIds[i] = data.readInt();
        System.out.println("------------monsterGrouided[j] =" + this.hiddenMonsterIds[i]);
      }
    }

    this.confirmMessage = data.readString();
    this.stepCount = data.readInt();
    this.stepTotal = data.readInt();
    this.completed = data.readBoolean();
    this.resetAllowed = data.readBoolean();

    this.descText = data.readString();
    if (this.descLabel == null) {
      this.descLabel = new RichTextView();
    }
    this.descLabel.clear();
    this.descLabel.setContent(this.descText);

    this.progressText = data.readString();
    if (this.progressLabel == null) {
      this.progressLabel = new RichTextView();
    }
    this.progressLabel.clear();
    this.progressLabel.setContent(this.progressText);

    // Not completed: show the difficulty buttons and enter, and drop reset. Completed: drop the
    // difficulty buttons and let the block below choose.
    if (!this.completed) {
      if (difficultyCount > 1) {
        this.infoPanel.add(this.difficultyButtons[1]);
      }

      this.infoPanel.add(this.difficultyButtons[0]);
      this.infoPanel.owner.enterButton.setPosition(560, this.infoPanel.owner.panelY + 148);
      this.infoPanel.add(this.infoPanel.owner.enterButton);

      if (resetButton.isAttached()) {
        this.infoPanel.remove(this.resetButton);
      }
    } else {
      if (difficultyCount > 1) {
        this.infoPanel.remove(this.difficultyButtons[1]);
      }

      this.infoPanel.remove(this.difficultyButtons[0]);
    }

    // Choose which of the reset and enter buttons are shown for a cleared dungeon
    if (this.completed) {
      this.difficultyName = this.difficultyNames[this.difficultyIndex];
      // Reset only, when not multiLocked and maxEntries < entryCount while either progress has
      // reached its target or all steps are done, e.g. entries 1/3 with progress 5 of 5. Enter is
      // never added on this path, and the panel was emptied or new, so enter stays hidden.
      if ((!this.multiLocked) && ((((this.progress == this.progressTarget) && (this.maxEntries < this.entryCount)) || ((this.maxEntries < this.entryCount) && (this.stepCount == this.stepTotal))))) {
        this.infoPanel.owner.resetButton.setPosition(405, this.infoPanel.owner.panelY + 148);
        this.infoPanel.add(this.infoPanel.owner.resetButton);
      }
      else if ((!this.multiLocked) && ((((this.progress < 0) || (this.maxEntries >= this.entryCount) || (this.progress >= this.progressTarget) || (this.stepCount >= this.stepTotal))))) {
        // Not multiLocked with a limit reached or progress negative: enter alone when progress is
        // in [0, progressTarget) and steps remain, e.g. progress 2 of 5, step 1 of 3, entries 3/3;
        // otherwise neither button.
        if ((this.progress >= 0) && (this.progress < this.progressTarget) && (this.stepCount < this.stepTotal)) {
          this.infoPanel.owner.enterButton.setPosition(560, this.infoPanel.owner.panelY + 148);
          this.infoPanel.add(this.infoPanel.owner.enterButton);
          if (resetButton.isAttached())
            this.infoPanel.remove(this.resetButton);
        }
        else {
          if (resetButton.isAttached())
            this.infoPanel.remove(this.resetButton);
        }
      }
      else {
        // Reached when multiLocked, or when not multiLocked with progress in range, steps left and
        // maxEntries < entryCount; both buttons are added, then the multiLocked checks may narrow
        // this to reset alone or to neither.
        this.infoPanel.owner.resetButton.setPosition(405, this.infoPanel.owner.panelY + 148);
        this.infoPanel.add(this.infoPanel.owner.resetButton);
        this.infoPanel.owner.enterButton.setPosition(560, this.infoPanel.owner.panelY + 148);
        this.infoPanel.add(this.infoPanel.owner.enterButton);
        if ((this.multiLocked) && (this.stepCount == this.stepTotal)) {
          this.infoPanel.owner.resetButton.setPosition(405, this.infoPanel.owner.panelY + 148);
          this.infoPanel.add(this.infoPanel.owner.resetButton);
          if (this.enterButton.isAttached())
            this.infoPanel.remove(this.enterButton);
        }
        if ((this.multiLocked) && (this.progress >= 0) && (this.maxEntries == this.entryCount) && (this.stepCount == this.stepTotal)) {
          if (this.enterButton.isAttached())
            this.infoPanel.remove(this.enterButton);
          if (this.resetButton.isAttached())
            this.infoPanel.remove(this.resetButton);
        }
      }
    }

    // Hides the tip raised by the request and shows the screen centred.
    TipDialog.hideAll();
    showCentered();
  }

  /**
   * Order matters: a close hit hides and returns, the multi tab re-checks the single tab button
   * and returns, then reward icons, difficulty buttons and the action buttons are all tested
   * against the same event.
   */
  @Override
  public final void onHit(Widget source, TouchEvent event) {
    if (isCloseHit(event)) {
      super.setShown(false);
      return;
    }
    if (this.singleButton == source) {
      this.mode = 0;
    } else if (this.multiButton == source) {
      this.singleButton.setChecked(true);
      MessageOverlay.show("多人副本尚未开放，敬请期待...");
      this.mode = 0;
      return;
    }

    // Reward icons along the bottom open the item details
    if ((this.rewardIds != null) && (this.rewardIds.length > 0)) {
      // Hit boxes sit at y 305 and x 37 + 87·i (37, 124, 211, 298), all sized by the first icon
      // with 5 px off its width, so at most four rewards answer taps.
      SpriteImage rewardIcon = ImageCache.get(this.rewardIcons[0]);
      if ((this.rewardIds.length > 0) && (Geometry.contains((int)event.x, 
        (int)event.y, 37, 305, rewardIcon.getImageWidth() - 5, rewardIcon.getImageHeight()))) {
        ItemGridPanel.instance.showItemTip(Entity.current().id, false, this.rewardIds[0], 0L);
      } else if ((this.rewardIds.length > 1) && (Geometry.contains((int)event.x, 
        (int)event.y, 124, 305, rewardIcon.getImageWidth() - 5, rewardIcon.getImageHeight()))) {
        ItemGridPanel.instance.showItemTip(Entity.current().id, false, this.rewardIds[1], 0L);
      } else if ((this.rewardIds.length > 2) && (Geometry.contains((int)event.x, 
        (int)event.y, 211, 305, rewardIcon.getImageWidth() - 5, rewardIcon.getImageHeight()))) {
        ItemGridPanel.instance.showItemTip(Entity.current().id, false, this.rewardIds[2], 0L);
      } else if ((this.rewardIds.length > 3) && (Geometry.contains((int)event.x, 
        (int)event.y, 298, 305, rewardIcon.getImageWidth() - 5, rewardIcon.getImageHeight()))) {
        ItemGridPanel.instance.showItemTip(Entity.current().id, false, this.rewardIds[3], 0L);
      }
    }

    if ((source instanceof DifficultyButton)) {
      DifficultyButton btn = (DifficultyButton)source;
      // Selecting an unlocked button moves difficultyIndex, which the next enter request sends;
      // with two buttons exactly one is left checked. A locked button only shows the notice.
      if (btn.unlocked) {
        this.difficultyIndex = btn.index;
        if (this.difficultyButtons.length > 1)
          if (this.difficultyIndex == 0) {
            this.difficultyButtons[0].setChecked(true);
            this.difficultyButtons[1].setChecked(false);
          } else {
            this.difficultyButtons[1].setChecked(true);
            this.difficultyButtons[0].setChecked(false);
          }
        else
          btn.setChecked(true);
      }
      else
      {
        MessageOverlay.show("一般难度尚未通关！");
      }
    }

    if (this.comingSoonButton == source) {
      MessageOverlay.show("该功能即将开启！");
    } else if (this.enterButton == source) {
      enterCopyMap();
      sendDifficultyRequest((byte)0, this.copyId);
      GameScreen.autoPathTask.reset();
    } else if (this.resetButton == source)
      if (this.resetAllowed)
        showConfirm(this.confirmMessage);
      else
        showConfirm("是否重置副本？重置后，进度清0重新计算，每天允许重置");
  }

  /**
   * Acts only when progress > 0, fromSnapshot and a hidden group was loaded: each sprite found for
   * the ids is deselected, and the view centres on the last id when that one is found. progress
   * and monsterGroupId are cleared either way, so a repeat call does nothing until loadState runs
   * again.
   */
  public final void hideMonsters(SpriteScene scene, boolean fromSnapshot) {
    if ((this.progress > 0) && (fromSnapshot) && 
      (this.monsterGroupId != 0) && (this.monsterGroupId != -1)) {
      int size = this.hiddenMonsterIds.length;
      for (int i = 0; i < size; i++) {
        Sprite monster = scene.findSprite((byte)3, 
          this.hiddenMonsterIds[i]);
        if (monster != null) {
          monster.setSelected(false);

          if (i == size - 1) {
            GameScreen.gameObjects.centerOn(monster.getX(), monster.getY());
          }
        }

      }

      System.out.println("-----副本隐藏怪物成功！！！！ ");
    }

    this.progress = 0;
    this.monsterGroupId = 0;
  }

  @Override
  protected final void paintSelf(Renderer r, int localX, int localY, int width) {
    // Centred on the engine's loading point rather than on localX and localY.
    SpriteImage bg = ImageCache.get(3532);
    if (bg != null) {
      bg.drawFrame(r, 
        EngineDispatcher.getLoadingX() - bg.getImageWidth()/2, 
        EngineDispatcher.getLoadingY() - bg.getImageHeight()/2, 0);
    }
  }

  @Override
  public final void setShown(boolean shown) {
    super.setShown(shown);
  }

  @Override
  public final void onShow() {
    if (this.infoPanel == null) {
      this.infoPanel = new DungeonInfoPanel(this);
    }
    if (this.comingSoonPanel == null) {
      this.comingSoonPanel = new ComingSoonPanel(this);
    }

    this.panelX = PANEL_X;
    this.panelY = PANEL_Y;
    // Runs once: both tabs pair their button with infoPanel, and comingSoonPanel is only sized and
    // placed here, not put in a tab.
    if (!this.built) {
      this.uiContainer.moveTo(this.panelX - 150, 20);
      
      this.singleButton.applyDefaultIcons();
      this.singleButton.setSize(this.singleButton.getWidth(), this.singleButton.getHeight());
      
      this.infoPanel.setSize(this.width, this.height);
      this.infoPanel.setPosition(0, 83);
      this.singleButton.setChecked(true);

      Slot singlePanelContainer = new Slot(
        this.singleButton, this.infoPanel);
      this.uiContainer.addTab(singlePanelContainer);

      this.multiButton.applyDefaultIcons();
      this.multiButton.setSize(this.multiButton.getWidth(), this.multiButton.getHeight());
      
      this.comingSoonPanel.setPosition(getWidth() / 3, (getHeight() - this.comingSoonPanel.getHeight()) / 2);
      this.comingSoonPanel.setSize(this.width, this.height - 100);

      Slot multiPanelContainer = new Slot(
        this.multiButton, this.infoPanel);
      this.uiContainer.addTab(multiPanelContainer);

      this.built = true;
    }

    // Added on every show; onHide removes it.
    add(this.uiContainer);
  }

  /**
   * An empty first string means a second string follows, and that one is shown; difficultyName is
   * set to the empty first string. Either way the state is requested again and loadState rebuilds
   * the screen.
   */
  public final void handleNotice(DataReader data) {
    String message = data.readString();
    if (message.length() > 0) {
      MessageOverlay.show(message);
    } else {
      this.difficultyName = message;
      message = data.readString();
      MessageOverlay.show(message);
    }

    TipDialog.hideAll();
    sendEnterModeRequest();
  }

  public final void addRewardLog(DataReader data) {
    String playerName = data.readString();
    String itemName = data.readString();
    int count = data.readInt();
    // Removing the oldest once the size exceeds four, before adding, caps the log at five: a sixth
    // line finds 5, drops one, then adds.
    if (this.recentRewards.size() > 4) {
      this.recentRewards.remove(0);
    }
    EntryListBase entry = new EntryListBase();
    String colorPlayer = HtmlTags.colorize(playerName, "ffaa2f");

    String colored = colorPlayer + 
      HtmlTags.colorize("  获得：", "ffaa2f") + 
      HtmlTags.plain(itemName) + 
      HtmlTags.plain("x" + count);

    entry.setMarkup(colored);
    this.recentRewards.add(entry);
  }

  /**
   * Tears down what onShow and loadState added: the container, all children, difficultyName and
   * the difficulty buttons, so the next loadState allocates a fresh array sized by its reply.
   */
  @Override
  public final void onHide() {
    remove(this.uiContainer);
    clear();
    this.difficultyName = "";

    ImageCache.release();
    ImageCache.release();
    ImageCache.release();
    ImageCache.release();
    ImageCache.release();
    ImageCache.release();

    for (int i = 0; i < this.difficultyButtons.length; i++)
      this.difficultyButtons[i] = null;
    this.difficultyButtons = null;
  }

  /*
   * Other names under which callers reach the members of this screen.
   */

  /** Reply 1841: the copy's state. */
  public final void handle(DataReader data) {
    loadState(data);
  }

  /** Reply 1844: a notice, then the copy state is requested again. */
  public final void apply(DataReader data) {
    handleNotice(data);
  }

  /** Reply 1845: one line of the recent-rewards log. */
  public final void update(DataReader data) {
    addRewardLog(data);
  }

  public final void attachScene(SpriteScene scene, boolean fromSnapshot) {
    hideMonsters(scene, fromSnapshot);
  }

  /** The hero reached the copy's entrance: ask for its state. */
  public final void dispatch() {
    sendEnterModeRequest();
  }

  public final void dispatch(byte type, int copyId) {
    sendDifficultyRequest(type, copyId);
  }

  public final void select(int level) {
    setBaseMapId(level);
  }

  public final void flush() {
    enterTargetMap();
  }

  public final void clear() {
    removeAllChildren();
  }

  /**
   * The level becomes baseMapId, which enterCopyMap compares with copyId and enterTargetMap uses
   * as the copy's first map.
   */
  public final void setBaseMapId(int level) {
    baseMapId = level;
  }

  /**
   * Packet 1841 carries mode, which onHit only ever sets to 0; the reply goes to handle and
   * loadState, which hides the tip.
   */
  public final void sendEnterModeRequest() {
    TipDialog.show();
    Message2 buffer = PacketRouter.createBuffer(1841);

    buffer.writeInt(this.mode);
    ServerManager.sendToGame(buffer);
  }

  public final void enterCopyMap() {
    // The auto-path task ends when the copy is not the stored base map; the loading transition and
    // tracker refresh happen only when the copy differs from the current level.
    if (baseMapId != copyId) {
      GameScreen.autoPathTask.end();
    }
    GameScreen.mapScene.setEnabled(false);
    GameScreen.setStage(GameScreen.getLevel());
    super.setShown(false);
    if (this.copyId != GameScreen.getLevel()) {
      LoadingTransition.INSTANCE.show("进入副本地图...");
      EntityTracker.needsRefresh = true;
    }
  }

  public final void enterTargetMap() {
    LoadingTransition.INSTANCE.show("正在进入...");
    int targetMapId = GameScreen.getLevel();
    // Worked example with baseMapId 100 and mapSpan 3: direction 2 gives 100→101, 101→102 and
    // 102→101; direction 0 always adds one; any other value keeps the current level.
    if (this.moveDirection == 0)
    {
      targetMapId++;
    } else if (this.moveDirection == 2) {
      if (targetMapId < this.baseMapId + this.mapSpan - 1)
        targetMapId++;
      else if (targetMapId >= this.baseMapId + this.mapSpan - 1) {
        targetMapId--;
      }

    }

    System.out.println("----------tagerMapID : " + targetMapId);
    PacketSender.sendSelectLevel(targetMapId);
  }
}
