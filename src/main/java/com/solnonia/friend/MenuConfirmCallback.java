/*
 * Handles the delete-friend confirmation: selection 0 stores operation type 1 on the owning
 * RelationMenu and sends it with the detail panel's player id; other selections do nothing.
 */
package com.solnonia.friend;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

/** 确认删除对话框回调。 */
final class MenuConfirmCallback implements DialogCallback {

  final PlayerMenuListener owner;
  final FriendDetailPanel detail;

  MenuConfirmCallback(PlayerMenuListener listener, FriendDetailPanel panel) {
    owner = listener;
    detail = panel;
  }

  @Override
  public final boolean onResult(Dialog dialog, int selected) {
    if (selected == 0) {
      owner.owner.pendingAction = (byte) 1;
      // The type is read back from the menu field, so the value stored on the line above is what
      // gets sent.
      RelationPacketHandler.sendById(owner.owner.pendingAction, detail.getPlayer().id);
    }
    return true;
  }
}
