/*
 * Draws the sprite that ResourceManager holds for imageId, scaled to the widget's width and
 * height. If the sprite is not loaded, it draws an outlined 100 by 100 box with an error message.
 * An alpha of -127 means plain drawing.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public class ImageItem extends SimpleWidget
{
  protected int imageId;
  protected int alpha;

  public ImageItem()
  {
    this.imageId = 0;
    this.alpha = -127;
    this.type = 5;
  }

  public final void release() {
  }

  public final void onUpdate(int delta) {
  }

  public final void paintSelf(Renderer renderer, int x, int y, int flags) {
    SpriteImage localSpriteImage = ResourceManager.getInstance().peekSprite(this.imageId);
    if (localSpriteImage == null) {
      String str = "错误：找不到图片：" + this.imageId;
      renderer.setColor(65280);
      renderer.strokeRect((float)x, (float)y, 100, 100);
      renderer.drawText(str, x, y, 0);
      return;
    }

    // At -127 the plain frame draw is used; any other value is passed to drawFrameCell.
    if (this.alpha == -127) {
      localSpriteImage.drawFrameBasic(renderer, x, y, this.width, this.height);
    } else
      localSpriteImage.drawFrameCell(renderer, x, y, this.width, this.height, this.alpha);
  }

  public final void resetAlpha()
  {
    this.alpha = -127;
  }

  public final void useDefaultImage() {
    // Switches to a fixed image id, but takes its size only if peekSprite already has that sprite;
    // otherwise the old size stays.
    SpriteImage localSpriteImage = ResourceManager.getInstance().peekSprite(4661);
    this.imageId = 4661;
    if (localSpriteImage != null) {
      this.width = localSpriteImage.getWidth();
      this.height = localSpriteImage.getHeight();
    }
  }

  public final void readState(DataReader paramDataReader) {
    // Reads five shorts in order (x, y, width, height, image id) and resets alpha so drawing is
    // plain.
    super.posX = paramDataReader.readShort();
    super.posY = paramDataReader.readShort();
    this.width = paramDataReader.readShort();
    this.height = paramDataReader.readShort();
    this.imageId = paramDataReader.readShort();
    this.alpha = -127;
  }
}
