package com.solnonia.arena2;

import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;

/**
 * SpritePlayer wrapper that records when its animation has ended and where it is drawn.
 */
public final class AnimatedSprite {

   public SpritePlayer sprite;
   public int speed;
   public boolean finished;
   public int offsetX;
   public int offsetY;
   public int frameIndex;


   public AnimatedSprite() {
      this.sprite = null;
      this.speed = 0;
      this.finished = false;
   }

   public final void start() {
      if(this.sprite != null) {
         this.sprite.restart();
      }

   }

   /**
    * Any non-positive id falls back to animation 146. An existing SpritePlayer is reloaded instead of
    * replaced.
    */
   public final void initSprite(int animationId) {
      this.frameIndex = -1;
      if(animationId <= 0) {
         animationId = 146;
      }

      if(this.sprite == null) {
         this.sprite = new SpritePlayer(animationId);
      } else {
         this.sprite.load(animationId);
      }

   }

   /**
    * Requires initSprite first, because sprite is null until then.
    */
   public final void draw(Renderer renderer) {
      this.sprite.draw(renderer, this.offsetX, this.offsetY);
   }

   /**
    * The finished flag is never cleared here, so it stays true after the first time the animation
    * ends.
    */
   public final void advance() {
      this.sprite.nextFrame();
      if(this.sprite.finished) {
         this.finished = true;
      }

   }
}
