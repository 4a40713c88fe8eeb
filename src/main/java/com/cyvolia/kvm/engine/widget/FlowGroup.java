/*
 * Holds a list of Slots, each pairing a PartButton with a content widget, and shows only the
 * focused slot's content beneath all the buttons. layoutSlot places each new button with a moving
 * nextX/nextY cursor, adds it to a PartButtonGroup, and makes the first one focused and selected.
 * A pointer-down hit-tests the buttons and remembers the hit slot in pressedChild. The later drag
 * and press go to that same button, with coordinates made local to the group. Any event a button
 * does not take is passed unchanged to the focused slot's item. setOffset and setSpacing only
 * affect buttons laid out after they are called.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

public final class FlowGroup extends SimpleWidget
{
  /**
   * Every laid-out button joins this group, and its buttons list is also what layoutSlot checks to
   * avoid adding a button twice.
   */
  private final PartButtonGroup selection;
  /**
   * Slot whose item is painted and gets unconsumed events; it stays null until the first slot is
   * laid out or a focus call picks one.
   */
  private Slot focused;
  /**
   * 0 keeps each button where it is, 1 flows buttons left to right, 2 flows them top to bottom;
   * other values leave positions alone because the switch has no default.
   */
  private final byte layout;
  private int spacing;
  /**
   * Cursor for the next flowed button; layoutSlot advances it along the flow axis only.
   */
  private int nextX;
  private int nextY;

  public FlowGroup()
  {
    this((byte)0);
  }

  public FlowGroup(byte paramByte)
  {
    this.selection = new PartButtonGroup();
    this.spacing = 30;
    this.layout = paramByte;
    setEnabled(true);
    setPosition(0, 0);
    setSize(EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
  }

  public void focusIndexWithEvent(int paramInt)
  {
    // Acts out a full tap on the button: focusAt gets a new event that it moves to the button's
    // own position.
    focusAt(paramInt, new TouchEvent());
  }

  private void focusAt(int paramInt, TouchEvent paramTouchEvent)
  {
    this.focused = getSlot(paramInt);
    if (this.focused != null) {
      this.focused.widget.setSelected(true);
      // With a null event only the selected flag is set; with an event the button is also enabled,
      // shown and sent down, drag and press in the order of a real tap.
      if (paramTouchEvent != null) {
        this.focused.widget.setEnabled(true);
        this.focused.widget.setVisible(true);
        paramTouchEvent.setPosition(this.focused.widget.getX(), this.focused.widget.getY());
        boolean bool = this.focused.widget.handlePointerDown(paramTouchEvent);
        this.focused.widget.handlePointerDrag(paramTouchEvent);
        this.focused.widget.handlePress(paramTouchEvent);
        // The button becomes the hit child only if it takes the pointer-down.
        if (bool) {
          this.lastHitChild = this.hitChild = this.focused.widget;
        }
      }
    }
  }

  public Slot getSlot(int paramInt) {
    return ((Slot)this.children.get(paramInt));
  }

  private int indexOf(Slot paramSlot)
  {
    return this.children.indexOf(paramSlot);
  }

  public void focusIndex(int paramInt)
  {
    focusAt(paramInt, null);
  }

  public Slot getFocused() {
    return this.focused; }

  public int indexOfFocused() {
    return indexOf(this.focused);
  }

  public void add(PartButton paramPartButton, Widget paramWidget)
  {
    layoutSlot(new Slot(paramPartButton, paramWidget));
  }

  public void addChild(Widget paramWidget)
  {
    // Only Slots may be children; anything else throws IllegalArgumentException carrying the
    // widget's string form.
    if (paramWidget instanceof Slot)
      super.addChild(paramWidget);
    else
      throw new IllegalArgumentException(paramWidget + "");
  }

  public void addSlot(Slot paramSlot)
  {
    // Does not add anything: it focuses the slot through focusSlot, and does nothing if the slot
    // is not already a child.
    focusSlot(paramSlot, new TouchEvent());
  }

  public void focusSlot(Slot paramSlot, TouchEvent paramTouchEvent)
  {
    int i = indexOf(paramSlot);
    // indexOf gives -1 for a slot that is not a child, and that case is skipped silently.
    if (i != -1)
      focusAt(i, paramTouchEvent);
  }

  public void layoutSlot(Slot paramSlot)
  {
    PartButton localPartButton = paramSlot.widget;
    int i = localPartButton.getX();
    int j = localPartButton.getY();
    int k = paramSlot.item.getX();
    int m = paramSlot.item.getY();
    paramSlot.item.setPosition(k, m);

    switch (this.layout) {
    case 0:
      localPartButton.setPosition(i, j);
      break;
    case 1:
      // Row flow: with nextX 0, spacing 30 and a button 80 wide, the button goes to x 0 and nextX
      // becomes 110; y is forced to nextY, which does not change.
      localPartButton.setPosition(this.nextX, localPartButton.getY());
      localPartButton.posY = this.nextY;

      this.nextX = (localPartButton.getX() + localPartButton.getWidth() + this.spacing);
      break;
    case 2:
      localPartButton.posX = this.nextX;
      // Column flow works the same way: x is pinned to nextX and nextY moves down by the button's
      // height plus spacing.
      localPartButton.setPosition(localPartButton.getX(), this.nextY);

      this.nextY = (localPartButton.getY() + localPartButton.getHeight() + this.spacing);
    }

    // A button already in the group is moved but not added again, though the cursor above has
    // still moved on.
    if (!this.selection.buttons.contains(localPartButton)) {
      localPartButton.setMode((byte)2);
      this.selection.add(localPartButton);
      addChild(paramSlot);

      // The first button added becomes the focused, selected one, so the group always shows
      // content once it has a slot.
      if (this.selection.buttons.size() == 1) {
        this.focused = paramSlot;
        this.selection.selectButton(localPartButton, true);
        localPartButton.setSelected(true);
      }
    }
  }

  public void setSpacing(int paramInt) {
    this.spacing = paramInt;
  }

  public void setOffset(int paramInt1, int paramInt2) {
    this.nextX = paramInt1;
    this.nextY = paramInt2;
  }

  protected boolean handlePress(TouchEvent paramTouchEvent) {
    boolean bool = false;
    int i;
    int j;

    // A press goes to a button only if it had the pointer-down and the point is still inside its
    // bounds.
    if (this.pressedChild != null) {
      i = (int)paramTouchEvent.x;
      j = (int)paramTouchEvent.y;
      PartButton localPartButton = ((Slot)this.pressedChild).widget;
      // Button positions are relative to the group, so the group's position is added to make the
      // hit test work in the caller's coordinates.
      boolean bool1 = Geometry.contains(i, j, this.posX + localPartButton.posX, this.posY + localPartButton.posY, localPartButton.width, localPartButton.height);
      if ((localPartButton.enabled) && (localPartButton.visible) && (bool1)) {
        this.focused = ((Slot)this.pressedChild);

        // The button sees coordinates local to the group; they are put back afterwards so the
        // caller's event is unchanged.
        paramTouchEvent.setPosition(i - this.posX, j - this.posY);
        bool = localPartButton.handlePress(paramTouchEvent);
        paramTouchEvent.setPosition(i, j);

        if (bool) {
          this.lastHitChild = localPartButton;
          this.hitChild = localPartButton;
          // pressedChild is cleared only when the press is taken; otherwise it stays set until the
          // next pointer-down.
          this.pressedChild = null;
          return bool;
        }
      }
    }

    if (this.focused != null) {
      // The focused item gets the event in the caller's coordinates, with no translation.
      bool = this.focused.item.dispatchEvent(paramTouchEvent);
    }

    return bool;
  }

  protected boolean handlePointerDown(TouchEvent paramTouchEvent)
  {
    boolean bool = false;
    int i = (int)paramTouchEvent.x;
    int j = (int)paramTouchEvent.y;

    // The scan stops at the first button that takes the event; a button that is hit but declines
    // still stays in pressedChild while later buttons are tested.
    this.pressedChild = null;
    for (int k = 0; k < this.children.size(); ++k) {
      Slot localSlot = (Slot)this.children.get(k);
      PartButton localPartButton = localSlot.widget;
      boolean bool1 = Geometry.contains(i, j, this.posX + localPartButton.posX, this.posY + localPartButton.posY, localPartButton.width, localPartButton.height);
      if ((localPartButton.enabled) && (localPartButton.visible) && (bool1)) {
        paramTouchEvent.setPosition(i - this.posX, j - this.posY);
        this.pressedChild = localSlot;

        boolean bool2 = localPartButton.handlePointerDown(paramTouchEvent);
        paramTouchEvent.setPosition(i, j);
        if (bool2) {
          return bool2;
        }
      }
    }
    if (this.focused != null) {
      bool = this.focused.item.dispatchEvent(paramTouchEvent);
    }

    return bool;
  }

  protected boolean handlePointerDrag(TouchEvent paramTouchEvent) {
    boolean bool = false;
    int i;
    int j;

    if (this.pressedChild != null) {
      i = (int)paramTouchEvent.x;
      j = (int)paramTouchEvent.y;
      // If the pressed button declines the drag it is dropped, so the following press goes to the
      // focused item instead.
      paramTouchEvent.setPosition(i - this.posX, j - this.posY);
      bool = ((Slot)this.pressedChild).widget.handlePointerDrag(paramTouchEvent);
      paramTouchEvent.setPosition(i, j);
      if (bool) {
        return bool;
      }
      this.pressedChild = null;
    }

    if (this.focused != null) {
      bool = this.focused.item.dispatchEvent(paramTouchEvent);
    }

    return bool;
  }

  public void paintChildren(Renderer paramRenderer, int paramInt1, int paramInt2, int paramInt3) {
    // The focused item is drawn first so every visible button paints on top of it, each placed
    // relative to the given origin.
    if (this.focused != null) {
      Slot localSlot = this.focused;
      if ((localSlot != null) && (localSlot.item.visible)) {
        localSlot.item.render(paramRenderer, paramInt1 + localSlot.item.getX(), paramInt2 + localSlot.item.getY(), paramInt3);
      }
    }
    for (int i = 0; i < this.children.size(); ++i) {
      PartButton localPartButton = ((Slot)this.children.get(i)).widget;
      if (localPartButton.visible)
        localPartButton.paintSelf(paramRenderer, paramInt1 + localPartButton.posX, paramInt2 + localPartButton.posY, paramInt3);
    }
  }

  public final Widget getLastHitChild()
  {
    // When the superclass has no last hit child, this asks the focused slot's item, so a focused
    // slot must be set by then.
    Widget localWidget = super.getLastHitChild();
    if (localWidget == null) {
      localWidget = this.focused.item.getLastHitChild();
    }
    return localWidget;
  }

  // Other spellings the game calls
  public void addTab(Slot paramSlot) { layoutSlot(paramSlot); }
  public void addTab(PartButton paramPartButton, Widget paramWidget) { add(paramPartButton, paramWidget); }
  public void addPair(PartButton paramPartButton, Widget paramWidget) { add(paramPartButton, paramWidget); }
  public void selectTab(int paramInt) { focusIndexWithEvent(paramInt); }
  public void select(int paramInt) { focusIndexWithEvent(paramInt); }
  public void setSelectedIndex(int paramInt) { focusIndexWithEvent(paramInt); }
  public void scrollTo(int paramInt) { focusIndexWithEvent(paramInt); }
  public void selectPanel(Slot paramSlot) { focusSlot(paramSlot, new TouchEvent()); }
  public void showPanel(Slot paramSlot, TouchEvent paramTouchEvent) { focusSlot(paramSlot, paramTouchEvent); }
  public Slot getEntry(int paramInt) { return getSlot(paramInt); }
  public Slot getTab(int paramInt) { return getSlot(paramInt); }
  public Slot getSelected() { return getFocused(); }
  public Slot getSelectedTab() { return getFocused(); }
  public Slot getSelectedPanel() { return getFocused(); }
  public Slot getSelectedEntry() { return getFocused(); }
  public Slot getSelectedSlot() { return getFocused(); }
  public int getSelectedIndex() { return indexOfFocused(); }
  public int getScroll() { return indexOfFocused(); }
  public void setTabSpacing(int paramInt) { setSpacing(paramInt); }
  public void setTabWidth(int paramInt) { setSpacing(paramInt); }
  public void setTabBarOffset(int paramInt1, int paramInt2) { setOffset(paramInt1, paramInt2); }
  public void setTabPosition(int paramInt1, int paramInt2) { setOffset(paramInt1, paramInt2); }
  public void setTabOrigin(int paramInt1, int paramInt2) { setOffset(paramInt1, paramInt2); }
  public void setTabSize(int paramInt1, int paramInt2) { setOffset(paramInt1, paramInt2); }
  public void moveTo(int paramInt1, int paramInt2) { setOffset(paramInt1, paramInt2); }
}
