/*
 * Shows the player's master/apprentice relation: a list with up to three visible ApprenticeRow
 * rows, a list of pending names below it, and a remove button along the bottom edge. Requests go
 * out as packets 7110, 7111, 7112 and 7114, and each one raises TipDialog. Every reply handler
 * here reads its answer, rebuilds the panel state and ends with TipDialog.hideTip(). onListReply
 * sets relationType and pendingState, which setMode, paintSelf and the button's visibility all
 * read. Row clicks set selectedItem, which onApplyReply and paintSelf then use.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.KnightGameLogic;
import com.solnonia.TipDialog;
import com.solnonia.MessageOverlay;
import com.solnonia.paging.PageState;
import com.solnonia.config.Record;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 师徒系统的主面板。
 */
public final class ApprenticePanel extends com.cyvolia.kvm.engine.widget.SimpleWidget {

  /** 操作按钮。 */
  TextLabel2 removeButton = new TextLabel2("解除关系");
  /** 动作状态。 */
  PageState pageState = new PageState();

  /** 列表的类型。 */
  byte relationType = -1;

  /**
   * Waiting state from the last list reply. A value of 1 keeps the remove button hidden in both
   * setMode and onListReply, and any nonzero value hides the whole panel in onListReply.
   */
  byte pendingState = -1;

  /**
   * Names of players awaiting an answer, one RichTextView each; refreshPending copies them into
   * pendingView.
   */
  ArrayList pendingItems = new ArrayList();
  com.cyvolia.kvm.engine.widget.GridListView pendingView = new com.cyvolia.kvm.engine.widget.GridListView();
  /**
   * Rows built by the last list reply that carried rows; updateSelection and selectedId also scan
   * this list.
   */
  ArrayList playerItems = new ArrayList();

  com.cyvolia.kvm.engine.widget.GridListView listView = new com.cyvolia.kvm.engine.widget.GridListView();

  /** 选中的项。 */
  ApprenticeRow selectedItem;

  /**
   * Value drawn as 师德 when relationType is 1; setMode sets it from list replies and apply replies.
   */
  int level;

  /**
   * Title drawn next to the level; paintSelf replaces an empty one with 无称号 in place.
   */
  String name;
  /**
   * Records from the last recommend reply. The list is reused across replies, and
   * RecommendController.updateList copies its references into a list of its own.
   */
  ArrayList recommendList = new ArrayList();

  public ApprenticePanel() {
    setPosition(60, 175);
    setSize(674, 250);
    // The button's y is the panel height minus the button's own height, so with the 250 px panel
    // and a 30 px button it sits at y 220.
    removeButton.setPosition(0, height - removeButton.getHeight());
    add(removeButton);
    add(listView);
    add(pendingView);
    pendingView.setId(10000);
    listView.setId(10001);
  }

  /**
   * 设置操作按钮的样式
   *
   * @param operType 操作类型
   * @param lev1 师德或贡献值
   * @param title 称号
   */
  private void setMode(byte operType, int lev1, String title) {
    // Level and title are stored before the switch, so paintSelf can draw them even when the type
    // matches no case.
    level = lev1;
    name = title;
    // Type -1 hides the button, and types 1 and 2 show it with the same frames; any other value
    // leaves the button as it was.
    switch (operType) {
      case -1:
        removeButton.setShown(false);
        break;
      case 1:
        removeButton.setFrameIds(3704, 2142);
        removeButton.setShown(true);
        break;
      case 2:
        removeButton.setFrameIds(3704, 2142);
        removeButton.setShown(true);
        break;
    }
    // A pending state of 1 overrides the type, so the button stays hidden even for types 1 and 2.
    if (pendingState == 1) {
      removeButton.setShown(false);
    }
  }

  /**
   * 向服务器发送操作师徒关系的请求
   *
   * @param playerId 对方id
   */
  static void operateRelation(long playerId) {
    // Packet 7112 carries only the other player's id.
    com.cyvolia.kvm.engine.net.Message2 pkt = PacketSender.newPacket(7112);
    pkt.writeLong(playerId);
    ServerManager.sendToGame(pkt);
    TipDialog.show();
    KnightLog.log("请求操作师徒关系");
  }

