/*
 * Holds one named figure of a StoryScene: its position and target, sprite, optional overlay and
 * two effect lists. StoryScene steps it toward targetX/targetY each update according to kind. It
 * then calls finishMove to snap the actor into place, while the static helpers advance and draw
 * effect lists and drop finished effects.
 */
package com.solnonia.ranking;

import com.solnonia.arena2.AnimatedSprite;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;

import java.util.List;

final class StoryActor
{
  String name;
  int x;
  int y;
  int targetX;
  int targetY;
  final StoryScene owner;
  int slot;
  SpritePlayer sprite;
  boolean visible;
  /**
   * Script-chosen facing; finishMove turns 1 into direction 3 and any other value into 4.
   */
  int animFrame;
  /**
   * Copied into visible by finishMove, so an actor marked not ready disappears when its move ends.
   */
  boolean ready;
  int idleFrame;
  int altFrame;
  int spriteId;
  boolean highlighted;
  boolean enabled;
  SpritePlayer overlay;
  List frontEffects;
  List backEffects;
  boolean autoRemove;
  /**
   * 0 plays its sprite in place, 1 waits on the overlay, and 2 walks toward the target.
   */
  byte kind;
  /**
   * Fade level; StoryScene starts it at 255, lowers it by 10 per update and sets it as stroke
   * width while drawing.
   */
  int countdown;
  int lastFrame;
  
  StoryActor(StoryScene paramStoryScene)
  {
    this.owner = paramStoryScene;
    this.slot = 0;
    this.sprite = null;
    this.visible = false;
    this.animFrame = 0;
    this.ready = false;
    this.idleFrame = 0;
    this.altFrame = 0;
    this.spriteId = 0;
    this.highlighted = false;
    this.enabled = true;
    this.overlay = null;
    this.frontEffects = null;
    this.backEffects = null;
    this.autoRemove = false;
    this.kind = 0;
    this.countdown = 0;
    this.lastFrame = 0;
  }
  
  static void drawEffects(Renderer paramRenderer, List paramList)
  {
    if (paramList != null) {
      for (int i = 0; i < paramList.size(); i++) {
        if (((AnimatedSprite)paramList.get(i)).finished)
        {
          // Stepping i back keeps the element that shifted into this index from being skipped; a
          // null list is ignored.
          paramList.remove(i);
          i--;
        }
        else
        {
          ((AnimatedSprite)paramList.get(i)).draw(paramRenderer);
        }
      }
    }
  }
  
  static void updateEffects(List paramList)
  {
    if (paramList != null) {
      for (int i = 0; i < paramList.size(); i++)
      {
        AnimatedSprite localAnimatedSprite = (AnimatedSprite)paramList.get(i);
        if (localAnimatedSprite.finished)
        {
          paramList.remove(i);
          i--;
        }
        else
        {
          localAnimatedSprite.advance();
        }
      }
    }
  }
  
  /**
   * Ends any move by snapping to the target and resetting kind and autoRemove, which releases
   * StoryScene's wait on this actor in fadingActors.
   */
  final void finishMove()
  {
    if (this.animFrame == 1) {
      this.sprite.setDirection(3);
    } else {
      this.sprite.setDirection(4);
    }
    this.x = this.targetX;
    this.y = this.targetY;
    this.visible = this.ready;
    this.autoRemove = false;
    this.kind = 0;
  }
  
  /**
   * With the flag set the actor jumps there at once, so isMoving turns false immediately.
   */
  final void moveTo(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this.targetX = paramInt1;
    this.targetY = paramInt2;
    if (paramBoolean)
    {
      this.x = paramInt1;
      this.y = paramInt2;
    }
  }
  
  final boolean isMoving()
  {
    return (this.x != this.targetX) || (this.y != this.targetY);
  }
}
