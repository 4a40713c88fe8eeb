/*
 * Implements the translucent 400x85 bar centred near the top of the screen that shows up to five
 * server-supplied strings. MilitaryMenu writes the fields directly and toggles the bar's
 * visibility. Null or empty fields are skipped, so an empty string hides a field.
 */
package com.solnonia.ui;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 顶部信息栏（军事菜单界面的顶部信息区）。
 *
 * 显示从服务器接收的信息字段（标题、文字等），
 * 未接收到数据时不显示。支持动态刷新。
 */
final class InfoPanel extends WidgetNode {

  public InfoPanel(MilitaryMenu menu) {
    title = null;
    leftTop = null;
    rightTop = null;
    leftBottom = null;
    rightBottom = null;
    owner = menu;
    setSize(400, 85);
    // The position is computed once from the screen width at construction and is not updated
    // afterwards.
    setPosition((EngineDispatcher.getScreenWidth() - width) / 2, 50);
    enabled = false;
    interactive = false;
    topLevel = false;
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int p) {
    // The rounded background is filled with a stroke-width setting of 180, which is then reset to
    // 0xFF so the text is drawn under the normal setting.
    g.setStrokeWidth(180);
    g.setColor(1);
    g.fillRectEx(x, y, width, height, 10, 10);
    g.setStrokeWidth(0xFF);
    if (title != null && title.length() > 0) {
      KnightGameLogic.drawTextOutline(g, title, x + 80, y + 5, 0, 0, 16755247);
    }
    if (leftTop != null && leftTop.length() > 0) {
      KnightGameLogic.drawTextOutline(g, leftTop, x + 10, y + 28, 4, 0, 16755247);
    }
    if (rightTop != null && rightTop.length() > 0) {
      // Right-side strings are placed 10 px in from the right edge with a different anchor from
      // the left-side ones, so they line up against that edge.
      KnightGameLogic.drawTextOutline(g, rightTop, width + x - 10, y + 28, 8, 0, 16755247);
    }
    if (leftBottom != null && leftBottom.length() > 0) {
      KnightGameLogic.drawTextOutline(g, leftBottom, x + 10, y + 55, 4, 0, 16755247);
    }
    if (rightBottom != null && rightBottom.length() > 0) {
      KnightGameLogic.drawTextOutline(g, rightBottom, width + x - 10, y + 55, 8, 0, 16755247);
    }
  }

  /** 标题文字 */
  String title;
  /** 左上角文字 */
  String leftTop;
  /** 右上角文字 */
  String rightTop;
  /** 左下角文字 */
  String leftBottom;
  /** 右下角文字 */
  String rightBottom;
  final MilitaryMenu owner;
}
