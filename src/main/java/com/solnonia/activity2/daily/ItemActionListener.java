/*
 * Click handler for a daily guide row's action button. It makes the button's parent row the
 * panel's selection, then runs the row's allocateId.
 */
package com.solnonia.activity2.daily;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**　每日攻略操作按钮的点击事件　*/
final class ItemActionListener extends EmptyEventListener {
  /**　【每日攻略】 */
  final DailyGuideItem item;

  /**
   * @param w 【每日攻略】项
   */
  ItemActionListener(DailyGuideItem w) {
    item = w;
  }

  /**
   * <pre>
   * 操作按钮点击
   * </pre>
   */
  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    final DailyGuidePanel panel = GameScreen.questScreen.taskPanel.taskPanel;
    // The selection is the button's parent. allocateId runs on the row this listener was built
    // for.
    panel.selectedItem = (DailyGuideItem) widget.getParent();
    item.allocateId();
  }
}
