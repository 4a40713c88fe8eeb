/*
 * Runs the entry picked in the stranger popup for the entity that RelationMenu.showFor stored,
 * matching the entry's text against STRANGER_MENU, and hides the menu afterwards whatever was
 * picked.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/** 陌生玩家菜单类型的监听类。 */
final class StrangerMenuListener extends com.cyvolia.kvm.engine.listener.EmptyEventListener {

  final RelationMenu owner;

  StrangerMenuListener(RelationMenu menu) {
    owner = menu;
  }

  /**
   * 处理菜单项的点击事件。
   */
  @Override
  public final void onHit(Widget src, TouchEvent key) {
    TextLabel2 sel = (TextLabel2) src;
    sel.setSelected(false);
    String text = sel.getText();
    if (text.equals(RelationMenu.STRANGER_MENU[0])) {
      // Operation type 1 is sent by name to add a friend; the friend menu sends type 2 for the
      // blacklist.
      RelationPacketHandler.INSTANCE.sendByName((byte) 1, owner.selectedEntity.name);
    } else if (text.equals(RelationMenu.STRANGER_MENU[1])) {
      GameScreen.generalScreen.sendEnterGame(owner.selectedEntity.id);
    } else if (text.equals(RelationMenu.STRANGER_MENU[2])) {
      // Private chat goes through the chat screen with both the id and the name.
      GameScreen.chatScreen.sendTeacherRequest(owner.selectedEntity.id, owner.selectedEntity.name);
    } else if (text.equals(RelationMenu.STRANGER_MENU[3])) {
      MailDispatcher.getInstance().setOpen(true);
      MailDispatcher.getInstance().openMail(owner.selectedEntity.name);
    } else if (text.equals(RelationMenu.STRANGER_MENU[4])) {
      // 送花 passes true and 扔鸡蛋 passes false to the same exchange call.
      ExchangeConfirm.INSTANCE.send(owner.selectedEntity.id, true);
    } else if (text.equals(RelationMenu.STRANGER_MENU[5])) {
      ExchangeConfirm.INSTANCE.send(owner.selectedEntity.id, false);
    }
    owner.menu.setShown(false);
  }
}
