/*
 * 166x62 button centred horizontally 12 px above the screen bottom. Its background is chosen in
 * priority order: pressed, then active, then normal. Its label is frame state of image 4440, and
 * state -1 hides it. activate and deactivate flip the active look and both make the button visible
 * again.
 */
package com.solnonia.loading;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class StateButton extends PartButton {
   boolean active = false;
   int state = 0;

   public StateButton() {
      this.setSize(166, 62);
      // Example: a loading x of 400 and a screen height of 480 give position (317, 406).
      this.setPosition(EngineDispatcher.getLoadingX() - this.width / 2, EngineDispatcher.getScreenHeight() - this.height - 12);
      this.state = 0;
   }

   @Override
   public final void paintSelf(Renderer graphics2D, int x, int y, int anchor) {
      if(this.state != -1) {
         SpriteImage img;
         if(this.isPressed()) {
            img = ImageCache.getImage(2831);
            img.draw(graphics2D, x, y, 0);
         } else if(this.active) {
            img = ImageCache.getImage(5124);
            img.draw(graphics2D, x, y, 0);
         } else {
            img = ImageCache.getImage(2965);
            img.draw(graphics2D, x, y, 0);
         }

         img = ImageCache.getImage(4440);
         // The label frame is centred using frame 0's height, so every frame shares one vertical
         // offset.
         img.drawFrame(graphics2D, x + (this.width - img.getImageWidth()) / 2, y + (this.height - img.getFrameHeight(0)) / 2, this.state, 0);
      }

   }

   public final void setState(int sp) {
      this.state = sp;
      if(this.state == -1) {
         this.setVisible(false);
      } else {
         this.setVisible(true);
      }

   }

   /**
    * Visibility is forced on even after setState(-1), but paintSelf still draws nothing while
    * state is -1.
    */
   public final void activate() {
      this.active = true;
      this.setVisible(true);
   }

   public final void deactivate() {
      this.active = false;
      this.setVisible(true);
   }

   // ===== Other spellings callers use =====

   public final void resetButtons() {
      this.deactivate();
   }

   public final void updateButtons() {
      this.activate();
   }
}
