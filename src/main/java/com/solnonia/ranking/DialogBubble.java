/*
 * Positions and draws a speech bubble with a tail above a speaking actor. StoryScene calls show
 * with the actor's x, foot y and sprite height. show lays out the text, picks box and tail
 * coordinates and restarts the scene's countdown. draw then paints a padded box, the text and a
 * side-dependent tail, and the scene hides the bubble by clearing visible.
 */
package com.solnonia.ranking;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class DialogBubble
{
  /**
   * Horizontal anchor for the tail; draw adds or subtracts 20 from it depending on side.
   */
  int tailX;
  private int textX;
  private int textY;
  final StoryScene owner;
  /**
   * 1 places the bubble for a left-side actor and any other value for a right-side one; StoryScene
   * passes 2 for slots above 8.
   */
  int side;
  RichTextView text;
  boolean visible;
  int tailShift;
  
  DialogBubble(StoryScene paramStoryScene)
  {
    this.owner = paramStoryScene;
    this.side = 0;
    this.text = new RichTextView();
    this.visible = false;
    this.tailShift = 0;
  }
  
  final void show(byte paramByte, String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.side = paramByte;
    // Must run before the position math below, which reads the laid-out text's width and height.
    this.text.setText(paramString, 250);
    this.visible = true;
    this.owner.countdown = 5;
    // Puts the box 30 px above the sprite top: y 400, height 80 and text height 40 give 250.
    this.textY = (paramInt2 - paramInt3 - this.text.getHeight() - 30);
    // Near the screen top the box is pinned at 10 and shifted sideways, so the tail sits 30 px off
    // the actor's x.
    if (this.textY < 10)
    {
      this.textY = 10;
      if (paramByte == 1)
      {
        this.tailX = (paramInt1 + 30);
        this.textX = paramInt1;
      }
      else
      {
        this.tailX = (paramInt1 - 30);
        this.textX = (paramInt1 - this.text.getWidth() + 30);
      }
    }
    else if (paramByte == 1)
    {
      // Centres the box on the actor: x 300 with text width 200 gives textX 200.
      this.tailX = paramInt1;
      this.textX = (paramInt1 - this.text.getWidth() / 2);
    }
    else
    {
      // The box ends 30 px right of the actor: x 300 and width 200 give textX 130 and tailX 270.
      this.tailX = (paramInt1 - 30);
      this.textX = (paramInt1 - this.text.getWidth() + 30);
    }
    if (this.textX < 0) {
      this.textX = 0;
    }
    if (this.textX + this.text.getWidth() > EngineDispatcher.getScreenWidth()) {
      this.textX = (EngineDispatcher.getScreenWidth() - this.text.getWidth());
    }
  }
  
  public final void draw(Renderer paramRenderer)
  {
    SpriteImage box = ImageCache.get(3826);
    SpriteImage tail = ImageCache.get(2839);
    if (this.side == 1)
    {
      if (box != null) {
        // The box is 20 px larger than the text, which gives the 10 px padding used by the text
        // offset.
        box.drawRegion(paramRenderer, this.textX, this.textY, this.text.getWidth() + 20, this.text.getHeight() + 20, 10, 10);
      }
      this.text.draw(paramRenderer, this.textX + 10, this.textY + 10, 0);
      if (tail != null) {
        // The tail sits 2 px above the box bottom so the two overlap; this side draws it 20 px
        // right of tailX.
        tail.drawFrame(paramRenderer, this.tailX + 20, this.textY + this.text.getHeight() + 20 - 2, -2);
      }
    }
    else
    {
      if (box != null) {
        box.drawRegion(paramRenderer, this.textX, this.textY, this.text.getWidth() + 20, this.text.getHeight() + 20, 10, 10);
      }
      this.text.draw(paramRenderer, this.textX + 10, this.textY + 10, 0);
      if (tail != null) {
        tail.drawFrame(paramRenderer, this.tailX - 20, this.textY + this.text.getHeight() + 20 - 2, 0);
      }
    }
  }
}
