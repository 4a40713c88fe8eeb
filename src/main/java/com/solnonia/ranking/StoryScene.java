/*
 * Plays scripted cutscenes from up to four track readers, each holding a byte-coded command
 * stream; loadTrack stores them and playTrack picks one and shows the scene. Every update first
 * steps the actors, then checks what blocks the script: a visible bubble, waitFrames, a focus
 * actor, pending fades or moves, or mode 2. When nothing blocks, it reads and runs exactly one
 * command. Commands create actors, place or walk them into numbered slots, and start effects,
 * speech bubbles, waits and camera offsets; -1 ends the track. paintSelf draws the stage in slot
 * order, and dispatchEvent lets a tap advance dialogue or skip the track.
 */
package com.solnonia.ranking;

import com.solnonia.KnightGameLogic;
import com.solnonia.actor.Hero;
import com.solnonia.arena2.AnimatedSprite;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.OffsetAnimator;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.sprite.Trigger;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StoryScene
  extends WidgetNode
{
  /**
   * Slot metrics are static and rewritten by each constructor call, so all scenes share the last
   * computed values.
   */
  private static int slotWidth = 0;
  
  private static int slotHeight = 0;
  
  private static int slotSpacing = 0;
  /**
   * Last executed command byte; 1 makes paintSelf show only the title card until another command
   * replaces it.
   */
  byte lastAction = 0;
  RichTextView titleImage = new RichTextView();
  List actors = new ArrayList();
  Map actorsByName = new HashMap();
  /**
   * 2 holds the script until the screen is tapped; command 9 sets it from the track.
   */
  int mode = 0;
  /**
   * Frames the script still pauses; lowered once per update before any command is read.
   */
  int waitFrames = 0;
  DialogBubble bubble = new DialogBubble(this);
  /**
   * While set, the script waits until this actor's action differs from focusFrame.
   */
  private StoryActor focusActor = null;
  private int focusFrame = 0;
  StoryActor talkingActor = null;
  /**
   * Actors the script waits on: actors fading via countdown, or actors with autoRemove set until
   * finishMove clears it.
   */
  List fadingActors = new ArrayList();
  private Oscillator palette = new Oscillator();
  /**
   * Shown in the prompt; DialogBubble.show sets it to 5 and tickCountdown lowers it.
   */
  int countdown = 0;
  private DataReader track2 = null;
  private DataReader track4 = null;
  private DataReader track3 = null;
  private DataReader track1 = null;
  /**
   * Selects which of track1..track4 onUpdate reads; 0 means none.
   */
  private int trackType = 0;
  /**
   * Header value from the last loadTrack, compared with GameScreen.getLevel() by
   * resetOnVersionChange.
   */
  private int version = 0;
  private OffsetAnimator cameraOffset = new OffsetAnimator();
  
  public StoryScene()
  {
    setLayerIndex(6);
    this.suspended = true;
    slotWidth = 100;
    slotHeight = 50;
    slotSpacing = 50;
    // Scales by integer division from an 800x480 baseline: height 720 gives 480/50 = 9 and then
    // spacing 80; width 1280 gives 800/100 = 8 and then slot width 160.
    if (EngineDispatcher.getScreenHeight() > 480) {
      slotSpacing = EngineDispatcher.getScreenHeight() / (480 / slotSpacing);
    }
    if (EngineDispatcher.getScreenWidth() > 800) {
      slotWidth = EngineDispatcher.getScreenWidth() / (800 / slotWidth);
    }
  }
  
  /**
   * Logs the name and command byte to standard error and returns null when no actor has that name.
   */
  private StoryActor findActor(String paramString, int paramInt)
  {
    StoryActor localStoryActor = (StoryActor)this.actorsByName.get(paramString);
    if (localStoryActor == null)
    {
      System.err.println("获取精灵失败：" + paramString + ", cmd=" + paramInt);
      localStoryActor = null;
    }
    return localStoryActor;
  }
  
  private void setModeAndDelay(int paramInt1, int paramInt2)
  {
    this.mode = paramInt1;
    this.waitFrames = paramInt2;
  }
  
  // slots 0-8 are on the left side, the rest mirrored on the right
  private static int slotX(int paramInt)
  {
    // Column is slot % 3 and row is slot / 3, and each row is indented by slotHeight*(3-row). At
    // base sizes slot 4 gives 20+100+100 = 220 and slot 9 gives width-370.
    if (paramInt < 9) {
      return 20 + paramInt % 3 * slotWidth + slotHeight * (3 - paramInt / 3);
    }
    return EngineDispatcher.getScreenWidth() - 70 - slotWidth * (3 - paramInt % 3) - slotHeight * (3 - paramInt / 3);
  }
  
  private static int slotY(int paramInt)
  {
    if (paramInt < 9) {
      // At base spacing, left rows 0..2 sit at height-200, -150 and -100, so row 2 is frontmost.
      return EngineDispatcher.getScreenHeight() - 100 + (paramInt / 3 - 2) * slotSpacing;
    }
    // Right slots map to the same heights through abs: slots 9-11 give height-200 and 15-17 give
    // height-100.
    return EngineDispatcher.getScreenHeight() - 100 - slotSpacing * Math.abs((paramInt - 9) / 3 - 2);
  }
  
  /**
   * Releases only the current trackType's reader and nulls it, so that track must be loaded again
   * before it can replay.
   */
  private void stopTrack()
  {
    switch (this.trackType)
    {
    case 1: 
      this.track1.release();
      this.track1 = null;
      break;
    case 2: 
      this.track2.release();
      this.track2 = null;
      break;
    case 3: 
      this.track3.release();
      this.track3 = null;
      break;
    case 4: 
      this.track4.release();
      this.track4 = null;
    }
    setShown(false);
  }
  
  // insertion sort by slot, so actors in back rows are drawn first
  private void sortActors()
  {
    for (int i = 1; i < this.actors.size(); i++)
    {
      StoryActor localStoryActor = (StoryActor)this.actors.get(i);
      int j = i;
      while ((j > 0) && (((StoryActor)this.actors.get(j - 1)).slot > localStoryActor.slot))
      {
        this.actors.set(j, this.actors.get(j - 1));
        j--;
      }
      this.actors.set(j, localStoryActor);
    }
  }
  
  /**
   * Reads the header (an int version, then a byte naming slot 1-4) and keeps the reader after it,
   * so onUpdate's first readByte is the first command. A byte outside 1-4 stores nothing.
   */
  public final void loadTrack(DataReader paramScriptStream)
  {
    this.version = paramScriptStream.readInt();
    switch (paramScriptStream.readByte())
    {
    case 1: 
      this.track1 = paramScriptStream;
      break;
    case 2: 
      this.track2 = paramScriptStream;
      break;
    case 3: 
      this.track3 = paramScriptStream;
      break;
    case 4: 
      this.track4 = paramScriptStream;
    }
  }
  
  @Override
  protected final void paintSelf(Renderer paramRenderer, int paramInt1, int paramInt2, int paramInt3)
  {
    // Clears the whole screen to black before either the title card or the stage.
    paramRenderer.setColor(0);
    paramRenderer.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
    switch (this.lastAction)
    {
    case 1: 
      this.titleImage.draw(paramRenderer, (EngineDispatcher.getScreenWidth() - this.titleImage.getWidth()) / 2, EngineDispatcher.getLoadingY() - this.titleImage.getHeight() / 2, 0);
      break;
    default: 
      // The scroll offset is read only after the null check on gameObjects.
      if ((GameScreen.gameObjects != null) && (GameScreen.gameObjects.getBackground() != null)) {
        // The background scroll subtracts the camera offset; overlay actors subtract it too, while
        // sprite actors draw at raw x,y.
        int i = GameScreen.gameObjects.getScrollX() - GameScreen.gameObjects.getOriginX() - this.cameraOffset.offsetX;
        int j = GameScreen.gameObjects.getScrollY() - GameScreen.gameObjects.getOriginY() - this.cameraOffset.offsetY;
        ((Trigger)GameScreen.gameObjects.getBackground()).draw(paramRenderer, i, j);
      }
      // actors stays sorted by slot, so lower slots are painted first and higher slots over them.
      for (int k = 0; k < this.actors.size(); k++)
      {
        StoryActor localStoryActor = (StoryActor)this.actors.get(k);
        if (localStoryActor.visible) {
          if (localStoryActor.kind == 1)
          {
            if (localStoryActor.overlay != null) {
              localStoryActor.overlay.draw(paramRenderer, localStoryActor.x - localStoryActor.owner.cameraOffset.offsetX, localStoryActor.y - localStoryActor.owner.cameraOffset.offsetY);
            }
          }
          else if (localStoryActor.kind == 2)
          {
            ImageCache.getInstance();
            SpriteImage shadow = ImageCache.getImage(5208);
            if (shadow != null) {
              paramRenderer.drawBitmapAlpha(shadow.getBitmap(), localStoryActor.x, localStoryActor.y, 3);
            }
            localStoryActor.sprite.draw(paramRenderer, localStoryActor.x, localStoryActor.y);
          }
          else
          {
            StoryActor.drawEffects(paramRenderer, localStoryActor.backEffects);
            // A fading actor's countdown is set as stroke width for its sprite and reset to 255
            // right after, so later actors are unaffected.
            if (localStoryActor.countdown > 0) {
              paramRenderer.setStrokeWidth(localStoryActor.countdown);
            }
            ImageCache.getInstance();
            SpriteImage shadow = ImageCache.getImage(5208);
            if (shadow != null) {
              paramRenderer.drawBitmapAlpha(shadow.getBitmap(), localStoryActor.x, localStoryActor.y, 3);
            }
            localStoryActor.sprite.draw(paramRenderer, localStoryActor.x, localStoryActor.y);
            paramRenderer.setStrokeWidth(255);
            StoryActor.drawEffects(paramRenderer, localStoryActor.frontEffects);
          }
        }
      }
      // The same frame image is drawn at the top and, with argument -1, flush with the bottom
      // edge.
      SpriteImage localSpriteImage1 = ImageCache.get(3216);
      localSpriteImage1.drawFrame(paramRenderer, 0, 0, 0);
      localSpriteImage1.drawFrame(paramRenderer, 0, EngineDispatcher.getScreenHeight() - localSpriteImage1.getImageHeight(), -1);
      paramRenderer.setColor(16755247);
      paramRenderer.drawText(GameScreen.getServerName(), EngineDispatcher.getLoadingX(), 40, 3);
      // The bubble countdown appears in the prompt only while it is non-zero.
      if (this.countdown != 0)
      {
        paramRenderer.setColor(16777215);
        paramRenderer.drawText("剧情中，点击继续(" + this.countdown + ")", EngineDispatcher.getLoadingX() - paramRenderer.getPalette().getSize() * 4, EngineDispatcher.getScreenHeight() - 66 + 10, 0);
      }
      else
      {
        paramRenderer.setColor(16777215);
        paramRenderer.drawText("剧情中，点击继续", EngineDispatcher.getLoadingX() - paramRenderer.getPalette().getSize() * 4, EngineDispatcher.getScreenHeight() - 66 + 10, 0);
      }
      if (this.bubble.visible) {
        this.bubble.draw(paramRenderer);
      }
      SpriteImage localSpriteImage2 = ImageCache.get(3553);
      // Stroke width is saved, driven by the oscillator for the top-right icon, then restored.
      int i1 = paramRenderer.getStrokeWidth();
      paramRenderer.setStrokeWidth(this.palette.advance(5));
      localSpriteImage2.drawFrame(paramRenderer, EngineDispatcher.getScreenWidth() - localSpriteImage2.getImageWidth() - 10, 10, 0);
      paramRenderer.setStrokeWidth(i1);
    }
  }
  
  @Override
  public final boolean dispatchEvent(TouchEvent paramTouchEvent)
  {
    if (paramTouchEvent.action == 1) {
      // The top-right 80x80 area, where that icon is drawn, skips the whole track.
      if ((paramTouchEvent.x > EngineDispatcher.getScreenWidth() - 80) && (paramTouchEvent.y < 80.0F)) {
        stopTrack();
      } else {
        // Clearing mode 2 releases onUpdate's hold so the next command runs; the tap also
        // dismisses the bubble.
        switch (this.mode)
        {
        case 2: 
          this.mode = 0;
          break;
        }
        if (this.bubble.visible) {
          this.bubble.visible = false;
        }
      }
    }
    // Returns true for every event, so the scene consumes all touches while shown.
    return true;
  }
  
  @Override
  protected final void onUpdate(int paramInt)
  {
    // Actors are stepped on every update, even while the script itself is blocked.
    this.cameraOffset.step();
    for (int i = 0; i < this.actors.size(); i++)
    {
      StoryActor localStoryActor = (StoryActor)this.actors.get(i);
      if ((localStoryActor.visible) && (localStoryActor.sprite != null)) {
        // Overlay actors wait for their overlay to finish, then snap via finishMove; kind 1 with
        // no overlay snaps on the next pass.
        if (localStoryActor.kind == 1)
        {
          if (localStoryActor.overlay != null)
          {
            localStoryActor.overlay.update();
            if (localStoryActor.overlay.finished)
            {
              localStoryActor.overlay = null;
              localStoryActor.finishMove();
            }
          }
          else
          {
            localStoryActor.finishMove();
          }
        }
        else if (localStoryActor.kind == 2)
        {
          localStoryActor.sprite.update();
          if (localStoryActor.isMoving())
          {
            int direction = localStoryActor.sprite.getDirection();
            int oldX = localStoryActor.x;
            int oldY = localStoryActor.y;
            int stepSize = Hero.stepSize;
            // Both axis speeds derive from this value so x and y arrive together: dx 100, dy 50
            // and speed 8 give speedX 8 and speedY 50*8/100 = 4.
            int speedX = KnightGameLogic.getFontSize();
            int dx = Math.abs(localStoryActor.targetX - localStoryActor.x);
            int dy = Math.abs(localStoryActor.targetY - localStoryActor.y);
            int speedY;
            if (dx > dy)
            {
              int scaled = dy * speedX;
              if (dx == 0) {
                dx = 1;
              }
              speedY = scaled / dx;
            }
            else
            {
              // Mirror case when dy >= dx: dx 30 and dy 60 give speedX 8*30/60 = 4 and speedY 8.
              int scaled = speedX * dx / (dy == 0 ? 1 : dy);
              speedY = speedX;
              speedX = scaled;
            }
            localStoryActor.x = Geometry.approach(localStoryActor.x, localStoryActor.targetX, speedX);
            // Facing is judged after x has moved, so the step that reaches targetX keeps the
            // previous direction.
            if (localStoryActor.targetX > localStoryActor.x) {
              direction = 4;
            } else if (localStoryActor.targetX < localStoryActor.x) {
              direction = 3;
            }
            localStoryActor.y = Geometry.approach(localStoryActor.y, localStoryActor.targetY, speedY);
            // Walking action 1 is set only when a coordinate changed; on arrival the action
            // returns to 0 and the next update calls finishMove.
            if ((oldX == localStoryActor.x) && (oldY == localStoryActor.y)) {
              localStoryActor.sprite.setDirection(direction);
            } else {
              localStoryActor.sprite.setActionAndDirection(1, direction);
            }
            if (!localStoryActor.isMoving()) {
              localStoryActor.sprite.setAction(0);
            }
          }
          else
          {
            localStoryActor.finishMove();
          }
        }
        else
        {
          localStoryActor.sprite.update();
          // Actors that stay in place return to action 0 once a played action finishes; their
          // effect lists advance here.
          if ((localStoryActor.sprite.finished) && (localStoryActor.sprite.getAction() != 0)) {
            localStoryActor.sprite.setAction(0);
          }
          StoryActor.updateEffects(localStoryActor.frontEffects);
          StoryActor.updateEffects(localStoryActor.backEffects);
        }
      }
    }
    // A visible bubble blocks the script until a tap or tickCountdown hides it.
    if (this.bubble.visible) {
      return;
    }
    boolean bool = false;
    if (this.waitFrames > 0)
    {
      this.waitFrames -= 1;
      bool = true;
    }
    if (this.focusActor != null)
    {
      // The focus actor still blocks the update on the frame it is released.
      if (this.focusActor.sprite.getAction() != this.focusFrame) {
        this.focusActor = null;
      }
      bool = true;
    }
    if (this.fadingActors.size() > 0) {
      // Walks backward so removals keep indices valid, and stops at the first pending actor, which
      // leaves earlier entries unchecked this frame. A countdown of 255 takes 26 updates: 255-250
      // = 5, then -5 clamps to 0 and hides the actor.
      for (int i = this.fadingActors.size() - 1; i >= 0; i--)
      {
        StoryActor localStoryActor = (StoryActor)this.fadingActors.get(i);
        boolean keep;
        if (localStoryActor.countdown > 0)
        {
          localStoryActor.countdown -= 10;
          if (localStoryActor.countdown < 0)
          {
            localStoryActor.countdown = 0;
            localStoryActor.visible = false;
          }
          keep = true;
        }
        else
        {
          // An entry that is not fading stays while autoRemove is set, that is until its move ends
          // in finishMove.
          keep = localStoryActor.autoRemove;
        }
        if (keep)
        {
          bool = true;
          break;
        }
        this.fadingActors.remove(i);
      }
    }
    // Exactly one command is executed per unblocked update.
    if ((!bool) && (this.mode != 2))
    {
      // The previous speaker loses its highlight before the next command.
      if (this.talkingActor != null)
      {
        this.talkingActor.highlighted = false;
        this.talkingActor = null;
      }
      DataReader track;
      switch (this.trackType)
      {
      case 1: 
        track = this.track1;
        break;
      case 2: 
        track = this.track2;
        break;
      case 3: 
        track = this.track3;
        break;
      case 4: 
        track = this.track4;
        break;
      default: 
        track = null;
      }
      byte b1 = track.readByte();
      switch (b1)
      {
      // Ends the track and returns before lastAction is updated.
      case -1: 
        stopTrack();
        return;
      // Title card: the text is laid out within screen width minus 200, then mode 1 with a delay;
      // a trailing byte is read and ignored.
      case 1: 
        this.titleImage.setText(track.readString(), EngineDispatcher.getScreenWidth() - 200);
        setModeAndDelay(1, track.readInt());
        track.readByte();
        break;
      case 2: 
      {
        // Operands are the speaker name, an unused string, a byte, the line and a boolean. Slots
        // above 8 put the bubble on side 2 and other slots on side 1; an unknown speaker shows no
        // bubble.
        String str = track.readString();
        track.readString();
        track.readByte();
        String str2 = track.readString();
        track.readBoolean();
        this.talkingActor = ((StoryActor)this.actorsByName.get(str));
        if (this.talkingActor != null)
        {
          int side = this.talkingActor.slot > 8 ? 2 : 1;
          DialogBubble localDialogBubble = this.bubble;
          // Name and line go on separate lines, each in its own colour tag.
          String str3 = HtmlTags.colorize(str + ": ", 16041323) + "<br>" + HtmlTags.colorize(str2, 16777215);
          int actorX = this.talkingActor.x;
          int actorY = this.talkingActor.y;
          int actorWidth = this.talkingActor.sprite.getBounds().width;
          localDialogBubble.show((byte)side, str3, actorX, actorY, this.talkingActor.sprite.getBounds().height);
        }
        break;
      }
      // Facing byte 1 turns the actor to direction 3, and any other value to 4.
      case 8: 
        ((StoryActor)this.actorsByName.get(track.readString())).sprite.setDirection(track.readByte() == 1 ? 3 : 4);
        break;
      case 9: 
        // Mode 2 waits for a tap in addition to the delay.
        setModeAndDelay(track.readByte(), track.readInt());
        break;
      case 13: 
        this.cameraOffset.start(track.readByte(), track.readByte(), track.readByte());
        break;
      case 20: 
      {
        // Declares an actor from its name, idle frame, sprite resource and alternate resource; it
        // stays invisible until a placement command shows it.
        String str = track.readString();
        int idleFrame = track.readInt();
        int spriteId = track.readInt();
        int altFrame = track.readInt();
        StoryActor localStoryActor = new StoryActor(this);
        localStoryActor.sprite = new SpritePlayer();
        localStoryActor.sprite.setResource(spriteId);
        localStoryActor.spriteId = spriteId;
        localStoryActor.visible = false;
        localStoryActor.idleFrame = idleFrame;
        localStoryActor.altFrame = altFrame;
        localStoryActor.name = str;
        this.actorsByName.put(str, localStoryActor);
        this.actors.add(localStoryActor);
        break;
      }
      case 50: 
        // Adds the wait, multiplied by a non-zero session id: 30 with session 2 adds 60.
        if (Platform.getSessionId() == 0) {
          this.waitFrames += track.readShort();
        } else {
          this.waitFrames += track.readShort() * Platform.getSessionId();
        }
        break;
      case 51: 
      {
        AnimatedSprite localAnimatedSprite = new AnimatedSprite();
        localAnimatedSprite.initSprite(track.readShort());
        StoryActor localStoryActor = (StoryActor)this.actorsByName.get(track.readString());
        byte facing = track.readByte();
        // The effect is mirrored when the requested facing opposes the actor's direction:
        // direction 4 with 2, or 3 with 1.
        if (((localStoryActor.sprite.getDirection() == 4) && (facing == 2)) || ((localStoryActor.sprite.getDirection() == 3) && (facing == 1))) {
          localAnimatedSprite.sprite.flip();
        }
        // Anchor 0 puts the effect at the sprite top, 1 at half height, and any other value at the
        // actor's y.
        byte anchor = track.readByte();
        List effects;
        // Layer byte 0 selects the front list, drawn over the sprite, and any other value the back
        // list; lists are created on first use.
        if (track.readByte() == 0)
        {
          if (localStoryActor.frontEffects == null) {
            localStoryActor.frontEffects = new ArrayList();
          }
          effects = localStoryActor.frontEffects;
        }
        else
        {
          if (localStoryActor.backEffects == null) {
            localStoryActor.backEffects = new ArrayList();
          }
          effects = localStoryActor.backEffects;
        }
        effects.add(localAnimatedSprite);
        localAnimatedSprite.offsetX = localStoryActor.x;
        if (anchor == 0) {
          localAnimatedSprite.offsetY = (localStoryActor.y - localStoryActor.sprite.getBounds().height);
        } else if (anchor == 1) {
          localAnimatedSprite.offsetY = (localStoryActor.y - localStoryActor.sprite.getBounds().height / 2);
        } else {
          localAnimatedSprite.offsetY = localStoryActor.y;
        }
        break;
      }
      case 52: 
        ((StoryActor)this.actorsByName.get(track.readString())).sprite.setAction(track.readByte());
        break;
      case 53: 
        // The script then pauses while this actor's action equals the given frame.
        this.focusActor = ((StoryActor)this.actorsByName.get(track.readString()));
        this.focusFrame = track.readByte();
        break;
      case 54: 
      {
        StoryActor localStoryActor = findActor(track.readString(), 54);
        // Swaps the sprite resource, then starts the given action.
        localStoryActor.sprite.setResource(track.readInt());
        localStoryActor.sprite.setAction(track.readByte());
        break;
      }
      case 55: 
      {
        StoryActor localStoryActor = findActor(track.readString(), 55);
        byte b2 = track.readByte();
        boolean bool2 = track.readBoolean();
        // Mode 1 plays an overlay and clears ready, so finishMove hides the actor when the overlay
        // ends; with the flag the script waits for that. Any other mode hides the actor at once.
        if (b2 == 1)
        {
          localStoryActor.overlay = new SpritePlayer(425);
          localStoryActor.kind = 1;
          if (bool2)
          {
            localStoryActor.autoRemove = true;
            this.fadingActors.add(localStoryActor);
          }
          localStoryActor.ready = false;
        }
        else
        {
          localStoryActor.visible = false;
        }
        break;
      }
      case 56: 
      {
        // Each listed actor starts fading from 255 and the script waits for all of them; a
        // negative count reads no names.
        byte b7 = track.readByte();
        for (int i8 = 0; i8 < b7; i8++)
        {
          StoryActor localStoryActor = findActor(track.readString(), 56);
          localStoryActor.countdown = 255;
          this.fadingActors.add(localStoryActor);
        }
        break;
      }
      case 57: 
      {
        StoryActor localStoryActor = (StoryActor)this.actorsByName.get(track.readString());
        byte moveType = track.readByte();
        byte facing = track.readByte();
        byte slot = track.readByte();
        boolean bool1 = track.readBoolean();
        int k;
        int n;
        // Slot -1 sends the actor off screen to x -100, at the height of slot 5.
        if (slot == -1)
        {
          k = -100;
          n = slotY(5);
        }
        else
        {
          k = slotX(slot);
          n = slotY(slot);
        }
        // Move type 1 walks there; any other value snaps to the target on the next update through
        // finishMove.
        if (moveType == 1) {
          localStoryActor.kind = 2;
        } else {
          localStoryActor.kind = 1;
        }
        localStoryActor.moveTo(k, n, false);
        localStoryActor.ready = true;
        localStoryActor.visible = true;
        // The stored facing is applied by finishMove when the move ends.
        localStoryActor.animFrame = facing;
        if (bool1)
        {
          localStoryActor.autoRemove = true;
          this.fadingActors.add(localStoryActor);
        }
        localStoryActor.slot = slot;
        // The slot is stored before resorting so that paint order matches the row.
        sortActors();
        break;
      }
      case 58: 
      {
        StoryActor localStoryActor = findActor(track.readString(), 58);
        byte b4 = track.readByte();
        byte facing = track.readByte();
        byte b3 = track.readByte();
        boolean bool1 = track.readBoolean();
        localStoryActor.slot = b3;
        int k = slotX(b3);
        int n = slotY(b3);
        // Unlike command 57, the direction is set at once. Mode 1 walks in from x -100 and mode 2
        // from width-100, both at mid height; mode 3 appears at the slot; other modes place it at
        // once under an overlay chosen by the mode.
        if (facing == 1) {
          localStoryActor.sprite.setDirection(3);
        } else {
          localStoryActor.sprite.setDirection(4);
        }
        if (b4 == 1)
        {
          localStoryActor.x = -100;
          localStoryActor.y = (EngineDispatcher.getScreenHeight() / 2);
          localStoryActor.moveTo(k, n, false);
          localStoryActor.kind = 2;
          localStoryActor.ready = true;
          localStoryActor.visible = true;
          localStoryActor.animFrame = facing;
        }
        else if (b4 == 2)
        {
          localStoryActor.x = (EngineDispatcher.getScreenWidth() - 100);
          localStoryActor.y = (EngineDispatcher.getScreenHeight() / 2);
          localStoryActor.moveTo(k, n, false);
          localStoryActor.ready = true;
          localStoryActor.visible = true;
          localStoryActor.animFrame = facing;
          localStoryActor.kind = 2;
        }
        else if (b4 == 3)
        {
          // Mode 3 leaves kind, animFrame and the fade list untouched; the flag below is ignored
          // for it.
          localStoryActor.ready = true;
          localStoryActor.visible = true;
          localStoryActor.moveTo(k, n, true);
        }
        else
        {
          int i9 = b4 == 4 ? 207 : b4 == 5 ? 159 : b4 == 6 ? 65 : 279;
          localStoryActor.kind = 1;
          localStoryActor.overlay = new SpritePlayer(i9);
          localStoryActor.moveTo(k, n, true);
          localStoryActor.animFrame = facing;
          localStoryActor.ready = true;
          localStoryActor.visible = true;
        }
        if ((bool1) && (b4 != 3))
        {
          localStoryActor.autoRemove = true;
          this.fadingActors.add(localStoryActor);
        }
        sortActors();
        break;
      }
      case 59: 
      {
        StoryActor localStoryActor = findActor(track.readString(), 59);
        // The direction is read before the resource switch and reapplied after it; true selects
        // altFrame and false the original spriteId.
        int n = localStoryActor.sprite.getDirection();
        if (track.readBoolean())
        {
          localStoryActor.sprite.setResource(localStoryActor.altFrame);
          localStoryActor.sprite.setDirection(n);
        }
        else
        {
          localStoryActor.sprite.setResource(localStoryActor.spriteId);
          localStoryActor.sprite.setDirection(n);
        }
        break;
      }
      default: 
        // Unknown bytes are logged, and the method returns without updating lastAction.
        System.err.println("无效指令：" + b1);
        return;
      }
      // Recorded only for commands that ran; paintSelf uses it to choose the title card.
      this.lastAction = b1;
    }
  }
  
  @Override
  public final void onHide()
  {
    // Clears actors and script state but keeps the loaded tracks and trackType.
    this.actors.clear();
    this.fadingActors.clear();
    this.actorsByName.clear();
    this.mode = 0;
    this.waitFrames = 0;
    this.lastAction = 0;
    this.focusActor = null;
    this.bubble.visible = false;
  }
  
  /**
   * Shows the scene only when the selected reader is loaded. A known type with no reader keeps
   * trackType and returns false; an unknown type resets it to 0.
   */
  public final boolean playTrack(int paramInt)
  {
    this.trackType = paramInt;
    switch (paramInt)
    {
    case 1: 
      if (this.track1 != null)
      {
        setShown(true);
        return true;
      }
      break;
    case 2: 
      if (this.track2 != null)
      {
        setShown(true);
        return true;
      }
      break;
    case 3: 
      if (this.track3 != null)
      {
        setShown(true);
        return true;
      }
      break;
    case 4: 
      if (this.track4 != null)
      {
        setShown(true);
        return true;
      }
      break;
    default: 
      this.trackType = 0;
      break;
    }
    return false;
  }
  
  public final void resetOnVersionChange()
  {
    // On a mismatch every loaded reader is released, so all tracks must be loaded again.
    if (this.version != GameScreen.getLevel())
    {
      onHide();
      if (this.track3 != null)
      {
        this.track3.release();
        this.track3 = null;
      }
      if (this.track2 != null)
      {
        this.track2.release();
        this.track2 = null;
      }
      if (this.track4 != null)
      {
        this.track4.release();
        this.track4 = null;
      }
      if (this.track1 != null)
      {
        this.track1.release();
        this.track1 = null;
      }
      this.trackType = 0;
      setShown(false);
    }
  }
  
  /**
   * Counts down once per call. When it reaches 0, the dialog bubble is dismissed even if nobody
   * tapped.
   */
  // Other spellings the game calls
  /** 6013: one script track. */
  public final void handle(DataReader track)
  {
    loadTrack(track);
  }

  /**
   * Returns true only when the track was loaded and the scene is now shown.
   */
  public final boolean start(int paramInt)
  {
    return playTrack(paramInt);
  }

  /**
   * Same behaviour as start, under another name.
   */
  public final boolean isUnlocked(int paramInt)
  {
    return playTrack(paramInt);
  }

  /** True while a track is playing, i.e. while the scene is shown. */
  public final boolean isRunning()
  {
    return isVisible();
  }

  /**
   * Same visibility check as isRunning.
   */
  public final boolean isReady()
  {
    return isVisible();
  }

  public final boolean isShowing()
  {
    return isVisible();
  }

  /**
   * After show sets 5, five calls without a tap give 4, 3, 2, 1 and 0, and the last hides the
   * bubble; at 0 a call does nothing.
   */
  public final void tickCountdown()
  {
    if (this.countdown != 0)
    {
      this.countdown -= 1;
      if (this.countdown <= 0)
      {
        this.countdown = 0;
        if (this.bubble.visible) {
          this.bubble.visible = false;
        }
      }
    }
  }
}
