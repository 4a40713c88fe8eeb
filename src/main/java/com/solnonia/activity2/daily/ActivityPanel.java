/*
 * Panel holding the activity-value progress bar and its reward items. handleUpdate reads the
 * value, resizes the bar for the tier reached, creates the items on the first update and lets each
 * item read its part of the same packet. paintSelf draws the frame sprite and the current value as
 * a number.
 */
package com.solnonia.activity2.daily;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.ProgressBar;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * 活力值面板
 */
public final class ActivityPanel extends SimpleWidget {
  /** 活跃值 */
  int              value;
  /** 礼包项 */
  ActivityItem[]   items;
  /** 当前选中的礼包 */
  public ActivityItem selectedItem;
  /**　活跃值进度条 */
  ProgressBar list = new ProgressBar();

  /**
   * 构造函数　活力值面板
   * 
   * @param widget 父控件
   */
  public ActivityPanel(final SimpleWidget widget) {
    // A null parent is rejected at once, because the panel attaches itself to it and places itself
    // from its height.
    if (widget == null) {
      throw new NullPointerException("活力值面板不存在父控件" + widget);
    }
    list.showLabel = false;
    list.setSize(530, 16);
    list.setPosition(35, 39);
    this.addChild(list);
    // Adds itself to the parent, so the caller does not add it again.
    widget.addChild(this);

    SpriteImage image = ImageCache.getSpriteOrLoad(4734, true);
    setSize(image.getImageWidth(), image.getImageHeight());
    // The size comes from the frame sprite, loaded if needed. The panel sits 10 pixels from the
    // left, flush with the parent's bottom.
    setPosition(10, widget.getHeight() - this.height);
  }

  /**
   * 处理活力值数据
   */
  public final void handleUpdate(Packet buf) {
    // Status 0 carries the value and items. Any other status carries only a message string.
    if (buf.readByte() == 0) {
      value = buf.readShort();
      // The bar's width and maximum step with the thresholds. For example, value 60 falls in the
      // 80 tier: width 380, progress 60 of 80. Values above 120 still use a maximum of 120.
      if (value <= 30) {
        list.setSize(95, 15);
        list.setProgress(value, 30L);
      } else if (value <= 50) {
        list.setSize(240, 15);
        list.setProgress(value, 50L);
      } else if (value <= 80) {
        list.setSize(380, 15);
        list.setProgress(value, 80L);
      } else {
        list.setSize(520, 15);
        list.setProgress(value, 120L);
      }
      final byte limit = buf.readByte();
      // Items are created only on the first update and reused after that. Later limits must not
      // exceed the first count, and no limit may exceed the four entries of THRESHOLDS.
      if (items == null) {
        items = new ActivityItem[limit];
        for (int i = 0; i < items.length; i++) {
          items[i] = new ActivityItem();
          addChild(items[i]);
          items[i].setEnabled(true);
          items[i].setImage(4468);
          // Items are spaced by their width plus 80, starting at x 115: with 60-pixel images they
          // land at 115, 255 and 395.
          items[i].setPosition((items[i].getWidth() + 80) * i + 115, 10);
        }
      }
      for (int i = 0; i < limit; i++) {
        ActivityItem item = items[i];
        // The threshold is assigned before readFrom, so the item's click title uses the right
        // tier.
        item.threshold = ActivityItem.THRESHOLDS[i];
        item.readFrom(buf);
      }
      // Cleared after the first successful read, so later item reads skip the reward fields.
      GameScreen.questScreen.taskPanel.enabled2 = false;
    } else {
      MessageOverlay.show(buf.readString());
    }
    // Runs on success and on failure, so the wait tip opened by a request always closes.
    TipDialog.hideTip();
  }

  /**　绘画 */
  @Override
  public final void paintSelf(Renderer g, int xOffset, int yOffset, int alpha) {
    ResourceManager resourceManager = ResourceManager.getInstance();
    SpriteImage iconSprite = resourceManager.peekSprite(4734);//活跃值的框
    if (iconSprite != null) {
        iconSprite.drawFrame(g, xOffset, yOffset, 0);
    }
    if (value >= 0) {
      //活跃值
      resourceManager = ResourceManager.getInstance();
      SpriteImage numSprite = resourceManager.peekSprite(3856);
      if (numSprite != null) {
        // The number is drawn 90 pixels left of the panel's right edge and 60 pixels below its
        // top.
        numSprite.drawNumber(g, width + xOffset - 90, yOffset + 60, value);
      }
    }
  }
}
