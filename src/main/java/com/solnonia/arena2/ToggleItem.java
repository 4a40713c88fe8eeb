/*
 * Draws a 180x30 selectable row: a check icon, frame 1 when selected and frame 0 otherwise,
 * followed by its text label 30 pixels to the right.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class ToggleItem extends com.cyvolia.kvm.engine.widget.PartButton {
   final ChallengePanel game;
   int mode = 0;
   com.cyvolia.kvm.engine.widget.TextLabel text = new com.cyvolia.kvm.engine.widget.TextLabel();

   public ToggleItem(ChallengePanel panel) {
      this.game = panel;
      this.setMode((byte)2);
      this.setSize(180, 30);
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int layer) {
      // Shifts everything 10 pixels inside the row; the label is drawn at this shifted x plus 30.
      x += 10;
      SpriteImage icon = com.cyvolia.kvm.engine.cache.ImageCache.get(2430);
      // Centering uses half the icon image height; with row height 30 and image height 40, y moves
      // down (30 - 20) / 2 = 5.
      y += (this.height - icon.getImageHeight() / 2) / 2;
      if(this.isSelected()) {
         icon.drawFrameFlipped(g, x, y, 1, 0);
      } else {
         icon.drawFrameFlipped(g, x, y, 0, 0);
      }

      this.text.draw(g, x + 30, y, 0);
   }
}
