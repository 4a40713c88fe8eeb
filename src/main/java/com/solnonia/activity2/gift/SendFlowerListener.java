/*
 * Click handler for SendFlowerWidget. It ties the widget to the gift dialog that contains it and
 * asks ExchangeConfirm to confirm sending flowers to that dialog's target.
 */
package com.solnonia.activity2.gift;

import com.solnonia.ui.ExchangeConfirm;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 送鲜花点击事件
 */
final class SendFlowerListener extends EmptyEventListener {
  /**【礼物 - 送鲜花】 */
  final SendFlowerWidget widget;

  SendFlowerListener(SendFlowerWidget w) {
    widget = w;
  }

  /**
   * <pre>
   * 动作 - 送鲜花　确认框
   * </pre>
   */
  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    // The parent must be a GiftDialog or the cast fails. This passes true where the egg listener
    // passes false.
    this.widget.gift = (GiftDialog) widget.getParent();
    ExchangeConfirm.INSTANCE.send(this.widget.gift.getTargetId(), true,
                                  this.widget);
  }
}
