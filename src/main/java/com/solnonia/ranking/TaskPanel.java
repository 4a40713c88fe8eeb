/*
 * A side panel for daily tasks and goals, parked at the right screen edge with only its 47 px tab
 * strip showing, and slid in and out by a tween when the tab is tapped. The two tabs swap which
 * GridListView is visible, and choosing goals may send packet 12001. loadDailyTasks and loadGoals
 * rebuild the lists from packets by reusing existing TaskItem rows, trimming extras and widening
 * the panel to the measured row width. Painting, updating and touches do nothing unless
 * isDisplayEnabled holds.
 */
package com.solnonia.ranking;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.config.Entity;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.Tween2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class TaskPanel extends WidgetNode {
  /**
   * True only for a list that is visible and empty, so a hidden list never triggers the
   * empty-state text.
   */
  private static boolean isListEmpty(GridListView list) {
    if (list.isVisible() && list.getItemCount() <= 0) return true;
    return false;
  }

  /**
   * Used as the expanded width: setExpanded slides x to screenWidth - panelHeight and
   * loadDailyTasks resizes the panel to it. The loaders set it to max(300, row width + 60).
   */
  int panelHeight;
  private static final int panelWidth = 320;
  /**
   * Width of the tab strip left on screen when collapsed, and of the touch zone that toggles the
   * panel.
   */
  private static final int tabWidth = 47;
  private final Tween2 slideAnim;
  private boolean expanded;
  private TextLabel2 dailyTab;
  private TextLabel2 goalTab;
  private PartButtonGroup tabGroup;

  // The panel is only available from level 21 on, in the default screen mode.
  private static boolean isDisplayEnabled() {
    if(Entity.current() == null || Entity.current().posX < 21 || GameScreen.getMode() !=0)return false;
    return true;
  }

  GridListView dailyList;
  private GridListView goalList;

  public TaskPanel() {
    this.expanded = false;

    this.dailyTab = null;
    this.goalTab = null;
    this.tabGroup = new PartButtonGroup();

    this.dailyList = null;
    this.goalList = null;

    this.lastLevel = 0;
    this.goalCount = 0;
    this.panelHeight = panelWidth;

    setSize(panelWidth, 300);

    // Starts collapsed, with only the tab strip on screen and the panel centred on the loading y.
    setPosition(EngineDispatcher.getScreenWidth() - tabWidth, EngineDispatcher.getLoadingY() - this.height / 2);

    this.dailyList = new GridListView();
    this.dailyList.setOrientation(1);
    this.dailyList.setScrollable(true);
    this.dailyList.setSize(getWidth() - 60, getHeight() - 70);
    this.dailyList.setPosition(tabWidth + 7, 60);
    addChild(this.dailyList);

    this.goalList = new GridListView();
    this.goalList.setOrientation(1);
    this.goalList.setScrollable(true);
    this.goalList.setVisible(false);
    this.goalList.setSize(getWidth() - 60, getHeight() - 70);
    this.goalList.setPosition(tabWidth + 7, 60);
    addChild(this.goalList);

    setLayerIndex(0);

    this.interactive = false;

    this.topLevel = false;

    this.slideAnim = new Tween2();

    this.dailyTab = new TextLabel2();
    this.dailyTab.setText("日常");
    this.dailyTab.setPosition(10, 10);
    this.dailyTab.setStyle((byte) 2);
    // The final x is measured after setText and setStyle. The tab ends 10 px left of (320 - 47) /
    // 2 + 47 = 183, the middle of the area right of the strip; the goal tab starts 10 px right of
    // it, at 193.
    this.dailyTab.setPosition((this.width - tabWidth) / 2 - this.dailyTab.getWidth() - 10 + tabWidth, 10);

    this.dailyTab.setSelected(true);

    addChild(this.dailyTab);
    this.tabGroup.add(this.dailyTab);

    this.goalTab = new TextLabel2();
    this.goalTab.setText("目标");
    this.goalTab.setPosition(10, 10);
    this.goalTab.setStyle((byte) 2);
    this.goalTab.setPosition((this.width - tabWidth) / 2 + 10 + tabWidth, 10);

    addChild(this.goalTab);
    this.tabGroup.add(this.goalTab);

    this.active = true;
    // Never shown (GameScreen paints it), yet its children take touches only while visible.
    this.visible = true;
  }

  @Override
  protected final void paintSelf(Renderer graphics, int x, int y, int anchorX) {
    if (isDisplayEnabled()) {
      SpriteImage tabImage;
      if (this.expanded) {
        tabImage = ImageCache.get(3128);
      } else {
        tabImage = ImageCache.get(3214);
      }
      if (tabImage != null) {
        tabImage.drawFrame(graphics, x, y + 15, 0);
      }

      SpriteImage frame = ImageCache.get(1852);
      if (frame != null) {
        frame.drawFrameBasic(graphics, x + tabWidth - 2, y, this.width - (tabImage != null ? tabImage.getImageWidth() : 0) + 100, this.height);
      }

      SpriteImage titleImage = ImageCache.get(3066);
      if (titleImage != null) {
        titleImage.drawFrame(graphics, x + (this.width - tabWidth - titleImage.getImageWidth()) / 2 + tabWidth, y + 50, 0);
      }

      // The slide tween is also stepped here as well as in onUpdate, and the position moves only
      // when stepBy returns true.
      if (this.slideAnim.stepBy(10))
        setPosition(this.slideAnim.getX(), this.slideAnim.getY());

      // At the initial width the text sits at x + (320 - 47) / 2 - 30 + 47 = x + 153, halfway
      // down.
      if ((isListEmpty(this.goalList)) || (isListEmpty(this.dailyList))) {
        graphics.setColor(0xFFFFFF);
        graphics.drawText("暂无数据", x + (this.width - tabWidth) / 2 - 30 + tabWidth, y + this.height / 2, 0);
      }
    }
  }

  @Override
  protected final void paintChildren(Renderer graphics, int x, int y, int anchorX) {
    if (isDisplayEnabled())
      super.paintChildren(graphics, x, y, anchorX);
  }

  @Override
  public final void onHide() {
  }

  @Override
  protected final void onUpdate(int frameTicks) {
    if (isDisplayEnabled()) {
      if (this.slideAnim.stepBy(10)) {
        setPosition(this.slideAnim.getX(), this.slideAnim.getY());
      }
    }
  }

  public static boolean goalChanged = false;
  int lastLevel;

  @Override
  public final void onHit(Widget widget, TouchEvent ev) {
    if (widget == this.dailyTab) {
      this.goalList.setVisible(false);
      this.dailyList.setVisible(true);
    } else if (widget == this.goalTab) {
      this.dailyList.setVisible(false);
      this.goalList.setVisible(true);

      // Goals are requested again only when the level has changed since the last request.
      if ((this.lastLevel == 0) || (this.lastLevel != Entity.current().posX)) {
        this.lastLevel = Entity.current().posX;
        // goalChanged stays true until loadGoals clears it, and the tip shown here is hidden
        // there.
        goalChanged = true;
        Message2 packet = PacketSender.newPacket(12001);
        ServerManager.instance.sendToGame(packet);
        TipDialog.show();
      }
    } else {
      // Only daily rows react, and only while the idle screen is not full: the row's id is
      // requested and the panel collapses. Goal rows ignore taps.
      if (((widget instanceof TaskItem)) && (!GameScreen.dungeonScreen.idleScreen.isFull())) {
    	  TaskItem task = (TaskItem) widget;
        if (task.getParent() == this.dailyList) {
          TaskPacketHandler.instance.requestTask(task.index, true);
          setExpanded(false);
        }
      }
    }
  }

  @Override
  public final boolean dispatchEvent(TouchEvent ev) {
    boolean handled = false;
    if (isDisplayEnabled()) {
      // A touch on the side tab toggles the panel.
      if ((ev.x > this.posX) && (ev.x - this.posX < tabWidth)) {
        // The zone lies strictly between posX and posX + 47 and between posY + 10 and posY + 100.
        // Every action in it is consumed, but only action 1 toggles: handled holds the new state,
        // true when collapsed and false when expanded. Outside the zone, children see touches only
        // while the panel is expanded.
        if ((ev.y > this.posY + 10) && (ev.y < this.posY + 100)) {
          if (!this.expanded)
            handled = true;
          if (ev.action == 1) setExpanded(handled);
          handled = true;
        }
      } else if (this.expanded) {
        handled = super.dispatchEvent(ev);
      }
    }
    return handled;
  }

  /**
   * Number of rows filled in the current goal rebuild; refreshGoalList removes every row from this
   * index on.
   */
  private int goalCount;

  public final void resetGoalCountMin() {
    this.goalCount = 0;
  }

  public final void addGoal(String title, String text, boolean finish) {
    // Finished goals are skipped and not counted, so they drop out of the list.
    if (finish) {
      return;
    }

    TaskItem goal;
    // Reuses the row at goalCount when one exists: with 5 rows and goalCount 2, row 2 is refilled,
    // and at goalCount 5 a new row is added.
    if (this.goalCount + 1 <= this.goalList.getItemCount()) {
      goal = (TaskItem) this.goalList.getItem(this.goalCount);
    } else {
    	goal = new TaskItem(this);
      this.goalList.addItem(goal);
    }

    goal.setData(0, HtmlTags.colored(title, 16755247), HtmlTags.sized(16, text, -1));

    // Each call overwrites this, so the row added last sets the width, e.g. a 250 px row gives
    // 310.
    this.panelHeight = Math.max(300, goal.getWidth() + 60);

    this.goalCount += 1;
  }

  public final void refreshGoalList() {
    for (int i = this.goalList.getItemCount() - 1; i >= this.goalCount; i--) {
      this.goalList.removeItem(i);
    }

    this.goalList.layoutItems(32767, 1, 0, 10);

    // Only the list's width follows panelHeight here; the panel itself is resized only by
    // loadDailyTasks.
    this.goalList.setSize(panelHeight - 60, this.dailyList.getHeight());
  }

  /**
   * Each goal starts with a short that only ends the loop when it is -1, followed by a title, a
   * text, a finished flag and a short type id.
   */
  public final void loadGoals(Packet reader) {
    this.goalCount = 0;

    String title;
    String text;
    boolean finish;
    short typeId;
    while (reader.readShort() != -1) {
      title = reader.readString();
      text = reader.readString();
      finish = reader.readBoolean();
      typeId = reader.readShort();

      System.err.println("当前目标：" + title + ", " + typeId);

      // Goes through the shared taskPanel instance, not this, so goals land in that panel's
      // list.
      GameScreen.taskPanel.addGoal(title, text, finish);
    }

    refreshGoalList();
    goalChanged = false;
    TipDialog.hideAll();
  }

  /**
   * Reads a short count, then an int id and title and text strings for each task. Rows are reused
   * by index and extras are trimmed; a count of 0 removes every row and leaves panelHeight
   * unchanged.
   */
  public final void loadDailyTasks(Packet reader) {
    short count = reader.readShort();

    int id;
    TaskItem daily;
    String title;
    String text;
    for (int i = 0; i < count; i++) {
      id = reader.readInt();
      title = reader.readString();
      text = reader.readString();

      if (i < this.dailyList.getItemCount()) {
        daily = (TaskItem) this.dailyList.getItem(i);
      } else {
    	daily = new TaskItem(this);
        this.dailyList.addItem(daily);
      }

      daily.setData(id, title, text);

      this.panelHeight = Math.max(300, daily.getWidth() + 60);
    }

    for (int i = this.dailyList.getItemCount() - 1; i >= count; i--) {
      this.dailyList.removeItem(i);
    }

    this.dailyList.layoutItems(32767, 1, 0, 10);
    // The panel takes panelHeight as its width, so a last row of 280 px gives a panel 340 wide
    // with a 280 px list.
    setSize(this.panelHeight, getHeight());
    this.dailyList.setSize(this.panelHeight - 60, this.dailyList.getHeight());
  }

  // Other spellings the game calls
  /** Touch from GameScreen, which dispatches to this panel itself. */
  public final boolean onTouch(TouchEvent ev) {
    return dispatchEvent(ev);
  }

  /** 12001: the goal list. */
  public final void handlePacket(Packet reader) {
    loadGoals(reader);
  }

  /** 6026: the daily task list. */
  public final void handleTouch(Packet reader) {
    loadDailyTasks(reader);
  }

  /**
   * beginUpdate, addTask and endUpdate run the same reset, add and refresh steps as loadGoals, for
   * callers that feed goals one at a time.
   */
  public final void beginUpdate() {
    resetGoalCountMin();
  }

  public final void addTask(String title, String text, boolean finish) {
    addGoal(title, text, finish);
  }

  public final void endUpdate() {
    refreshGoalList();
  }

  /**
   * Only a change of state starts the slide, and y stays put. On a 480 px screen with panelHeight
   * 320, expanding targets x 160 and collapsing targets x 433.
   */
  public final void setExpanded(boolean flag) {
    if (this.expanded != flag) {
      this.expanded = flag;

      if (this.expanded)
        this.slideAnim.start(true, this.posX, EngineDispatcher.getScreenWidth() - this.panelHeight, this.posY, this.posY);
      else
        this.slideAnim.start(true, this.posX, EngineDispatcher.getScreenWidth() - tabWidth, this.posY, this.posY);
    }
  }
}
