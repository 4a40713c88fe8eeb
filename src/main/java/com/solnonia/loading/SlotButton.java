/*
 * 108x108 button whose state is both a visibility switch and a frame index. A state of -1 hides it
 * and draws nothing. Any other value draws a background plus frame state of image 2598, or frame
 * state + 6 while pressed.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class SlotButton extends PartButton {
   int state = 0;

   public SlotButton() {
      this.setSize(108, 108);
      this.state = 0;
   }

   @Override
   public final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
      if(this.state != -1) {
         if(this.isPressed()) {
            SpriteImage img = ImageCache.getImage(4259);
            img.draw(graphics2D, x, y, 0);
            img = ImageCache.getImage(2598);
            // Pressed labels use the frame six after the normal one, so state 2 draws frame 8. The
            // label is centred using frame 0's height.
            img.drawFrame(graphics2D, x + (this.width - img.getImageWidth()) / 2, y + (this.height - img.getFrameHeight(0)) / 2, this.state + 6, 0);
         } else {
            SpriteImage img = ImageCache.getImage(1977);
            img.draw(graphics2D, x, y, 0);
            if(this.state != -1) {
               img = ImageCache.getImage(2598);
               img.drawFrame(graphics2D, x + (this.width - img.getImageWidth()) / 2, y + (this.height - img.getFrameHeight(0)) / 2, this.state, 0);
            }
         }
      }

   }

   /**
    * Keeps visibility in step with the rule that -1 hides the button.
    */
   public final void setState(int sp) {
      this.state = sp;
      if(this.state == -1) {
         this.setVisible(false);
      } else {
         this.setVisible(true);
      }

   }

   /**
    * alignLeft puts the button at the top-left corner, and alignRight puts it against the
    * top-right edge of the screen.
    */
   public final void alignLeft() {
      this.setPosition(0, 0);
   }

   public final void alignRight() {
      this.setPosition(EngineDispatcher.getScreenWidth() - this.width, 0);
   }
}
