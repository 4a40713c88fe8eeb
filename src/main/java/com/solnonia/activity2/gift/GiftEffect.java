/*
 * An image view that paints its frame3 value through the sprite's drawNumber. Nothing is drawn
 * when frame3 is negative or the sprite is not loaded.
 */
package com.solnonia.activity2.gift;

import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * <pre>
 * 礼物特效 [礼物～特效]
 * </pre>
 */
public final class GiftEffect extends ImageView {
  /** 帧 */
  private int frame3  = 0;
  /**
   * Fixed sprite id, independent of the image set through setImage.
   */
  private int spriteId = 2121;

  /**
   * 【礼物特效】组件绘画
   */
  @Override
  public final void paintSelf(Renderer g, int x, int y, int yIndex) {
    // Negative values hide the effect. Zero still paints.
    if (frame3 >= 0) {
      ResourceManager resourceManager = ResourceManager.getInstance();
      SpriteImage sprite = resourceManager.peekSprite(spriteId);
      if (sprite != null) {
        // peekSprite can return null before the sprite is loaded, so painting is skipped then
        // rather than failing.
        sprite.drawNumber(g, x, y, frame3);
      }
    }
  }

  /**
   * 设置帧
   * 
   * @param frame3 帧
   */
  public final void setFrame3(int frame3) {
    this.frame3 = frame3;
  }
}
