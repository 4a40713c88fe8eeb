/*
 * Implements one list row used for both skills and targets; isSkill decides which layout paintSelf
 * draws. EntryListPanel fills the fields from server data and reuses rows between loads, so any
 * field a load does not set keeps its old value.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 列表条目（击杀驻军/其它势力/军团技能列表中的一个条目）。
 *
 * 显示目标名称、等级信息，支持点击查看和操作。
 */
final class SkillEntry extends PartButton {

  /** 条目名称（目标名/技能名） */
  String name;

  /** 剩余时间（秒）—— 技能用；目标条目中为目标标识 */
  long remainingSeconds;

  /** 等级 */
  int level;

  /** 描述文本 */
  String description;

  /** 条目类型：true=技能条目，false=目标条目 */
  boolean isSkill = false;

  /** 技能状态：true 时显示剩余时间和“开启”，false 时显示“使用中”和“暂停” */
  boolean running = false;

  /** 所属的军事菜单面板 */
  final MilitaryMenu owner;

  SkillEntry(MilitaryMenu panel) {
    owner = panel;
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int p) {
    // The highlight frame extends 5 px to the left, right and top of the row and 15 px below it.
    if (isActive2()) {
      g.setColor(0xFF00FF);
      SpriteImage img = ImageCache.getSprite(3617);
      img.drawFrameBasic(g, x - 5, y - 5, width + 10, height + 20);
    }
    if (isSkill) {
      g.setColor(0xFFFFFF);
      if (running) {
        g.drawText(name + "(剩余" + remainingSeconds + "秒)", x + 10, y + 10, 0);
        g.drawText("开启", width + x - 40, y + 10, 0);
      } else {
        g.drawText(name + "(使用中)", x + 10, y + 10, 0);
        g.drawText("暂停", width + x - 40, y + 10, 0);
      }
      // Draws an underline under the right-hand action word, from 40 px left of the right edge to
      // the edge, one line height below the text top.
      g.fillRectPixels(width + x - 40, g.getPalette().getLineHeight() + y + 10,
          width + x, g.getPalette().getLineHeight() + y + 10);
    } else {
      g.setColor(0xFFFFFF);
      g.drawText(name + "Lv" + level, x + 10, y + 10, 0);
      g.drawText("击杀", width + x - 40, y + 10, 0);
      g.fillRectPixels(width + x - 40, g.getPalette().getLineHeight() + y + 10,
          width + x, g.getPalette().getLineHeight() + y + 10);
    }
  }
}