  /**
   * 向服务器发送建立师徒关系的请求
   *
   * @param playerName 对方名字
   */
  static void createRelation(String playerName) {
    // Packet 7110 identifies the other player by name, while 7112 and 7114 send an id.
    com.cyvolia.kvm.engine.net.Message2 pkt = PacketSender.newPacket(7110);
    pkt.writeString(playerName);
    ServerManager.sendToGame(pkt);
    TipDialog.show();
    KnightLog.log("请求建立师徒关系");
  }

  /**
   * 向服务器发送解除师徒关系的请求。
   *
   * @param playerId 对方id
   */
  static void disbandRelation(long playerId) {
    // Packet 7114 carries the id; ConfirmResultCallback calls this after the player confirms in
    // the description dialog.
    com.cyvolia.kvm.engine.net.Message2 pkt = PacketSender.newPacket(7114);
    pkt.writeLong(playerId);
    ServerManager.sendToGame(pkt);
    TipDialog.show();
    KnightLog.log("请求解除师徒关系");
  }

  /**
   * 处理回复包，成功时重新请求推荐师徒列表。
   *
   * @param pkt 处理的数据包
   */
  public static void onRecommendReply(com.cyvolia.kvm.engine.net.Packet pkt) {
    // Result byte 0 means success and nothing more is read; any other value is followed by a
    // message string.
    if (pkt.readByte() == 0) {

      refreshRecommend();
    } else {
      MessageOverlay.show(pkt.readString());
    }
    TipDialog.hideTip();
  }

  /**
   * Packet 7111 has no body.
   */
  static void refreshRecommend() {
    com.cyvolia.kvm.engine.net.Message2 pkt = PacketSender.newPacket(7111);
    ServerManager.sendToGame(pkt);
    TipDialog.show();
  }

  /**
   * Rebuilds pendingView from pendingItems on every call. When pendingItems is empty, the view is
   * emptied but keeps its last size and position.
   */
  private void refreshPending() {
    pendingView.removeAll();
    for (Iterator itor = pendingItems.iterator(); itor.hasNext(); ) {
      com.cyvolia.kvm.engine.widget.RichTextView t = (com.cyvolia.kvm.engine.widget.RichTextView) itor.next();
      pendingView.add(t);
    }
    if (pendingView.getItemCount() > 0) {
      pendingView.setLayoutMode(1);
      pendingView.setScrollStep(100);
      // Fills the space between the list and the remove button, leaving a 5 px gap: with height
      // 250, a 150 px list and a 30 px button, the view is 65 px high.
      pendingView.setSize(width, height - listView.getHeight() - removeButton.getHeight() - 5);
      pendingView.setPosition(0, listView.getHeight());
      pendingView.setContentOffset(0, -TextMetrics.getDefault().getLineHeight());
    }
  }

  /**
   * 当选中头像时更新列表的头像选中状态。
   *
   * @param label 被点击的头像
   */
  final void updateSelection(AvatarLabel label) {
    // The clicked avatar keeps its own checked state and every other row's avatar is cleared, so
    // after an avatar click at most one avatar stays checked.
    for (Iterator itor = playerItems.iterator(); itor.hasNext(); ) {
      ApprenticeRow row = (ApprenticeRow) itor.next();
      if (row.avatar.equals(label)) {
        row.avatar.setSelected(label.isChecked());
      } else {
        row.avatar.setSelected(false);
      }
    }
  }

  /**
   * 处理收徒，拜师等操作的回复包。
   *
   * @param pkt 服务器返回的数据包
   */
  public final void onOperateReply(com.cyvolia.kvm.engine.net.Packet pkt) {
    // Result byte 1 is a failure followed by a message. Any other value counts as success: it
    // clears the relation screen's input and resets pageState.
    if (pkt.readByte() == 1) {
      MessageOverlay.show(pkt.readString());
    } else {
      MessageOverlay.show("操作成功,请耐心等待对方回应");
      GameScreen.relationScreen.setInput("");
      pageState.reset();
    }
    TipDialog.hideTip();
  }

