/*
 * A tappable row in TaskPanel's lists, with a title line and the description indented 30 px below
 * it, outlined while focused.
 */
package com.solnonia.ranking;

import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;

final class TaskItem extends PartButton {
  final TaskPanel owner;

  /**
   * Id that TaskPanel passes to requestTask when a daily row is tapped; goal rows store 0.
   */
  int index;
  TextLabel titleLabel;
  TextLabel descLabel;

  public TaskItem(TaskPanel owner) {
    this.titleLabel = null;
    this.descLabel = null;
    this.owner = owner;
  }

  public final void setData(int idx, String title, String desc) {
    this.index = idx;

    if (this.titleLabel == null) {
      this.titleLabel = new TextLabel();
    }
    this.titleLabel.setRichText(title);

    if (this.descLabel == null) {
      this.descLabel = new TextLabel();
    }
    this.descLabel.setRichText(desc);

    // The width covers the title, or the indented description, plus 10: 100 and 120 give max(100,
    // 150) + 10 = 160. The height is one title line plus the description.
    setSize(Math.max(this.titleLabel.getTextWidth(), this.descLabel.getTextWidth() + 30) + 10, this.titleLabel.getLineHeight() + this.descLabel.getHeight());
  }

  @Override
  protected final void paintSelf(Renderer graphics, int x, int y, int anchorX) {
    if (isFocused()) {
      graphics.setColor(16777215);
      graphics.strokeRect(x, y, this.owner.dailyList.getWidth() - 15, this.height);
    }

    if (this.titleLabel != null) {
      this.titleLabel.paint(graphics, x, y, 0);
      this.descLabel.paint(graphics, x + 30, y + this.titleLabel.getHeight(), 0);
    }
  }
}
