/*
 * Click handler for a whole daily guide row. It stores the row as the panel's selection and runs
 * its allocateId.
 */
package com.solnonia.activity2.daily;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**　每日攻略项的点击事件 */
final class ItemClickListener extends EmptyEventListener {
  final DailyGuideItem item;

  ItemClickListener(DailyGuideItem item) {
    this.item = item;
  }

  /**
   *　选中该项并执行
   */
  @Override
  public final void onHit(Widget w, TouchEvent event) {
    final DailyGuidePanel panel = GameScreen.questScreen.taskPanel.taskPanel;
    // The hit widget is the row itself, so the selection and item are the same object.
    panel.selectedItem = (DailyGuideItem) w;
    item.allocateId();
  }
}
