/*
 * Click handler for ThrowEggWidget. It binds the widget to the gift dialog it sits in and asks
 * ExchangeConfirm to confirm an egg throw at that dialog's target.
 */
package com.solnonia.activity2.gift;

import com.solnonia.ui.ExchangeConfirm;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/** 扔鸡蛋点击事件 */
final class ThrowEggListener extends EmptyEventListener {
  /** 扔鸡蛋组件 */
  final ThrowEggWidget widget;

  /**
   * @param w 扔鸡蛋组件
   */
  ThrowEggListener(ThrowEggWidget w) {
    widget = w;
  }

  /**
   * <pre>
   * 鸡蛋动作　- 弹出确认框
   * </pre>
   */
  @Override
  public final void onHit(Widget widget, TouchEvent event) {
    // The hit widget's parent is cast to GiftDialog, so the widget must be a direct child of one.
    // This sends false where the flower listener sends true.
    this.widget.gift = (GiftDialog) widget.getParent();
    ExchangeConfirm.INSTANCE.send(this.widget.gift.getTargetId(), false,
                                  this.widget);
  }
}
