/*
 * A text button that carries one GiftInfo, set and read back unchanged.
 */
package com.solnonia.activity2.gift;

import com.solnonia.widget.TextButton;

/**
 * <pre>
 *【礼物】插槽
 * </pre>
 */
public final class GiftSlot extends TextButton {
  /** [礼物] 信息 */
  private GiftInfo info = null;

  /**
   * 【礼物】插槽
   */
  public GiftSlot() {
    // Starts in state 2 instead of the inherited default.
    setMode((byte) 2);
  }

  /**
   * 设置信息
   * 
   * @param info 信息
   */
  public final void setInfo(GiftInfo info) {
    this.info = info;
  }

  /**
   * 【礼物】信息
   */
  public final GiftInfo getInfo() {
    return info;
  }
}