  @Override
  protected final void paintSelf(Renderer g, int x, int y, int layer) {
    // The header image is centred 20 px right of the middle and drawn fully above the panel, 10 px
    // clear of its top edge.
    SpriteImage headFrame = com.cyvolia.kvm.engine.cache.ImageCache.getImage(4248);
    if (headFrame != null) {
      headFrame.drawFrame(g, x + (width - headFrame.getWidth()) / 2 + 20, y - headFrame.getHeight() - 10, 0);
    }
    // Level and title are drawn only for relationType 1, both on the panel's last text line: the
    // level centred, the title ending 100 px left of the right edge.
    if (relationType == 1) {
      KnightGameLogic.drawTextOutline(
          g,
          "师德 : " + level,
          x + (width - TextMetrics.getDefault().measureString("师德 : " + level)) / 2,
          height + y - TextMetrics.getDefault().getLineHeight(),
          0,
          0,
          16777215);
      // The fallback is written back into the field, so it stays until the next setMode.
      name = TextUtil.isEmpty(name) ? "无称号" : name;
      KnightGameLogic.drawTextOutline(
          g,
          "称号 : " + name,
          width - TextMetrics.getDefault().measureString("称号 : " + name) + x - 100,
          height + y - TextMetrics.getDefault().getLineHeight(),
          0,
          0,
          16777215);
    }
    // The highlight follows selectedItem only while its selected flag is set; clearSelection drops
    // the flag but keeps the reference. The highlight reaches 10 px past each side of the panel,
    // at the row's own y.
    if (selectedItem != null && selectedItem.selected) {
      SpriteImage selFrame = com.cyvolia.kvm.engine.cache.ImageCache.getImage(3617);
      if (selFrame != null) {
        selFrame.drawFrameBasic(g, x - 10, y + selectedItem.getTop(), width + 20, selFrame.getHeight());
      }
    }
  }

  /** 处理师徒列表的回复包。 */
  public final void onListReply(com.cyvolia.kvm.engine.net.Packet pkt) {
    byte type = 0;
    int lev = 0;

    // Reply layout: a result byte (0 is ok), then a type byte, then for type 1 an int level and a
    // title string, then a state byte. When state is 0, a row count byte follows, and each row has
    // a long id, name string, camp byte, rank short, score long and remaining byte; after the rows
    // come a pending count byte and one name string per pending player.
    if (pkt.readByte() == 0) {
      // Showing all children first lets the setMode and remove-button steps below override just
      // the button.
      this.setShown(true);
      type = pkt.readByte();
      relationType = type;
      if (type == 1) {
        lev = pkt.readInt();
        String title = pkt.readString();
        setMode(type, lev, title);
      } else {
        setMode(type, 0, "");
      }

      // pendingState and the local state get the same value. State 1 also writes a prompt into the
      // relation screen's input, chosen by relationType.
      byte state = pendingState = (byte) pkt.readByte();
      if (pendingState == 1) {
        removeButton.setShown(false);
        if (relationType == 1) GameScreen.relationScreen.setInput("请输入徒弟的名字:");
        else if (relationType == 2) GameScreen.relationScreen.setInput("请输入师傅的名字:");

      } else {
        // Without a pending state of 1, the button is shown for any type except -1.
        removeButton.setShown(relationType != -1);
      }

      // Only state 0 carries the lists. Any other state hides the panel and leaves playerItems and
      // pendingItems as they were.
      if (state == 0) {

        byte listCount = pkt.readByte();
        // The rows are rebuilt from scratch on each reply.
        playerItems.clear();
        for (int i = 0; i < listCount; i++) {
          long playerId = pkt.readLong();
          String pName = pkt.readString();
          byte camp = pkt.readByte();
          short rank = pkt.readShort();
          long score = pkt.readLong();
          byte remain = pkt.readByte();
          ApprenticeRow apprentice = new ApprenticeRow(this);
          apprentice.init(type, playerId, pName, camp, rank, score, remain);
          playerItems.add(apprentice);
        }
        listView.removeAll();
        for (Iterator itor = playerItems.iterator(); itor.hasNext(); ) {
          ApprenticeRow pt = (ApprenticeRow) itor.next();
          listView.add(pt);
        }
        if (listView.getItemCount() > 0) {
          listView.setLayoutMode(1);
          listView.setScrollStep(100);
          // The list shows at most three rows and scrolls the rest: five 50 px rows give a 150 px
          // view. Row 0's height is used for every row.
          int rowCount = listView.getItemCount() > 3 ? 3 : listView.getItemCount();
          listView.setSize(width, rowCount * listView.getItem(0).getHeight());
          listView.setPosition(0, 0);
        }

        // The pending names follow the rows in the same packet, so they can only be read after all
        // rows.
        byte pendingCount = pkt.readByte();
        pendingItems.clear();
        for (int i = 0; i < pendingCount; i++) {
          String pName = pkt.readString();
          com.cyvolia.kvm.engine.widget.RichTextView ppo = new com.cyvolia.kvm.engine.widget.RichTextView();
          ppo.setText(pName, width - 20);
          pendingItems.add(ppo);
        }

        refreshPending();
      } else {

        // A nonzero state hides the panel after the button and prompt have already been set.
        this.setShown(false);
      }
    } else {

      // A failed reply reads nothing more and hides the panel.
      this.setShown(false);
    }

    TipDialog.hideTip();
  }

