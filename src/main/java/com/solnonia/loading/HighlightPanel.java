/*
 * Rich text view that paints a translucent black box padded 10 px around its area and outlines it.
 * It then restores alpha 255 so that later drawing is opaque.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;

final class HighlightPanel extends RichTextView {
   final CreateRoleScreen owner;

   HighlightPanel(CreateRoleScreen screen) {
      super();
      this.owner = screen;
   }

   @Override
   public final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
      graphics2D.setAlpha(150);
      graphics2D.setColor(0);
      // The box is 20 px larger than the view each way. A 530x40 view gets a 550x60 box starting
      // 10 px up and to the left.
      graphics2D.fillRect((float)(x - 10), (float)(y - 10), this.width + 20, this.height + 20);
      graphics2D.setColor(36576);
      graphics2D.drawRect((float)(x - 10), (float)(y - 10), this.width + 20, this.height + 20);
      graphics2D.setAlpha(255);
   }
}
