/*
 * One row of the relation list. It draws the other player's role, name, camp, rank and cooldown
 * text in fixed columns, and holds an action button and an AvatarLabel. The row, the button and
 * the avatar all share one RowClickListener. ApprenticePanel creates each row and calls init with
 * the fields read from a list reply. After an apply reply, the panel lowers remaining and calls
 * updateButton.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.formation.FormationDialog;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.Renderer;

/** 师徒系统，徒弟列表的item */
final class ApprenticeRow extends com.cyvolia.kvm.engine.widget.SimpleWidget {

  byte type;

  long playerId;
  String playerName;
  byte camp;
  short rank;
  long score;
  byte remaining;
  /**
   * Started in init from the score value; RowClickListener refuses the action until the timer has
   * finished.
   */
  CountdownTimer cooldown = new CountdownTimer(false, true);
  TextLabel2 actionButton = new TextLabel2();
  AvatarLabel avatar;
  /**
   * Set by a click on the row and cleared by ApprenticePanel.clearSelection; ApprenticePanel draws
   * the row highlight while it is true.
   */
  boolean selected;
  final ApprenticePanel owner;

  /** 行项按钮单击事件。 */
  private final com.cyvolia.kvm.engine.listener.EmptyEventListener clickListener = new RowClickListener(this);

  ApprenticeRow(ApprenticePanel panel) {
    owner = panel;
    avatar = new AvatarLabel(owner);
    setSize(674, 50);

    actionButton.setPosition(posX, posY);
    add(actionButton);
    add(avatar);
    actionButton.setActionListener(clickListener);
    avatar.setActionListener(clickListener);
    setActionListener(clickListener);
  }

  final void init(
      byte type,
      long playerId,
      String playerName,
      byte camp,
      short rank,
      long score,
      byte remaining) {
    // init narrows the width from 674 to 664 before the children are centred vertically against
    // the 50 px height.
    setSize(664, 50);
    this.type = type;
    this.playerId = playerId;
    this.playerName = playerName;
    this.camp = camp;
    this.rank = rank;
    this.score = score;
    this.remaining = remaining;
    actionButton.setFrameIds(3704, 2142);
    actionButton.setPosition(470, (height - actionButton.getHeight()) / 2);
    avatar.setFrameIds(3035, 2409);

    // The avatar is centred vertically and then moved 5 px down.
    avatar.setPosition(0, (height - avatar.getHeight()) / 2 + 5);
    updateButton();
    cooldown.startMillis(score);
  }

  @Override
  public final void paintSelf(Renderer g, int x, int y, int layer) {
    // Vertical offset that centres one text line: with height 50 and a 20 px line it is 15.
    int yy = (height - g.getPalette().getLineHeight()) / 2;
    if (type == 1) {
      KnightGameLogic.drawTextOutline(g, "徒弟", x + 40, y + yy, 0, 0, 16777215);
    } else if (type == 2) {
      KnightGameLogic.drawTextOutline(g, "师父", x + 40, y + yy, 0, 0, 16777215);
    }
    if (playerName != null) {
      KnightGameLogic.drawTextOutline(g, playerName, x + 120, y + yy, 0, 0, 16777215);
    }
    KnightGameLogic.drawTextOutline(
        g, FormationDialog.campName(camp), x + 250, y + yy, 0, 0, 16777215);
    KnightGameLogic.drawTextOutline(g, rank + "", x + 360, y + yy, 0, 0, 16777215);
    KnightGameLogic.drawTextOutline(g, cooldown.toString(), x + 625, y + yy, 0, 0, 16777215);
  }

  /** Top of the row inside the list. */
  final int getTop() {
    return getY();
  }

  /** 根据操作的类型和剩余次数更新操作按钮。 */
  final void updateButton() {
    // Types 1 and 2 change only the text, which shows the remaining count, for example 授道(3); any
    // other type except -1 leaves the button untouched.
    switch (type) {
      case -1:
        actionButton.setShown(false);
        break;
      case 1:
        actionButton.setText("授道(" + remaining + ")");
        break;
      case 2:
        actionButton.setText("贡献(" + remaining + ")");
        break;
    }
  }
}
