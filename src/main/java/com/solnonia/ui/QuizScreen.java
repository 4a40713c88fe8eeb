/*
 * Implements the quiz panel: a question, four answer options, a score line and a submit button,
 * laid out once in a fixed 600x400 frame. The server drives it. handleMessage either shows a
 * message in the shared dialog or opens this panel. onResultReceived either closes the panel or
 * loads a new question, and in both cases refreshes the score. Submit sends the chosen option's
 * server-assigned index as packet 10002 and shows the loading screen.
 */
package com.solnonia.ui;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketFactory;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 答题界面。
 *
 * 显示题目、4个选项按钮和当前积分。
 * 从服务器收到题目后动态更新选项文字。
 */
public final class QuizScreen extends WidgetNode implements DialogCallback {

  /**
   * Options start with placeholder text and indices 0 to 3; both are replaced by server values
   * when a question arrives.
   */
  public QuizScreen() {
    setSize(600, 400);

    // 题目文字区域
    question = new RichTextView();
    question.setTextWithFont("<font>题目：<br><font>答题奖励，精彩多多!", width - 80);
    question.setPosition(40, 80);
    addChild(question);

    // 积分显示
    score = new RichTextView();
    score.setTextFull("当前积分：100");
    score.setPosition(30, height - 50);
    addChild(score);

    // 提交答案按钮
    submitBtn = new TextLabel2();
    submitBtn.setText("提交答案");
    submitBtn.setFrameIds(2593, 3268);
    submitBtn.setPosition(width - submitBtn.getWidth() - 30, height - submitBtn.getHeight() - 20);
    addChild(submitBtn);

    // 创建4个答案选项按钮
    option = new AnswerOption[4];
    for (int i = 0; i < option.length; i++) {
      AnswerOption opt = new AnswerOption(this);
      option[i] = opt;
      opt.index = (byte) i;
      group.add(opt);
      addChild(opt);
      opt.setText("非常正常的答案1");
    }
    // Fixed 2x2 grid: two columns at x 60 and 300, two rows at y 180 and 250.
    option[0].setPosition(60, 180);
    option[1].setPosition(300, 180);
    option[2].setPosition(60, 250);
    option[3].setPosition(300, 250);
  }

  /**
   * Types 0 and 1 carry only a message for the shared dialog. Any other type carries a boolean,
   * opens the quiz and is followed by a message only when that boolean is true. The reads must
   * follow the packet layout exactly.
   */
  public final void handleMessage(Packet packet) {
    byte type = packet.readByte();
    if (type == 0 || type == 1) {
      String message = packet.readUtf();
      GameSession.dialog.setMessage(message);
      GameSession.dialog.open();
      GameSession.loadingScreen.setShown(false);
    } else {
      boolean closeAfter = packet.readBoolean();
      showCentered();
      if (closeAfter) {
        GameSession.dialog.setMessage(packet.readUtf());
        GameSession.dialog.open();
        GameSession.loadingScreen.setShown(false);
      }
    }
  }

  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    // A tap on the close area hides the panel before any button handling.
    if (super.isCloseHit(event)) {
      setShown(false);
      return;
    }
    if (widget == submitBtn) {
      // 找到当前选中的答案
      byte selectedIdx = -1;
      for (int i = 0; i < option.length; i++) {
        AnswerOption opt = option[i];
        if (opt.isSelected()) {
          selectedIdx = opt.index;
          break;
        }
      }
      // 未选择答案
      if (selectedIdx == -1) {
        MessageOverlay.show("请选择答案!");
        return;
      }
      GameSession.loadingScreen.showCentered();
      // The option's index field is sent, not its array position, because questions shuffle which
      // slot holds which answer.
      Message2 msg = PacketFactory.newPacket(10002);
      msg.writeByte(selectedIdx);
      ServerManager.sendToGame(msg);
    }
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int p) {
    SpriteImage bg = ImageCache.getSprite(2888);
    if (bg != null) {
      bg.drawFrameBasic(g, x, y, width, height);
    }
    CampMatcher.drawText(g, "答题活动", 22, x + width / 2, y + 20, 1);
    SpriteImage headerImg = ImageCache.getSprite(3066);
    if (headerImg != null) {
      headerImg.drawFrame(g, (getWidth() - headerImg.getImageWidth()) / 2 + x,
          y + 20 + TextMetrics.getDefault().getLineHeight() + 10, 0);
    }
    SpriteImage closeIcon = ImageCache.getSprite(3467);
    if (closeIcon != null) {
      closeIcon.drawFrame(g, width + x - 40, y + 10, 0);
    }
  }

  private RichTextView question = null;
  @Override
  public final boolean onResult(Dialog dialog, int result) { return true; }
  private RichTextView score = null;
  private TextLabel2 submitBtn = null;
  private PartButtonGroup group = new PartButtonGroup();
  private AnswerOption[] option = null;


  @Override
  public final void onHide() {
  }

  // ---- 服务器发送的题目数据解析 ----
  // 格式：结束标志(boolean) + [题目文字(utf) + 选项数量(byte) + [每个选项(utf+byte)]] + 积分(utf)
  public final void onResultReceived(Packet packet) {
    int type = 0;
    if (packet.readBoolean()) {
      // 关闭答题界面
      setShown(false);
    } else {
      // 新题目下发：读取题目文字和选项，从随机位置开始填入
      String questionText = packet.readUtf();
      question.setTextWithFont(questionText, width - 40);
      byte optionCount = packet.readByte();
      // Filling starts at a random slot and wraps around, e.g. a start of 2 with four answers
      // fills slots 2, 3, 0, 1. This shuffles the display order while each answer keeps its server
      // index.
      type = Geometry.nextInt(option.length);
      // Every slot is cleared first so that slots this question leaves unfilled carry nothing over.
      for (int j = 0; j < option.length; j++) {
        option[j].setText("");
        option[j].index = -1;
        option[j].setSelected(false);
      }
      for (int i = 0; i < optionCount; i++) {
        // Answers past the fourth are still read and discarded so that the score field after them
        // is read from the right place.
        if (i >= option.length) {
          packet.readUtf();
          packet.readByte();
        } else {
          option[type].setText(packet.readUtf());
          AnswerOption opt = option[type];
          opt.index = packet.readByte();
          // Each filled slot is deselected so that an answer from the previous question cannot be
          // submitted.
          option[type].setSelected(false);
          type++;
          if (type >= option.length) {
            type = 0;
          }
        }
      }
    }
    // 收到服务器推送后更新积分显示
    String scoreText = packet.readUtf();
    score.setTextFull(scoreText);
    TipDialog.hideAll();
  }
}
