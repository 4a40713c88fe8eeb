/*
 * Opens the shared popup MenuScreen for a player and routes its entries. Friends and apprentices
 * go to playerListener; strangers go to strangerListener. showFor stores the chosen entity in
 * selectedEntity, which StrangerMenuListener reads when an entry is picked, while showPlayerMenu
 * works from the relation panel's current detail view. onBack, registered on the menu, undoes the
 * detail and apprentice selections.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import com.solnonia.MenuScreen;
import com.solnonia.BackListener;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextUtil;
import com.solnonia.config.Entity;
import com.solnonia.config.Record;

/** 好友及师徒相关弹出菜单的处理类。 */
public final class RelationMenu implements BackListener {

  /** 选中的实体。 */
  Entity selectedEntity;

  MenuScreen menu = new MenuScreen();

  /** 删除好友时发送的操作类型。 */
  public byte pendingAction = -1;

  /**
   * The listeners match entries by text, so the indexes and strings here must stay in step with
   * PlayerMenuListener and StrangerMenuListener.
   */
  final static String[] PLAYER_MENU = {
    "送花", "查看信息", "私密聊天", "发送邮件", "建立师徒", "删除好友", "加入黑名单"
  };

  final static String[] APPRENTICE_MENU = {
    "送花", "发送邮件", "扔鸡蛋"
  };

  final static String[] STRANGER_MENU = {
    "加为好友", "查看信息", "私密聊天", "发送邮件", "送花", "扔鸡蛋"
  };

  public final com.cyvolia.kvm.engine.listener.EmptyEventListener playerListener = new PlayerMenuListener(this);

  private final com.cyvolia.kvm.engine.listener.EmptyEventListener strangerListener = new StrangerMenuListener(this);

  public RelationMenu() {
    menu.setListener(this);
  }

  @Override
  public final void onBack() {
    // Deactivates the detail view and, only while the relation screen is visible, clears the
    // apprentice row highlight.
    if (GameScreen.relationScreen.relationPanel.currentPlayer != null) {
      GameScreen.relationScreen.relationPanel.currentPlayer.setActive(false);
    }
    if (GameScreen.relationScreen.isVisible()) {
      GameScreen.relationScreen.apprenticePanel.clearSelection();
    }
  }

  /**
   * 显示针对单个玩家的菜单。
   *
   * @param playerId 玩家的id
   * @param playerName 玩家名。不为空
   */
  public final void showFor(long playerId, String playerName) {
    // An empty name is refused with NullPointerException before any state changes; otherwise a new
    // Record holding the id and name becomes the selected entity.
    if (TextUtil.isEmpty(playerName)) throw new NullPointerException();
    selectedEntity = new Record();
    selectedEntity.id = playerId;
    selectedEntity.name = playerName;
    menu.showMenu(selectedEntity.name, STRANGER_MENU, strangerListener);
  }

  /**
   * Shows a popup menu for the given entity (for strangers).
   *
   * @param entity selected entity
   */
  public final void showFor(Entity entity) {
    if (entity == null) throw new NullPointerException();
    selectedEntity = entity;
    menu.showMenu(entity.name, STRANGER_MENU, strangerListener);
  }

  /** A tapped name in another list (legion applicants): the same menu as for a stranger. */
  public final void approve(Record record) {
    showFor(record);
  }

  /** 按详情面板中玩家所在列表的类型显示对应菜单。 */
  public final void showPlayerMenu() {
    FriendDetailPanel detail = GameScreen.relationScreen.relationPanel.currentPlayer;
    if (detail != null) {
      byte list = detail.getPlayer().kind2;
      String name = detail.getPlayer().name;
      // kind2 1 shows the friend menu and 2 the apprentice menu; any other value shows nothing.
      switch (list) {
        case 1:
          menu.showMenu(name, PLAYER_MENU, playerListener);
          break;
        case 2:
          menu.showMenu(name, APPRENTICE_MENU, playerListener);
          break;
      }
    }
  }
}
