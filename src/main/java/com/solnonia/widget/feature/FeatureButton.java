/*
 * Implements a tappable feature icon that draws a sprite, an animated highlight while selected and
 * a text hint, and fires an action for its typeId when a touch is released over it. Buttons form a
 * tree through the task registry: a button's typeId looks up a TaskInfo, and that info's group
 * gives the featureId of the parent button. Selection and hint text both travel up this chain, so
 * a parent stays selected while any of its children is selected. setNode copies the image, the
 * sort order and the default 75x75 size from the node, and compareTo orders buttons by that sort
 * order.
 */
package com.solnonia.widget.feature;

import com.solnonia.ActionDispatcher;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

public class FeatureButton implements Comparable {
  protected int posX, posY, width, height;

  protected boolean pressed, selected, visible;
  protected boolean visited;

  protected String text;
  protected int imageId;
  protected int sortOrder;

  protected TaskInfo node;
  protected final short typeId;

  public FeatureButton() {
    // The no-argument form uses Short.MIN_VALUE as the type id.
    this((short) -32768);
  }

  public FeatureButton(short i) {
    // cacheSize is only read when a first selection creates the icon player, so changing it later
    // has no effect on an existing icon.
    cacheSize = 46;
    visible = true;
    typeId = i;
  }

  /**
   * Touch coordinates are truncated to int and tested against the button's current rectangle,
   * which render may have just moved.
   */
  private boolean hitTest(TouchEvent ev) {
    return Geometry.contains((int) ev.x, (int) ev.y, posX, posY, width, height);
  }

