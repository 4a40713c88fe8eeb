/*
 * Plays a loaded conversation as a text bar along the bottom of the screen, with the speaker's
 * portrait sliding in at the left or right edge. loadSpeakers fills the speaker list from a
 * packet, and setShown(true) lays out the first speaker and starts the bar and portrait tweens.
 * Each touch with action 1, once the text area has nothing more to show, moves to the next
 * speaker, and switchSide swaps the portraits. After the last speaker it calls setShown(false),
 * which empties the list and notifies the listener. onUpdate steps the tweens, starts pending
 * portraits and hides the widget once they settle.
 */
package com.solnonia.dialogue;

import com.solnonia.Painter;
import com.solnonia.widget.ScrollList;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.Tween2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialoguePanel extends WidgetNode {
  /**
   * Four default line heights, e.g. 4 × 20 = 80 px. It is the panel height and also the centre
   * tween's offset, which runs from screenHeight + barHeight to screenHeight - barHeight.
   */
  private static final int barHeight = TextMetrics.getDefault().getLineHeight() * 4;
  /**
   * Index into speakers of the line on screen; getCurrentSpeaker returns null once it is past the
   * end, and setShown(false) puts it back to 0.
   */
  private int currentIndex = 0;
  /**
   * Raw list of Speaker; loadSpeakers appends to it without clearing, and only setShown(false)
   * empties it.
   */
  private ArrayList speakers = new ArrayList(20);
  private ScrollList textArea = null;
  private TextLabel nameLabel = null;

  /**
   * Avatar image ids that paintSelf draws at each side; only values above 0 are drawn, so the
   * initial -1 draws nothing.
   */
  private int leftAnimId = -1;
  private int rightAnimId = -1;
  /**
   * 1 for left, 2 for right; the switch statements ignore any other value, including the initial
   * 0.
   */
  private byte side = 0;
  /**
   * Set by switchSide when a new avatar must replace the one on the same side; onUpdate waits for
   * the slide-out tween to reach its target, then loads the new id and slides it in.
   */
  private boolean leftPending = false;
  private boolean rightPending = false;
  private DialogueListener callback = null;

  private final Tween2 centerAnim;
  private final Tween2 leftAnim;
  private final Tween2 rightAnim;

  public DialoguePanel() {
    setSize(EngineDispatcher.getScreenWidth(), barHeight);
    this.interactive = false;
    this.centerAnim = new Tween2();
    this.leftAnim = new Tween2();
    this.rightAnim = new Tween2();
    this.nameLabel = new TextLabel();
    addChild(this.nameLabel);
    this.textArea = new ScrollList();
    addChild(this.textArea);
  }

  /**
   * Runs after currentIndex has moved, so the current speaker is already the new one. On a side
   * change the old side slides out and the new avatar id is set at once and slid in; on the same
   * side the portrait is replaced only when its avatar id differs from the previous speaker's.
   */
  private void switchSide(byte newSide) {
    if (this.side == newSide) {
      boolean isSameAvatar = false;

      // The comparison needs index - 1, so at index 0 isSameAvatar stays false and the portrait is
      // swapped.
      if ((!TextUtil.isEmpty(this.speakers))
          && (this.currentIndex < this.speakers.size()) && (this.currentIndex > 0)) {
        isSameAvatar = ((Speaker) this.speakers.get(this.currentIndex - 1)).getAvatarId() == ((Speaker) this.speakers
            .get(this.currentIndex)).getAvatarId();
      }

      // Same side but another avatar: slide the old one out, the new one comes in from update().
      if (!isSameAvatar)
        switch (this.side) {
          case 1:
            slideOutLeft();
            this.leftPending = true;
            break;
          case 2:
            slideOutRight();
            this.rightPending = true;
        }
    } else {
      this.side = newSide;

      if (newSide == 1) {
        slideOutRight();
        this.leftAnimId = getCurrentSpeaker().getAvatarId();
        slideInLeft();
      } else if (newSide == 2) {
        slideOutLeft();
        this.rightAnimId = getCurrentSpeaker().getAvatarId();
        slideInRight();
      }
    }
  }

  /**
   * Wraps both labels to width minus portrait width minus 30: with width 240 and a 60 px portrait,
   * text wraps at 150.
   */
  private void layoutText(final String name, final String text) {
    this.nameLabel.setWrappedText(name, this.width - getBubbleWidth() - 30);
    this.textArea.setContent(text, this.width - getBubbleWidth() - 30);
    this.textArea.initScroll();
    int textX = 0;

    // For a left speaker the text starts just right of the portrait. Otherwise it is right-aligned
    // to end where the right portrait begins, e.g. 240 - 120 - 60 = 60 for 120 px of text.
    if (this.side == 1) {
      textX = getBubbleWidth();
    } else {
      textX = this.width - this.textArea.getTextWidth() - getBubbleWidth();
    }

    this.nameLabel.setPosition(textX, 0);
    // Text starts 1.5 name lines down, with the integer division done first: line height 15 gives
    // 15 / 2 * 3 = 21.
    this.textArea.setPosition(textX, this.nameLabel.getLineHeight() / 2 * 3);
  }

  /**
   * Slides the current speaker's portrait from fully off the left edge to x 0, with y fixed so its
   * bottom meets the screen bottom.
   */
  private void slideInLeft() {
    int w = getBubbleWidth();
    int h = getBubbleHeight();
    this.leftAnim.start(true, -w, 0, EngineDispatcher.getScreenHeight() - h, EngineDispatcher.getScreenHeight() - h);
  }

  private void slideInRight() {
    int w = getBubbleWidth();
    int h = getBubbleHeight();
    this.rightAnim.start(true, EngineDispatcher.getScreenWidth() + w, EngineDispatcher.getScreenWidth() - w, EngineDispatcher.getScreenHeight() - h, EngineDispatcher.getScreenHeight() - h);
  }

  private void resetCenterAnim() {
    this.centerAnim.start(true, 0, 0, EngineDispatcher.getScreenHeight() + barHeight, EngineDispatcher.getScreenHeight() - barHeight);
  }

  /**
   * Uses the id already shown on that side, not the current speaker's, because currentIndex may
   * already point at the next speaker when this runs.
   */
  private void slideOutRight() {
    int w = getAvatarWidth(this.rightAnimId);
    int h = getAvatarHeight(this.rightAnimId);
    this.rightAnim.start(false, EngineDispatcher.getScreenWidth() - w, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight() - h, EngineDispatcher.getScreenHeight() - h);
  }

  private void slideOutLeft() {
    int w = getAvatarWidth(this.leftAnimId);
    int h = getAvatarHeight(this.leftAnimId);
    this.leftAnim.start(false, 0, -w, EngineDispatcher.getScreenHeight() - h, EngineDispatcher.getScreenHeight() - h);
  }

  /**
   * Ids of 0 or less fall back to a quarter of the screen width and half its height, as
   * getBubbleWidth and getBubbleHeight also do when there is no current speaker.
   */
  private int getAvatarWidth(int avatarId) {
    if (avatarId > 0) {
      return ImageCache.load(avatarId, true).getImageWidth();
    }
    return EngineDispatcher.getScreenWidth() / 4;
  }

  private int getAvatarHeight(int avatarId) {
    if (avatarId > 0) {
      return ImageCache.load(avatarId, true).getImageHeight();
    }
    return EngineDispatcher.getScreenHeight() / 2;
  }

  private int getBubbleWidth() {
    if ((getCurrentSpeaker() != null) && (getCurrentSpeaker().getAvatarId() > 0)) {
      return ImageCache.load(getCurrentSpeaker().getAvatarId(), true).getImageWidth();
    }
    return EngineDispatcher.getScreenWidth() / 4;
  }

  private int getBubbleHeight() {
    if ((getCurrentSpeaker() != null) && (getCurrentSpeaker().getAvatarId() > 0)) {
      return ImageCache.load(getCurrentSpeaker().getAvatarId(), true).getImageHeight();
    }
    return EngineDispatcher.getScreenHeight() / 2;
  }

  /** The system-opening event's name for {@link #loadSpeakers(Packet)}. */
  public final void readState(Packet reader) {
    loadSpeakers(reader);
  }

  /**
   * The speaker the dialogue would open with, or null when nothing was loaded; the caller shows
   * the panel only when there is one.
   */
  public final Speaker playEffect() {
    return getCurrentSpeaker();
  }

  public final void setCallback(DialogueListener cb) {
    this.callback = cb;
  }

  /**
   * Reads a short speaker count, then for each speaker a byte side, an int avatar id, name and
   * content strings and a byte action count. Each action is a byte type and an int animation id,
   * followed by a byte side and an int slot only for type 0. A count of zero or less reads nothing
   * further at that level.
   */
  public final void loadSpeakers(Packet reader) {
    Speaker sp = null;
    byte side = 0;
    int avatarId = 0;
    String name = null;
    String content = null;

    byte actionCount;
    SpeakerAction action;
    byte type;
    int animId;
    byte subSide;
    int slot;
    short speakerCount = reader.readShort();
    for (int i = 0; i < speakerCount; i++) {
      sp = new Speaker();
      speakers.add(sp);

      side = reader.readByte();
      avatarId = reader.readInt();

      name = reader.readString();
      content = reader.readString();

      sp.setSide(side);
      sp.setAvatarId(avatarId);
      sp.setName(name);
      sp.setContent(content);
      actionCount = reader.readByte();
      for (int j = 0; j < actionCount; j++) {
        action = new SpeakerAction();
        sp.actions.add(action);
        type = reader.readByte();
        animId = reader.readInt();
        subSide = 0;
        slot = 0;

        action.setType(type);
        action.setAnimId(animId);

        // Only actions of type 0 carry a side and a slot.
        if (action.getType() == 0) {
          subSide = reader.readByte();
          slot = reader.readInt();
          action.setSide(subSide);
          action.setSlot(slot);
        }
      }
    }
  }

  @Override
  public final void paintSelf(Renderer graphics, int x, int y, int anchorX) {
    setPosition(this.centerAnim.getX(), this.centerAnim.getY());

    // The bar reaches 5 px above and below its area: it starts at y - 5 and is barHeight + 10
    // tall.
    Painter.drawColoredRect(graphics, 255, x, y - 5, this.width, barHeight + 10, 0);

    if (this.leftAnimId > 0) {
      ImageCache.instance();
      SpriteImage animLeft = ImageCache.getFrame(this.leftAnimId);
      if (animLeft != null)
        animLeft.drawFrame(graphics, this.leftAnim.getX(), this.leftAnim.getY(), 0);
    }

    if (this.rightAnimId > 0) {
      ImageCache.instance();
      SpriteImage animRight = ImageCache.getFrame(this.rightAnimId);
      if (animRight != null)
        animRight.drawFrame(graphics, this.rightAnim.getX(), this.rightAnim.getY(), -2);
    }
  }

  /**
   * With no speakers loaded this does nothing at all: no showing, no hiding and no callback.
   */
  @Override
  public final void setShown(boolean flag) {
    if (!TextUtil.isEmpty(this.speakers))
      if (flag) {
        // Any side value other than 1 opens on the right.
        if (getCurrentSpeaker().getSide() == 1) {
          this.side = 1;
          this.leftAnimId = getCurrentSpeaker().getAvatarId();
          layoutText(getCurrentSpeaker().getName(), getCurrentSpeaker().getContent());
          resetCenterAnim();
          slideInLeft();
        } else {
          this.side = 2;
          this.rightAnimId = getCurrentSpeaker().getAvatarId();
          layoutText(getCurrentSpeaker().getName(), getCurrentSpeaker().getContent());
          resetCenterAnim();
          slideInRight();
        }

        setVisible(true);
      } else {
        // Closing slides out the current side and drops the bar below the screen. Visibility is
        // left to onUpdate, while the list is emptied and the listener is told right away.
        switch (this.side) {
          case 1:
            slideOutLeft();
            break;
          case 2:
            slideOutRight();
        }

        this.centerAnim.start(false, 0, 0, EngineDispatcher.getScreenHeight() - barHeight, EngineDispatcher.getScreenHeight() + barHeight);

        this.currentIndex = 0;
        for (int i = 0; i < this.speakers.size(); i++) {
          ((Speaker) this.speakers.get(i)).actions.clear();
        }
        this.speakers.clear();
        if (this.callback != null)
          this.callback.onFinished();
      }
  }

  /**
   * Only action 1 is acted on, and any other action returns true. While any of the three tweens is
   * short of its target, action 1 returns false and nothing changes.
   */
  @Override
  public final boolean dispatchEvent(TouchEvent ev) {
    boolean handled = true;
    if (ev.action == 1) {
      DialogueListener tempListener = this.callback;
      if ((this.centerAnim.isAtTarget()) && (this.leftAnim.isAtTarget()) && (this.rightAnim.isAtTarget())) {
        if ((this.leftAnim.isAtTarget()) && (this.rightAnim.isAtTarget()) && (getCurrentSpeaker() != null)) {
          // While the text area reports more text, the touch is consumed without moving on.
          if (!this.textArea.hasMore()) {
            boolean advanced = false;
            // At the last speaker, e.g. index 2 of 3, the touch closes the panel; otherwise it
            // advances.
            if (this.currentIndex >= this.speakers.size() - 1) {
              advanced = false;
            } else {
              advanced = true;
              this.currentIndex += 1;
            }

            if (advanced) {
              tempListener = this.callback;
              // switchSide must run before layoutText, because layoutText reads side to pick the
              // left or right placement.
              switchSide(getCurrentSpeaker().getSide() == 1 ? (byte) 1 : (byte) 2);
              layoutText(getCurrentSpeaker().getName(), getCurrentSpeaker().getContent());
            } else {
              setShown(false);
            }
          } else
            tempListener = this.callback;
        }
      } else {
        handled = false;
      }
    }

    return handled;
  }

  @Override
  public final void onUpdate(int frameTicks) {
    this.centerAnim.stepToward(5, 1);
    this.leftAnim.stepToward(5, 1);
    this.rightAnim.stepToward(5, 1);
    // In this else-if chain at most one pending portrait starts per call, left first, and the hide
    // check runs only when neither did.
    if ((this.leftPending) && (this.leftAnim.isAtTarget())) {
      this.leftAnimId = getCurrentSpeaker().getAvatarId();
      slideInLeft();
      this.leftPending = false;
    } else if ((this.rightPending) && (this.rightAnim.isAtTarget())) {
      this.rightAnimId = getCurrentSpeaker().getAvatarId();
      slideInRight();
      this.rightPending = false;
    } else if (!this.centerAnim.isAnimating()) {
      switch (this.side) {
        case 1:
          if ((this.leftAnim.isAtTarget()) && (!this.leftAnim.isAnimating()) && (this.centerAnim.isAtTarget())) {
            setVisible(false);
          }
          return;
        case 2:
          if ((this.rightAnim.isAtTarget()) && (!this.rightAnim.isAnimating()) && (this.centerAnim.isAtTarget()))
            setVisible(false);
      }
    }
  }

  @Override
  public final void onHide() {
    ImageCache.instance();
    ImageCache.release();
    for (int i = 0; i < this.speakers.size(); i++) {
      ImageCache.instance();
      int id = ((Speaker) this.speakers.get(i)).getAvatarId();
      ImageCache.release();
    }
  }

  /**
   * Null for an empty list or an index past the end; setShown checks for an empty list before
   * calling methods on the result.
   */
  public final Speaker getCurrentSpeaker() {
    return ((this.currentIndex < this.speakers.size()) && (!TextUtil.isEmpty(this.speakers))) ? (Speaker) this.speakers
        .get(this.currentIndex) : null;
  }

  StringBuilder builder = new StringBuilder();

  @Override
  public final String toString() {
    builder.setLength(0);
    builder.append("参与对话的人数:||")
        .append(speakers.size());
    Iterator<Speaker> it = speakers.iterator();
    Speaker tempSpeaker;
    SpeakerAction action;
    while (it.hasNext()) {
      tempSpeaker = it.next();
      builder.append("所有发言者:||").append(tempSpeaker.toString());
      Iterator<SpeakerAction> iterator = tempSpeaker.actions.iterator();
      while (iterator.hasNext()) {
        action = iterator.next();
        builder.append("每个发言者携带的动画:||")
            .append(action.toString());
      }
    }
    return builder.toString();
  }
}
