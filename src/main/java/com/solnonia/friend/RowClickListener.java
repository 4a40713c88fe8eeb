/*
 * Handles clicks on an ApprenticeRow and its children. The same listener is set on the row, its
 * action button and its avatar, and the source widget decides the branch. Every branch first
 * points the panel's selectedItem at this row.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import com.solnonia.MessageOverlay;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/** 师徒系统，对徒弟列表的item的点击监听类。 */
final class RowClickListener extends com.cyvolia.kvm.engine.listener.EmptyEventListener {

  final ApprenticeRow row;

  RowClickListener(ApprenticeRow ppo) {
    row = ppo;
  }

  /**
   * 处理徒弟列表的每个item各区域的点击事件
   *
   * @param src 选中的控件
   * @param key 点击的类型
   */
  @Override
  public final void onHit(Widget src, TouchEvent key) {
    if (src == row.actionButton) {

      row.owner.selectedItem = (ApprenticeRow) src.getParent();

      // The used-up daily count is checked before the cooldown, so its message wins when both
      // apply.
      if (row.remaining <= 0) {
        MessageOverlay.show("您今日可操作次数已用完,请明天再来!");
      } else if (row.cooldown.isFinished()) {
        ApprenticePanel.operateRelation(row.playerId);
      } else {

        MessageOverlay.show("耐心等待过冷却时间过后操作！");
      }
    } else if (src == row) {

      row.owner.selectedItem = (ApprenticeRow) src;
      // The flag makes the panel draw the row highlight; the popup then opens for this player.
      row.selected = true;
      GameScreen.relationScreen.notice.showFor(row.playerId, row.playerName);
    } else if (src == row.avatar) {

      row.owner.selectedItem = (ApprenticeRow) src.getParent();
      // Toggles this avatar, then unchecks all the others through the panel.
      row.avatar.setSelected(!row.avatar.isChecked());
      row.owner.updateSelection(row.avatar);
    }
  }
}
