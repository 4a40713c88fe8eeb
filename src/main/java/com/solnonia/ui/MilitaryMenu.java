/*
 * Implements a column of four buttons near the right edge of the screen together with two
 * companion panels: an InfoPanel bar that is shown and hidden with the menu, and an EntryListPanel
 * placed to the left of the column. Taps either open the list panel, which requests its own data,
 * or send a request directly. Server replies come in through the public reader methods, which fill
 * the list or the bar and dismiss tips or the loading screen. The list panel sets selectedEntry
 * before sending a skill request so that the start and stop replies update that row.
 */
package com.solnonia.ui;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketFactory;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 军事菜单界面。
 *
 * 包含4个功能按钮：击杀驻军、抢夺据点、其它势力、军团技能。
 * 点击后打开对应的列表面板（EntryListPanel）或直接发送请求。
 * 顶部信息栏（InfoPanel）显示服务器下发的信息。
 */
public final class MilitaryMenu extends WidgetNode {

  /**
   * The companion panels are built here, but the buttons are created later in onShow.
   */
  public MilitaryMenu() {
    savedScroll = 0;
    interactive = false;
    topLevel = false;
    capture = null;
    kill = null;
    other = null;
    skill = null;
    infoBar = null;
    infoPanel = null;
    selectedEntry = null;
    infoBar = new InfoPanel(this);
    infoPanel = new EntryListPanel(this);
  }

  /**
   * Static, so a reply can be shown without a menu instance.
   */
  public static void showMessage(DataReader reader) {
    MessageOverlay.show(reader.readUtf());
    TipDialog.hideAll();
  }

  /**
   * 显示击杀目标列表（通过信息面板渲染）。
   */
  public final void showKillTargets(DataReader reader) {
    // Kill targets and capture targets share the same list format and the same loader.
    infoPanel.loadTargets(reader);
    TipDialog.hideAll();
  }

  /**
   * 显示征服据点列表（通过信息面板渲染）。
   */
  public final void showCaptureTargets(DataReader reader) {
    infoPanel.loadTargets(reader);
    TipDialog.hideAll();
  }

  /**
   * 显示军团技能列表（通过信息面板渲染）。
   */
  public final void showSkills(DataReader reader) {
    infoPanel.loadSkills(reader);
    TipDialog.hideAll();
  }

  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    // Only the capture request is sent directly; the other three go through the list panel, which
    // also records the list type for its title.
    if (widget == kill) {
      // 打开击杀列表请求（协议 1608）
      infoPanel.openList(1608);
    } else if (widget == capture) {
      // 抢夺据点请求（协议 1610）
      Message2 msg = PacketFactory.newPacket(1610);
      ServerManager.sendToGame(msg);
      GameSession.loadingScreen.showCentered();
    } else if (widget == other) {
      // 打开其它势力列表请求（协议 1609）
      infoPanel.openList(1609);
    } else if (widget == skill) {
      // 打开军团技能列表请求（协议 1613）
      infoPanel.openList(1613);
    }
  }

  @Override
  public final void setShown(boolean shown) {
    super.setShown(shown);
    infoBar.setShown(shown);
    if (!shown) {
      infoPanel.setShown(false);
    }
  }

  int savedScroll;
  private TextLabel2 capture;
  private TextLabel2 kill;
  private TextLabel2 other;
  private TextLabel2 skill;
  private InfoPanel infoBar;
  private EntryListPanel infoPanel;
  SkillEntry selectedEntry;


  @Override
  public final void onHide() {
  }

  @Override
  public final void onShow() {
    // The null checks make repeated onShow calls reuse the buttons instead of adding duplicate
    // children. Rows are 10 px apart, e.g. a 40 px label height puts the buttons at y 0, 50, 100
    // and 150.
    if (kill == null) {
      kill = new TextLabel2("击杀驻军");
      kill.setFrameIds(2593, 3268);
      kill.setPosition(0, 0);
      kill.setSize(100, kill.getHeight());
      addChild(kill);
    }
    if (capture == null) {
      capture = new TextLabel2("抢夺据点");
      capture.setFrameIds(2593, 3268);
      capture.setPosition(0, kill.getHeight() + 10);
      capture.setSize(100, kill.getHeight());
      addChild(capture);
    }
    if (other == null) {
      other = new TextLabel2("其它势力");
      other.setFrameIds(2593, 3268);
      other.setPosition(0, other.getHeight() * 2 + 20);
      other.setSize(100, other.getHeight());
      addChild(other);
    }
    if (skill == null) {
      skill = new TextLabel2("军团技能");
      skill.setFrameIds(2593, 3268);
      skill.setPosition(0, other.getHeight() * 3 + 30);
      skill.setSize(100, other.getHeight());
      addChild(skill);
    }
    // The height covers four buttons and three 10 px gaps, e.g. 4 x 40 + 30 = 190.
    setSize(kill.getWidth(), kill.getHeight() * 4 + 30);
    setPosition(EngineDispatcher.getScreenWidth() - width - 20, 100);
    // The list panel is placed flush against the menu's left side, at the same top offset of 100.
    infoPanel.setPosition(getX() - infoPanel.getWidth(), 100);
  }

  /**
   * 读取入口信息栏数据。
   * Layout: utf(title) + utf(leftTop) + utf(rightTop) + utf(leftBottom) + utf(rightBottom)
   */
  public final void readInfoBar(DataReader reader) {
    // The five strings must come in this order; each call replaces all of them.
    infoBar.title = reader.readUtf();
    infoBar.leftTop = reader.readUtf();
    infoBar.rightTop = reader.readUtf();
    infoBar.leftBottom = reader.readUtf();
    infoBar.rightBottom = reader.readUtf();
  }

  /**
   * 更新信息栏单个字段。
   * Layout: byte(slot id) + utf(text)
   */
  public final void updateInfoField(DataReader reader) {
    // Slots outside 0 to 4 read no text and change nothing.
    byte slot = reader.readByte();
    if (slot == 0) {
      infoBar.title = reader.readUtf();
    } else if (slot == 1) {
      infoBar.leftTop = reader.readUtf();
    } else if (slot == 2) {
      infoBar.rightTop = reader.readUtf();
    } else if (slot == 3) {
      infoBar.leftBottom = reader.readUtf();
    } else if (slot == 4) {
      infoBar.rightBottom = reader.readUtf();
    }
  }


  /**
   * Calls must come in pairs with restoreScroll; a second save before a restore stores the already
   * shifted x.
   */
  public final void saveScroll() {
    savedScroll = posX;
    posX -= 75;
  }

  public final void restoreScroll() {
    posX = savedScroll;
  }

  /**
   * 处理开启技能响应。
   * Layout: short(剩余时间) + boolean + utf(提示文字)
   */
  public final void onSkillStarted(DataReader reader) {
    // With no selected entry nothing is read from the reader. A false flag leaves running
    // unchanged rather than clearing it.
    if (selectedEntry != null) {
      selectedEntry.remainingSeconds = reader.readShort();
      if (reader.readBoolean()) {
        selectedEntry.running = true;
      }
      String message = reader.readUtf();
      MessageOverlay.show(message);
      GameSession.loadingScreen.setShown(false);
    }
  }

  /**
   * 处理关闭技能响应。
   * Layout: boolean + utf(提示文字)
   */
  public final void onSkillStopped(DataReader reader) {
    if (selectedEntry != null) {
      // A false flag leaves running unchanged.
      if (reader.readBoolean()) {
        selectedEntry.running = false;
      }
      String message = reader.readUtf();
      MessageOverlay.show(message);
      GameSession.loadingScreen.setShown(false);
    }
  }
}