  @Override
  public final void setShown(boolean shown) {
    // Only the children's shown flags change here; the superclass method is not called.
    for (Iterator itor = children.iterator(); itor.hasNext(); ) {
      ((com.cyvolia.kvm.engine.widget.Widget) itor.next()).setShown(shown);
    }
  }

  public final void onApplyReply(com.cyvolia.kvm.engine.net.Packet pkt) {

    byte result = pkt.readByte();
    if (result == 0) {

      // Result 0 layout: a long, a name string, an int value and a title string. The value and
      // title refresh the drawn level and title through setMode, using the selected row's type.
      long playerId = pkt.readLong();
      String pName = pkt.readString();
      int value = pkt.readInt();
      String title = pkt.readString();
      if (selectedItem != null) {
        selectedItem.cooldown.startMillis(playerId);
        setMode(selectedItem.type, value, title);
      }
      com.cyvolia.kvm.engine.widget.RichTextView ppo = new com.cyvolia.kvm.engine.widget.RichTextView();
      ppo.setText(pName, width - 20);
      // The other player's name joins the pending list at once, without a new list request.
      pendingItems.add(ppo);
      // Only a selected row has its remaining count updated.
      if (selectedItem != null) {
        selectedItem.remaining--;
        selectedItem.updateButton();
      }
      refreshPending();
    } else if (result == 3) {

      // Result 3 carries a long that restarts the selected row's timer; the message shows the
      // timer's remaining text.
      long coolDown = pkt.readLong();
      if (selectedItem != null) {
        selectedItem.cooldown.startMillis(coolDown);
        MessageOverlay.show("还差:" + selectedItem.cooldown.toString());
      }
    } else {

      // Any other result is followed by a message string.
      MessageOverlay.show(pkt.readString());
    }

    TipDialog.hideTip();
  }

  /** 清除选中项。 */
  public final void clearSelection() {

    // Only the flag is cleared; selectedItem still points at the row, so later apply replies still
    // update it.
    if (selectedItem != null) {
      selectedItem.selected = false;
    }
  }

  public final void onRecommendList(com.cyvolia.kvm.engine.net.Packet pkt) {
    if (pkt.readByte() == 0) {

      // Layout after result byte 0: a count byte, then for each entry a long id, name string,
      // short rank and byte level.
      byte listCount = pkt.readByte();
      recommendList.clear();
      for (int i = 0; i < listCount; i++) {
        long playerId = pkt.readLong();
        String pName = pkt.readString();
        short rank = pkt.readShort();
        byte level = pkt.readByte();
        Record sa = new Record();
        sa.id = playerId;
        sa.name = pName;
        sa.rank = (byte) rank;
        sa.level = level;
        recommendList.add(sa);
      }
      // The records go to the relation screen's RecommendController, which copies them into its
      // own list and repopulates its panel.
      RecommendController rc = GameScreen.relationScreen.dialog;
      rc.updateList("推荐人列表", recommendList);

    } else {

      MessageOverlay.show(pkt.readString());
    }

    TipDialog.hideTip();
  }

  // Other spellings the relation screen calls
  /** 7111: the mentor list; the reply goes to onListReply. */
  static void requestList() {
    refreshRecommend();
  }

  /** 7110: ask the named player to become master or apprentice. */
  static void requestAdd(String playerName) {
    createRelation(playerName);
  }

  /**
   * Instance form of requestAdd; it uses none of the panel's state.
   */
  final void send(String playerName) {
    createRelation(playerName);
  }

  public final long getSelectedId() {
    return selectedId();
  }

  /**
   * Returns the id of the first row, in list order, whose avatar is checked, or -1 when none is
   * checked.
   */
  public final long selectedId() {
    for (Iterator i = playerItems.iterator(); i.hasNext(); ) {
      ApprenticeRow pt = (ApprenticeRow) i.next();
      if (pt.avatar.isChecked()) {
        return pt.playerId;
      }
    }
    return -1;
  }
}
