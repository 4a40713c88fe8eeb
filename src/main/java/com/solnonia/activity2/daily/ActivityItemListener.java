/*
 * Click handler for an activity reward item. It records the item as the panel's selection. A
 * claimable item gets a claim request to the server; any other item gets a dialog describing its
 * rewards.
 */
package com.solnonia.activity2.daily;

import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**　活力值礼包的点击事件　*/
final class ActivityItemListener extends EmptyEventListener {
  final ActivityItem item;

  ActivityItemListener(ActivityItem item) {
    this.item = item;
  }

  /**
   * 发送领取礼包请求，或显示礼包内容
   */
  @Override
  public final void onHit(Widget w, TouchEvent event) {
    // Stores the selection first, because handleResponse later updates that selection.
    ActivityItem item = GameScreen.questScreen.taskPanel.summaryPanel.selectedItem = (ActivityItem) w;
    // Only kind 1 sends request 7824 with the item id and shows the wait tip. Every other kind
    // just opens the info box.
    if (item.kind == 1) {
      short id = item.id;
      Message2 buf = PacketSender.newPacket(7824);
      buf.writeShort(id);
      ServerManager.sendToGame(buf);
      TipDialog.show();
    } else {
      // The title starts with the tier's threshold. Kind 2 reads as still to earn and others as
      // already earned, e.g. threshold 50 with kind 2 gives "50活跃值可获得 :".
      String title = item.threshold + "";
      title = item.kind == 2 ? title + "活跃值可获得 :" : title + "活跃值获得 :";
      this.item.messageBox.showInfo(title, this.item.buildDescription(true));
    }
  }
}