  public void onTick(int p1) {
    // nothing
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * By default a completed tap fires the action for this button's typeId; subclasses override this
   * to act differently.
   */
  public void onInteract(FeatureButton widget, TouchEvent ev) {
    ActionDispatcher.triggerFunction(typeId);
  }

  /**
   * A null node is ignored and the previous node stays in place; a non-null node resets the size
   * to the default and overwrites any earlier setSize.
   */
  public final void setNode(TaskInfo node) {
    if(node != null) {
      this.node = node;
      imageId = node.getResourceId();
      sortOrder = node.getPriority();
      setDefaultSize();
    }
  }

  /**
   * The highlight animates only while the button is selected and no ticket, keyboard or loading
   * overlay is up and the engine is not busy; advanceFrame runs per draw, so the animation pauses
   * while it is suppressed. It is centred, e.g. width 75 with bounds 45 gives posX + 15.
   */
  protected void drawIcon(Renderer g) {
    if(!selected) return;
    if(icon == null) return;
    if(GameScreen.ticketManager.isShown()) return;
    if(GameScreen.questPanel.isShown()) return;
    if(GameSession.loadingScreen.isShown()) return;
    if(EngineDispatcher.getInstance().isBusy()) return;
    icon.advanceFrame();
    icon.draw(g, posX + (width - icon.getBoundsWidth()) / 2, posY + (height - icon.getBoundsHeight()) / 2);
  }

  protected void drawOverlay(Renderer p1, int p2) {
    // nothing
  }

  /**
   * On screens 800 pixels wide or narrower the button is moved to (x, y) before drawing, while
   * wider screens ignore x and y; the on-screen test uses the position from before that move.
   */
  public final void render(Renderer g, int x, int y) {
    int tmpX = posX;
    int tmpY = posY;
    if(!visible) return;
    if(!CampMatcher.isOnScreen(posX, posY, width, height)) return;
    if(EngineDispatcher.getScreenWidth() <= 800) setPosition(x, y);
    drawImage(g, 0);
    drawIcon(g);
    drawOverlay(g, 0);
    boolean wasVisited = this.visited;
  }

  public void setVisible(boolean isVisible) {
    visible = isVisible;
  }

  /**
   * Any touch while hidden or outside the rectangle disarms the button. Action 0 inside arms it
   * and calls onChildDispatch; action 1 fires onInteract only if it was armed and is still inside,
   * then clears selection and the hint text up the chain. Action 2 returns false and leaves
   * pressed unchanged.
   */
  public boolean handleTouch(TouchEvent ev) {
    if(!visible || !hitTest(ev)) {
      pressed = false;
      return false;
    }
    switch(ev.action) {
      case 2:
        return false;
      case 0:
        pressed = false;
        if(!hitTest(ev)) return false;
        onChildDispatch(this, ev);
        pressed = true;
        return true;
      case 1:
        if(!pressed) return false;
        if(!hitTest(ev)) return false;
        onInteract(this, ev);
        pressed = false;
        setSelected(false);
        setText(null);
        return true;
    }
    return false;
  }

  /**
   * Selecting creates the icon player on first use and then selects every ancestor up to the root.
   * Deselecting keeps the parent selected if any of its children is still selected, and otherwise
   * deselects the parent, which repeats the check one level up.
   */
  public void setSelected(boolean isSelected) {
    selected = isSelected;
    if(selected) {
      if(icon == null) icon = new SpritePlayer(cacheSize);
    }
    TaskInfo info = TaskManager.NodeRegistry.getInfo(typeId);
    // The walk stops at a button with no registry info or no group, which is the root.
    if(info == null) return;
    TaskInfo parent = info.findGroup();
    if(parent == null) return;

    if(!isSelected) {
      ArrayList children = parent.children;
      int i = 0;
      for(; i < children.size(); i++) {
        TaskInfo child = (TaskInfo) children.get(i);
        // Every child of the group is expected to have a registered button, because its selected
        // flag is read without a null check.
        FeatureButton w = TaskManager.NodeRegistry.getButton(child.featureId);
        if(w.selected) {
          TaskManager.NodeRegistry.getButton(parent.featureId).setSelected(true);
          return;
        }
      }
      TaskManager.NodeRegistry.getButton(parent.featureId).setSelected(isSelected);
    } else {
      FeatureButton w = TaskManager.NodeRegistry.getButton(parent.featureId);
      if(w != null) w.setSelected(true);
    }
  }

  protected int cacheSize;
  protected SpritePlayer icon;

  public void setDefaultSize() {
    setSize(75, 75);
  }

  public final void setImageId(int imageId) {
    this.imageId = imageId;
  }

  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  public void onChildDispatch(FeatureButton p1, TouchEvent p2) {
    // nothing
  }

  /**
   * The hint's anchor and position depend on the info's UI area: area 1 puts it at the bottom, 13
   * px in from the right edge (posX 100, width 75 gives x 162); area 2 puts it at the top, 15 px
   * in from the right; area 3 puts it at mid-height, 22 px in from the left. Any other area leaves
   * the anchor and coordinates at 0.
   */
  public void drawLabel(Renderer g, int offset) {
    if(!TextUtil.isEmpty(text)) {
      int anchor = 0, x = 0, y = 0;
      switch(TaskManager.NodeRegistry.getInfo(typeId).getUiArea()) {
        case 1:
          anchor = 4;
          x = posX + width - 13;
          y = posY + height;
          break;
        case 2:
          anchor = 5;
          x = posX + width - 15;
          y = posY;
          break;
        case 3:
          anchor = 1;
          x = posX + 22;
          y = posY + height / 2;
          break;
      }
      GameScreen.world.drawHint(g, text, anchor, x, y);
    }
  }

  /**
   * The text goes on this button and on every ancestor found through the group chain, so passing
   * null clears the hint along the whole chain, as a completed tap does.
   */
  public void setText(String text) {
    FeatureButton p = this;
    do {
      p.text = text;
      TaskInfo info = TaskManager.NodeRegistry.getInfo(p.typeId);
      if (info == null) return;
      info = info.findGroup();
      if(info == null) return;
      p = TaskManager.NodeRegistry.getButton(info.featureId);
    } while (true);
  }

  /**
   * The sprite is centred horizontally and bottom-aligned, e.g. width 75, height 75 and a 60x50
   * image give (posX + 7, posY + 25). Nothing is drawn until the resource cache already holds the
   * sprite.
   */
  protected void drawImage(Renderer g, int p2) {
    ResourceManager.getInstance();
    SpriteImage sprite = ResourceManager.peekSprite(imageId);
    if(sprite != null) {
      int dx = posX + (width - sprite.getImageWidth()) / 2;
      int dy = posY + height - sprite.getImageHeight();
      sprite.drawFrame(g, dx, dy, 0);
    }
  }

  /**
   * Orders by ascending sortOrder; comparing against an object that is not a FeatureButton throws
   * ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return sortOrder > ((FeatureButton) o).sortOrder ? 1
        : sortOrder < ((FeatureButton) o).sortOrder ? -1 : 0;
  }

  /**
   * Draws in the same order as render but never repositions, and passes p2 through to the image
   * and overlay hooks.
   */
  public void paint(Renderer g, int p2) {
    if(!visible) return;

    if(!CampMatcher.isOnScreen(posX, posY, width, height)) return;

    drawImage(g, p2);

    drawIcon(g);

    drawOverlay(g, p2);

    boolean wasVisited = this.visited;
  }

  public final String getText() {
    return this.text;
  }

  public final boolean hasText() {
    return this.text != null && this.text.length() > 0;
  }

  public final int getSortOrder() {
    return sortOrder;
  }

  public final short getTypeId() {
    return typeId;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final int getPosX() {
    return posX;
  }

  public final int getX() {
    return posX;
  }

  public final int getY() {
    return posY;
  }

  public final int getPosY() {
    return posY;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final boolean isPressed() {
    return pressed;
  }

  public final boolean isSelected() {
    return selected;
  }

  /**
   * Cleared by the HUD mode switch for the widgets that mode hides; panels read it through
   * isEnabled before they update or take touches.
   */
  protected boolean enabled = true;

  public void setActive(boolean active) {
    enabled = active;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  /** True when this icon stands for a group of functions, which open as a sub-menu. */
  public final boolean hasSubMenu() {
    TaskInfo info = TaskManager.NodeRegistry.getInfo(typeId);
    return info != null && !info.children.isEmpty();
  }

  /** The guide's name for {@link #setText(String)}: the hint shown at the icon, null for none. */
  public final void setHint(String hint) {
    setText(hint);
  }

  /** The guide's name for {@link #setSelected(boolean)}, which runs the highlight animation. */
  public final void setHighlighted(boolean highlighted) {
    setSelected(highlighted);
  }

  /** Run once by the HUD when it is built: back to the default state, then laid out. */
  public void setup() {
    reset();
    layout();
  }

  public void reset() {
    setDefaultSize();
  }

  /** Subclasses place their parts here; the plain button has nothing to place. */
  public void layout() {
  }
}
