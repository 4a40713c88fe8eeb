/*
 * Implements the list panel beside the military menu, shared by the kill, other-faction and skill
 * lists. openList records the request code, sends it and shows the panel. The reply is then passed
 * to loadTargets or loadSkills, which rebuild the grid from a pool of reused SkillEntry rows.
 * Tapping a row sends a follow-up request, and skill rows are first stored in the owner's
 * selectedEntry so the owner can apply the reply to that row.
 */
package com.solnonia.ui;

import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketFactory;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表条目面板（军事菜单的通用列表）。
 *
 * 根据列表类型渲染：
 * - 击杀驻军（协议 1608）
 * - 其它势力（协议 1609）
 * - 军团技能（协议 1613，isSkill=true 时显示剩余时间和开启/暂停按钮）
 */
final class EntryListPanel extends WidgetNode {

  public EntryListPanel(MilitaryMenu menu) {
    entries = new ArrayList();
    listView = null;
    listType = 0;
    owner = menu;
    topLevel = false;
    interactive = false;
    listView = new GridListView();
    // The list height follows the screen height minus 230; the panel adds a 10 px width and a 60
    // px height margin for the title and close icon.
    listView.setSize(250, EngineDispatcher.getScreenHeight() - 230);
    listView.setPosition(5, 50);
    setSize(listView.getWidth() + 10, listView.getHeight() + 60);
    addChild(listView);
  }

  /**
   * 加载技能列表数据。
   * Layout: [int(level) + utf(name) + boolean(running) + short(remaining)]..., 结束标记 int=-1
   */
  public final void loadSkills(DataReader reader) {
    // Only the grid is cleared; rows stay in the entries pool, and index counts how many are
    // reused before new ones are created.
    listView.removeAllChildren();
    int index = 0;
    do {
      int level = reader.readInt();
      // A level of -1 ends the list, so no real skill can use that level. Pooled rows beyond the
      // count stay unused and hidden.
      if (level == -1) break;

      SkillEntry entry;
      if (index < entries.size()) {
        entry = (SkillEntry) entries.get(index);
      } else {
        entry = new SkillEntry(owner);
        entries.add(entry);
      }

      index++;
      entry.isSkill = true;
      entry.setSize(250, 30);
      entry.level = level;
      entry.name = reader.readUtf();
      entry.running = reader.readBoolean();
      entry.remainingSeconds = reader.readShort();
      listView.addChild(entry);
    } while (true);
    listView.setOrientation(1);
    listView.layoutGrid(1000, 1, 10, 10);
  }

  /**
   * 加载目标列表数据。
   * Layout: short(count) + [long(id) + utf(name) + short(level) + utf(description)]...
   */
  public final void loadTargets(DataReader reader) {
    listView.removeAllChildren();
    // A count of zero or less loads no rows and leaves the grid empty.
    short count = reader.readShort();
    for (int i = 0; i < count; i++) {
      SkillEntry entry;
      if (i < entries.size()) {
        entry = (SkillEntry) entries.get(i);
      } else {
        entry = new SkillEntry(owner);
        entries.add(entry);
      }
      entry.isSkill = false;
      entry.setSize(250, 30);
      // The 64-bit target id is later sent back in packet 1611 or passed to showTarget.
      entry.remainingSeconds = reader.readLong();
      entry.name = reader.readUtf();
      entry.level = reader.readShort();
      entry.description = reader.readUtf();
      listView.addChild(entry);
    }
    listView.setOrientation(1);
    listView.layoutGrid(1000, 1, 10, 10);
  }

  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    if (super.isCloseHit(event)) {
      setShown(false);
      return;
    }
    if (widget instanceof SkillEntry) {
      final SkillEntry entry = (SkillEntry) widget;
      // running chooses request 1614 or 1615, both keyed by the row's level. selectedEntry is set
      // first so that the owner's start or stop handler updates this row.
      if (entry.isSkill) {
        // 技能条目的开启/暂停操作
        if (entry.running) {
          owner.selectedEntry = entry;
          Message2 msg = PacketFactory.newPacket(1614);
          msg.writeInt(entry.level);
          ServerManager.sendToGame(msg);
          GameSession.loadingScreen.showCentered();
        } else {
          owner.selectedEntry = entry;
          Message2 msg = PacketFactory.newPacket(1615);
          msg.writeInt(entry.level);
          ServerManager.sendToGame(msg);
          GameSession.loadingScreen.showCentered();
        }
      } else {
        // 目标条目操作
        if (event.x < 150.0F) {
          // 左侧点击：显示详情
          GameScreen.playerMenu.showTarget(entry.remainingSeconds, entry.name);
        } else {
          // 右侧点击：确认操作
          Message2 msg = PacketFactory.newPacket(1611);
          msg.writeLong(entry.remainingSeconds);
          ServerManager.sendToGame(msg);
          GameSession.loadingScreen.showCentered();
        }
      }
    }
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int p) {
    SpriteImage bg = ImageCache.getSprite(2888);
    bg.drawFrameBasic(g, x, y, width, height);
    SpriteImage titleImg = ImageCache.getSprite(3066);
    titleImg.drawFrame(g, (getWidth() - titleImg.getImageWidth()) / 2 + x, y + 20 + TextMetrics.getDefault().getLineHeight(), 0);
    SpriteImage closeIcon = ImageCache.getSprite(3467);
    closeIcon.drawFrame(g, width + x - 40, y + 10, 0);
    g.setColor(0xFFFFFF);
    // Any list type other than 1608 or 1609, including 1613 and the initial 0, shows the skill
    // title.
    if (listType == 1608) {
      g.drawText("击杀驻军列表", width / 2 + x, y + 20, 3);
    } else if (listType == 1609) {
      g.drawText("其它势力列表", width / 2 + x, y + 20, 3);
    } else {
      g.drawText("军团技能列表", width / 2 + x, y + 20, 3);
    }
  }

  private List entries;
  private GridListView listView;
  private int listType;
  final MilitaryMenu owner;


  @Override
  public final void onHide() {
  }

  /**
   * The panel opens at once with the previous rows until the reply replaces them.
   */
  public final void openList(int type) {
    listType = type;
    ServerManager.sendToGame(PacketFactory.newPacket(type));
    GameSession.loadingScreen.showCentered();
    setShown(true);
  }
}
