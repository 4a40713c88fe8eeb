/*
 * A clickable button that draws an egg sprite followed by an outlined "扔鸡蛋(n)" caption, where n is
 * the stored egg count. A click goes through ThrowEggListener, which stores the parent GiftDialog
 * in gift and opens the exchange confirmation. After that, onGiftUpdate changes the count only for
 * updates that concern that dialog's target. The owner must set spriteId before the first paint,
 * because painting looks the sprite up directly on every frame.
 */
package com.solnonia.activity2.gift;

import com.solnonia.KnightGameLogic;
import com.solnonia.ui.ItemCallback;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 *【排行榜～礼物～扔鸡蛋】
 */
public final class ThrowEggWidget extends PartButton implements ItemCallback {
  /** 鸡蛋数 */
  private int        count    = 0;
  /**
   * Sprite id used by paintSelf; -1 until GiftDialog assigns one.
   */
  int                spriteId = -1;
  /**
   * Assigned only by the click listener, so it stays null until the first click and every update
   * before then is ignored.
   */
  GiftDialog         gift     = null;
  /** 扔鸡蛋点击事件 */
  private final EmptyEventListener listener = new ThrowEggListener(this);

  public ThrowEggWidget() {
    addEventListener(listener);
  }

  /**
   * <pre>
   * 更新显示的鸡蛋数
   * </pre>
   */
  @Override
  public final void onGiftUpdate(long targetId,
                                 int flowers,
                                 int count,
                                 int integral) {
    // Here the third argument is the egg count. An update for another target is dropped, e.g. a
    // dialog targeting 7 ignores an update for 8.
    if (gift != null && gift.getTargetId() == targetId) {
      this.count = count;
    }
  }

  /**
   * <pre>
   * 绘画组件 - 扔鸡蛋
   * </pre>
   */
  @Override
  public final void paintSelf(final Renderer g,
                              int xOffset,
                              int yOffset,
                              int yIndex) {
    ResourceManager resourceManager = ResourceManager.getInstance();
    SpriteImage eggImg = resourceManager.peekSprite(spriteId);
    if (eggImg == null) {
      return;
    }
    eggImg.drawFrame(g, xOffset, yOffset, 0);
    // The caption starts 5 pixels right of the sprite and is centred vertically: a 40-pixel sprite
    // with 20-pixel lines puts it 10 pixels below yOffset.
    KnightGameLogic.drawTextOutline(g, "扔鸡蛋(" + count + ")",
                                    xOffset + eggImg.getImageWidth() + 5, yOffset
                                                                          + (eggImg.getImageHeight() - g.getPalette()
                                                                                                        .getLineHeight())
                                                                          / 2, 4,
                                    0, 0xf4c56b);
  }

  /**
   * <pre>
   * 设置鸡蛋数量
   * </pre>
   * 
   * @param count 鸡蛋数量
   */
  public final void setCount(int count) {
    this.count = count;
  }

}
