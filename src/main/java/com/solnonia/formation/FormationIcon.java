/*
 * A marker drawn inside the selected camp button: it stretches image 3617 over its bounds, and
 * draws nothing until the image is available.
 */
package com.solnonia.formation;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/**
 * Holds its FormationDialog, which receives the hit when this icon is tapped.
 */
final class FormationIcon extends SimpleWidget {
   final FormationDialog owner;

   FormationIcon(FormationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void paintSelf(Renderer g, int x0, int y0, int alphaValue) {
      SpriteImage campImg = ImageCache.getImage(3617);
      if (campImg != null) {
         campImg.drawFrameBasic(g, x0, y0, this.width, this.height);
      }

   }
}
