/*
 * One row of the daily guide list: a title, rank, numeric description and an action button, with a
 * background on alternate rows. A click on the row or on its button makes the panel select the row
 * and calls allocateId. allocateId either sends a server request built from progress and text, or
 * goes straight to confirm. confirm triggers the feature numbered by progress, or explains why the
 * row cannot act yet.
 */
package com.solnonia.activity2.daily;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextLabel;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**　【每日攻略～item】 */
public final class DailyGuideItem extends PartButton {
  /**　项目id */
  int status;
  /**　是否开启 */
  boolean open;
  /**　排名 */
  int rank;
  /**　描述 */
  String description;
  /**　操作按钮 */
  TextLabel actionButton;
  /**　隔行显示底框　*/
  boolean selected2;

  /**　操作按钮监听器 */
  private final EventListener actionListener = new ItemActionListener(this);
  /**　整行点击监听器 */
  private final EventListener clickListener  = new ItemClickListener(this);
  /**　标题 */
  EntryListBase titleLabel;
  /**
   * Holds the last title passed to setTitle.
   */
  String label;
  /**　是否可执行 */
  boolean done;
  /**　排序键 　*/
  int sortKey;
  /**　功能id 　*/
  int progress;
  /**　请求参数 　*/
  String text;

  /**
   *　构造函数　[每日攻略]
   */
  public DailyGuideItem() {
    addEventListener(clickListener);
  }

  /** 绘画 */
  @Override
  public final void paintSelf(final Renderer g,
      int xOffset,
      int yOffset,
      int yIndex) {
    // selected2 is set by the panel on alternate rows and draws the centred background.
    if (selected2) {
      ResourceManager resourceManager = ResourceManager.getInstance();
      SpriteImage dayGuideSprite = resourceManager.peekSprite(2590);//每日攻略-表选择底框
      if (dayGuideSprite != null) {
        int x0 = xOffset + (width - dayGuideSprite.getImageWidth()) / 2;
        int y0 = yOffset;
        dayGuideSprite.drawFrame(g, x0, y0, 0);
      }
    }
    g.setColor(0xcaac6c);

    // fontY centres one text line in the row height.
    int fontY = (height - g.getPalette().getLineHeight()) / 2;
    // A rank is drawn only for open rows with a positive rank.
    if (open && rank > 0) {
      //绘制排名
      g.drawText(rank + "", xOffset + 310, fontY + yOffset, 0);
    }
    // description is parsed as a number on each paint, so it must hold a numeric string. Only
    // positive values are drawn.
    if (Double.valueOf(description) > 0.0) {
      g.drawText(description + "", xOffset + 550, fontY + yOffset, 0);
    }
    // Calls into the superclass decide whether the line sprite is stretched over the row, less 10
    // pixels of width.
    if (isDetailVisible()) {
      ResourceManager resourceManager = ResourceManager.getInstance();
      SpriteImage lineSprite = resourceManager.peekSprite(3617);
      if (lineSprite != null) {
        lineSprite.drawFrameBasic(g, xOffset, yOffset, width - 10, height);
      }
    }
    // The button is placed again on every paint with a 25-pixel right margin, overriding the 15
    // used in setActionText. setActionText must have run first so that actionButton exists.
    actionButton.setPosition(width - actionButton.getWidth() - 25,
        (height - actionButton.getHeight()) / 2);
  }

  /** 按下时绘制高亮框 */
  private boolean isDetailVisible() {
    return isPressed();
  }

  /**
   *　设置标题　[每日攻略]
   */
  final void setTitle(String title) {
    // The label is created on first use and disabled so that clicks pass to the row.
    if (titleLabel == null) {
      titleLabel = new EntryListBase();
      titleLabel.setEnabled(false);
      this.addChild(titleLabel);
    }
    this.label = title;
    titleLabel.setTextFull(this.label);
    titleLabel.setPosition(20, (height - titleLabel.getContentHeight()) / 2);
  }

  /**
   *　设置操作按钮文本　[每日攻略]
   */
  final void setActionText(String text) {
    // The button and its listener are created once. Later calls only change the text and position.
    if (actionButton == null) {
      actionButton = new TextLabel();
      actionButton.addEventListener(actionListener);
      this.addChild(actionButton);
    }
    actionButton.setText(text);
    actionButton.setPosition(width - actionButton.getWidth() - 15,
        (height - actionButton.getHeight()) / 2);
  }

  /**
   *　有请求参数时向服务器发送请求，否则直接执行操作
   */
  public final void allocateId() {
    // A non-empty text sends request 8304 with progress and text, then shows the wait tip. Null or
    // empty text goes straight to confirm.
    if (this.text != null && this.text.length() > 0) {
      Message2 buf = PacketSender.newPacket(8304);
      buf.writeInt(progress);
      buf.writeString(text);
      ServerManager.sendToGame(buf);
      TipDialog.show();
    } else {
      this.confirm();
    }
  }

  /**确定操作 */
  public final void confirm() {
    // When done is true, progress is used as the function id and the dialog UI is closed
    // afterwards.
    if (done) {
      // Id 170 also fires game-core event 1 before the function is triggered.
      if (progress == 170) {
        GameScreen.instance.onEvent((byte) 1);
      }
      ActionDispatcher.triggerFunction((short) progress);
      GameScreen.questScreen.setActive(false);
    } else {
      // The message is chosen by the button caption the server last sent, so it depends on those
      // exact strings.
      if (actionButton.getText().equals("已完成")) {
        MessageOverlay.show("今日任务已完成");//已完成
      } else if (actionButton.getText().equals("未开启")) {
        MessageOverlay.show("还未开启");//未开启
      } else {
        MessageOverlay.show("请选择操作对象");
      }
    }
  }
}
