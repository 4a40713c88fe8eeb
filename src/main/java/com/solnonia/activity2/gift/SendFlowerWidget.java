/*
 * A clickable button that draws a flower sprite followed by an outlined "送鲜花(n)" caption showing
 * the stored flower count. A click goes through SendFlowerListener, which records the parent
 * GiftDialog in gift and opens the exchange confirmation. From then on, onGiftUpdate changes the
 * count only for updates about that dialog's target. spriteId must be set before painting, because
 * the sprite is looked up on every paint.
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
 * <pre>
 *【排行榜～礼物～送鲜花】
 * </pre>
 */
public final class SendFlowerWidget extends PartButton implements ItemCallback {
  /** 鲜花数量 */
  private int        count    = 0;
  /**
   * Sprite id read on every paint; it stays -1 until GiftDialog sets it.
   */
  int                spriteId = -1;
  /**
   * Set only when the button is clicked, so while it is null every update is ignored.
   */
  GiftDialog         gift     = null;
  /**
   * Registered as a child listener in the constructor, so a hit on this button reaches
   * SendFlowerListener.
   */
  private final EmptyEventListener listener = new SendFlowerListener(this);

  /**
   * <pre>
   * 【排行榜～礼物～送鲜花】 事件
   * </pre>
   */
  public SendFlowerWidget() {
    addEventListener(listener);
  }

  /**
   * <pre>
   * 【排行榜～礼物～送鲜花】更新
   * </pre>
   */
  @Override
  public final void onGiftUpdate(long targetId,
                                 int count,
                                 int eggs,
                                 int integral) {
    // Here the second argument is the flower count. An update whose target differs from the bound
    // dialog's target leaves the count unchanged.
    if (gift != null && gift.getTargetId() == targetId) {
      this.count = count;
    }
  }

  /**
   * <pre>
   * 【排行榜～礼物～送鲜花】绘画
   * </pre>
   */
  @Override
  public final void paintSelf(final Renderer g,
                              int xOffset,
                              int yOffset,
                              int yIndex) {
    ResourceManager resourceManager = ResourceManager.getInstance();
    SpriteImage flowerImg = resourceManager.peekSprite(spriteId);
    if (flowerImg == null) {
      return;
    }
    flowerImg.drawFrame(g, xOffset, yOffset, 0);

    // Text x is sprite width plus 5. Text y centres one text line on the sprite: for a 36-pixel
    // sprite and 20-pixel lines it is yOffset + 8.
    KnightGameLogic.drawTextOutline(g, "送鲜花(" + count + ")",
                                    xOffset + flowerImg.getImageWidth() + 5, yOffset
                                                                             + (flowerImg.getImageHeight() - g.getPalette()
                                                                                                              .getLineHeight())
                                                                             / 2, 4,
                                    0, 0xf4c56b);
  }

  /**
   * <pre>
   * 设置【数量】
   * </pre>
   * 
   * @param count 数量
   */
  public final void setCount(int count) {
    this.count = count;
  }

}
