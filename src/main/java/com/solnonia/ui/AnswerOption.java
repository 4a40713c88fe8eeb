/*
 * Implements one quiz answer button that draws a checkbox frame matching its active state next to
 * its text. setText resizes the button to fit the text, and index is the value QuizScreen submits.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * 答案选项按钮（答题界面中的一个选项）。
 *
 * 显示选项文字和勾选框，支持选中/未选中状态。
 */
final class AnswerOption extends PartButton {

  /** 该选项对应的答案索引 */
  byte index;
  /** 选项显示文字 */
  String text;
  /** 所属的答题界面 */
  final QuizScreen owner;

  AnswerOption(QuizScreen screen) {
    text = "";
    index = 0;
    owner = screen;
  }

  /**
   * 绘制选项：勾选框 + 文字。
   */
  @Override
  protected final void paintSelf(Renderer g, int x, int y, int p) {
    // Frame 1 of the checkbox sprite is drawn when the button is active, and frame 0 otherwise.
    SpriteImage checkBox = ImageCache.getSprite(2430);
    if (isActive2()) {
      checkBox.drawFrameFlipped(g, x, y + 10, 1, 0);
    } else {
      checkBox.drawFrameFlipped(g, x, y + 10, 0, 0);
    }
    g.setColor(0xFFFFFF);
    g.drawText(text, x + 30, y + 10, 0);
  }

  /**
   * 设置选项文字，自适应按钮大小。
   */
  public final void setText(String text) {
    this.text = text;

    // The width is the text width plus 50, leaving room for the 30 px checkbox inset, e.g. a 120
    // px text gives 170x50.
    int w = TextMetrics.getDefault().measureString(text) + 50;
    int h = 50;
    setSize(w, h);
    mode = 2;
  }
}
