/*
 * Click handler on the gift row's name label. It passes the row's targetId and playerName to the
 * game core's gift sender.
 */
package com.solnonia.activity2.gift;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 点击玩家名称的动作
 */
final class GiftDialogListener extends EmptyEventListener {
  final GiftDialog widget;

  GiftDialogListener(GiftDialog w) {
    widget = w;
  }

  /**
   * <pre>
   * 发送礼物
   * </pre>
   */
  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    // Reads the row's fields at click time, so it uses whatever show and setTargetId last stored.
    GameScreen.instance.giftSender.sendGift(this.widget.targetId,
        this.widget.playerName);
  }
}
