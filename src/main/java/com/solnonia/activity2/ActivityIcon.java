/*
 * Icon box for a list row that paints nothing while its sprite id is zero or below.
 */
package com.solnonia.activity2;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class ActivityIcon extends SimpleWidget {

   int iconId;
   final ActivityList owner;


   ActivityIcon(ActivityList list) {
      this.owner = list;
   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
      // A frame sprite is stretched 5 pixels past each edge, so a 75-wide icon gets an 85-wide
      // frame starting at x - 5. The icon sprite is drawn on top.
      if(this.iconId > 0) {
         SpriteImage sprite = ImageCache.getSprite(2104);
         byte off = 5;
         if(sprite != null) {
            sprite.drawFrameBasic(renderer, x - off, y - off, this.width + (off << 1), this.height + (off << 1));
         }

         sprite = ImageCache.getSprite(this.iconId);
         sprite.drawFrame(renderer, x, y, 0);
      }

   }
}
