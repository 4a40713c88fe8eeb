/*
 * Runs the action for an entry of the friend or apprentice popup menu, acting on the player shown
 * in the relation panel's current detail view. Entries are matched by their displayed text, so
 * APPRENTICE_MENU's 送花 and 发送邮件 reach the same branches as the PLAYER_MENU entries with the same
 * text. After any entry, if a detail view is present, the menu is hidden and the detail view
 * deactivated.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.session.Dialog;
import com.solnonia.network.GameScreen;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/** 好友详细信息面板弹出菜单的按钮事件处理类。 */
final class PlayerMenuListener extends com.cyvolia.kvm.engine.listener.EmptyEventListener {

  final RelationMenu owner;

  PlayerMenuListener(RelationMenu menu) {
    owner = menu;
  }

  /**
   * 处理菜单点击动作。
   *
   * @param src 点击的控件
   * @param key 事件类型
   */
  @Override
  public final void onHit(Widget src, TouchEvent key) {
    TextLabel2 sel = (TextLabel2) src;
    sel.setSelected(false);
    FriendDetailPanel detail = GameScreen.relationScreen.relationPanel.currentPlayer;
    // With no current detail view, nothing runs and the menu stays open.
    if (detail != null) {
      if (sel.getText().equals(RelationMenu.APPRENTICE_MENU[2])) {
        // The flag is false here for 扔鸡蛋 and true for 送花 below.
        ExchangeConfirm.INSTANCE.send(detail.getPlayer().id, false);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[0])) {
        ExchangeConfirm.INSTANCE.send(detail.getPlayer().id, true);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[5])) {
        // Deletion waits for MenuConfirmCallback, so the request is sent only if the player
        // confirms.
        Dialog d = new Dialog();
        d.showConfirmCancel("真的要删除" + detail.getPlayer().name + "吗?", new MenuConfirmCallback(this, detail));
        d.showCentered();
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[6])) {
        // Operation type 2 is sent by name for 加入黑名单.
        RelationPacketHandler.INSTANCE.sendByName((byte) 2, detail.getPlayer().name);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[1])) {
        GameScreen.generalScreen.sendEnterGame(detail.getPlayer().id);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[3])) {
        MailDispatcher.getInstance().setOpen(true);
        MailDispatcher.getInstance().openMail(detail.getPlayer().name);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[2])) {
        GameScreen.chatScreen.sendTeacherRequest(detail.getPlayer().id, detail.getPlayer().name);
      } else if (sel.getText().equals(RelationMenu.PLAYER_MENU[4])) {
        ApprenticePanel.createRelation(detail.getPlayer().name);
      }
      // This runs right after the dialog is opened, not after it is answered.
      owner.menu.setShown(false);
      detail.setActive(false);
    }
  }
}
