/*
 * Draws a 75x75 grid cell: a background frame, an icon centered on that background and, when
 * present, a caption near its bottom. ChallengeScreen reads iconId, targetId, caption and subject
 * to decide what a tap does.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class SlotItem extends com.cyvolia.kvm.engine.widget.Widget {
   final ChallengePanel game;
   /**
    * Defaults to 4803, so a new slot shows an icon until iconId is set to -1.
    */
   int iconId = 4803;
   String caption;
   String subject;
   int targetId = 0;

   public SlotItem(ChallengePanel panel) {
      this.game = panel;
      this.setSize(75, 75);
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int layer) {
      SpriteImage background = com.cyvolia.kvm.engine.cache.ImageCache.get(2104);
      background.drawFrame(g, x, y, 0);
      // With iconId -1 only the background is drawn.
      if(this.iconId != -1) {
         SpriteImage icon = com.cyvolia.kvm.engine.cache.ImageCache.get(this.iconId);
         // Centers the icon on the background; a 75-wide background and 50-wide icon give an
         // offset of 12.
         icon.drawFrame(g, x + (background.getImageWidth() - icon.getImageWidth()) / 2, y + (background.getImageHeight() - icon.getImageHeight()) / 2, 0);
         if(this.caption != null) {
            g.setColor(16777215);
            g.drawText(this.caption, x + background.getImageWidth() / 2, y + background.getImageHeight() - 10, 3);
         }
      }

   }

   @Override
   protected final void onUpdate(int delta) {
   }
}
