/*
 * Draws an avatar frame and, while the label is checked, a second image centred on it;
 * RowClickListener toggles the checked state.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.solnonia.widget.TextLabel2;

/** 徒弟列表，头像的选中状态 */
final class AvatarLabel extends TextLabel2 {

  final ApprenticePanel owner;

  AvatarLabel(ApprenticePanel panel) {
    owner = panel;
  }

  @Override
  public final void paintSelf(Renderer g, int x, int y, int layer) {
    SpriteImage avatar = com.cyvolia.kvm.engine.cache.ImageCache.getImage(frameId);
    if (avatar != null) {
      avatar.drawFrame(g, x, y, 0);
    }
    // The overlay is centred on the avatar: a 60 px avatar and a 20 px mark give an offset of 20.
    // The overlay also needs the avatar image, because the avatar's size sets the offset.
    if (isChecked()) {
      SpriteImage check = com.cyvolia.kvm.engine.cache.ImageCache.getImage(altFrameId);
      if (check != null && avatar != null) {
        check.drawFrame(
            g,
            x + (avatar.getWidth() - check.getWidth()) / 2,
            y + (avatar.getHeight() - check.getHeight()) / 2,
            0);
      }
    }
  }
}
