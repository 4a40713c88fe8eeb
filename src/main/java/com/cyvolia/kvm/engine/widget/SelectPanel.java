/*
 * Container that shows one child, the selected one, and passes touches only to that child. The
 * selection is kept as a 0-based selectedIndex but exposed as a 1-based position. Adding the first
 * child selects it, removing children clamps the selection, and removeAllChildren resets it to -1.
 * The pointer handlers track hitChild, pressedChild and draggedChild across a gesture and
 * translate event coordinates into the panel's space for the child. If the child doesn't take the
 * event, they restore the coordinates and notify the panel's own listeners.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectPanel extends SimpleWidget {
    /**
     * Select listeners notified by selectIndex, separate from the inherited eventListeners.
     */
    protected ArrayList listeners = new ArrayList();
    /**
     * -1 means no child is selected.
     */
    private int selectedIndex = -1;

    @Override
    public void addChild(Widget widget) {
        super.addChild(widget);
        // Only the first child added changes the selection; later additions keep it.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
    }

    public final boolean addSelectListener(SelectListener selectListener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        // A listener already present is not added again, and the call still returns true.
        return this.listeners.contains(selectListener) ? true : this.listeners.add(selectListener);
    }

    @Override
    protected void paintChildren(Renderer renderer, int x, int y, int dt) {
        // only the selected child is drawn, centred in the panel
        if (!this.children.isEmpty()) {
            Widget widget = (Widget) this.children.get(this.selectedIndex);
            if (widget.isVisible()) {
                // Overwrites the child's own position on every paint, so it always sits centred.
                widget.setPosition((getWidth() - widget.getWidth()) / 2, (getHeight() - widget.getHeight()) / 2);
                widget.render(renderer, widget.getX() + x, widget.getY() + y, dt);
            }
        }
    }

    /**
     * Ends a gesture. The child pressed on pointer-down gets the event first, in panel-local
     * coordinates; if it consumes it, it is recorded as hit and pressedChild is cleared. Otherwise
     * the coordinates are restored and listeners get onHit. Returns false only when the point is
     * outside.
     */
    @Override
    protected boolean handlePress(TouchEvent touchEvent) {
        this.lastHitChild = null;
        boolean z = true;
        int i = (int) touchEvent.x;
        int i2 = (int) touchEvent.y;
        this.pressState = 0;
        if (containsPoint(i, i2)) {
            if (this.pressedChild != null) {
                touchEvent.setPosition(i - this.posX, i2 - this.posY);
                if (this.pressedChild.dispatchEvent(touchEvent)) {
                    this.hitChild = this.pressedChild;
                    this.lastHitChild = this.pressedChild;
                    this.pressedChild = null;
                    return true;
                }
                touchEvent.setPosition(i, i2);
            }
            this.touchMissed = false;
            if (this.eventListeners != null) {
                for (int i3 = 0; i3 < this.eventListeners.size(); i3++) {
                    ((EventListener) this.eventListeners.get(i3)).onHit(this, touchEvent);
                }
            }
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Starts a gesture by clearing all tracking fields. The reverse scan stops only at
     * selectedIndex, so only the selected child can take the press; with no selection (-1) the
     * scan falls through. If the child is inactive or declines, touchMissed is set and listeners
     * get onRelease.
     */
    @Override
    protected boolean handlePointerDown(TouchEvent touchEvent) {
        int i = 0;
        boolean z = true;
        int i2 = (int) touchEvent.x;
        int i3 = (int) touchEvent.y;
        this.hitChild = null;
        this.lastHitChild = null;
        this.pressedChild = null;
        this.draggedChild = null;
        this.touchMissed = false;
        this.pressState = 0;
        if (containsPoint(i2, i3)) {
            this.pressState = 1;
            touchEvent.setPosition(i2 - this.posX, i3 - this.posY);
            int size = this.children.size() - 1;
            while (true) {
                if (size < 0) {
                    break;
                } else if (size != this.selectedIndex) {
                    size--;
                } else {
                    Widget widget = (Widget) this.children.get(size);
                    if (!widget.isActive() || !widget.dispatchEvent(touchEvent)) {
                        break;
                    }
                    this.hitChild = widget;
                    this.pressedChild = widget;
                    touchEvent.setPosition(i2, i3);
                    return true;
                }
            }
            touchEvent.setPosition(i2, i3);
            this.touchMissed = true;
            if (this.eventListeners != null) {
                while (i < this.eventListeners.size()) {
                    ((EventListener) this.eventListeners.get(i)).onRelease(this, touchEvent);
                    i++;
                }
            }
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Takes a 1-based position: selectIndex(1) selects the first child, while 0 or a value above
     * getCount() throws IndexOutOfBoundsException carrying the value. Listeners are notified on
     * every valid call, even when the selection doesn't change.
     */
    public void selectIndex(int i) {
        if (i > 0 && i <= getCount()) {
            this.selectedIndex = i - 1;
            if (this.listeners != null) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((SelectListener) it.next()).onSelected(this);
                }
            }
        } else {
            throw new IndexOutOfBoundsException("" + i);
        }
    }

    /**
     * Inside the panel, the pressed child becomes the dragged one only while the point stays
     * within it, and it gets notifyPress first. Once the point leaves that child, the selected
     * child is tried afresh. A dragged child that declines a move is cancelled and dropped.
     * Leaving the panel cancels the dragged child, or the panel's own press when none is dragged,
     * and returns false.
     */
    @Override
    protected boolean handlePointerDrag(TouchEvent touchEvent) {
        boolean z;
        this.lastHitChild = null;
        int i = (int) touchEvent.x;
        int i2 = (int) touchEvent.y;
        if (containsPoint(i, i2)) {
            touchEvent.setPosition(i - this.posX, i2 - this.posY);
            if (this.draggedChild == null) {
                if (this.pressedChild != null) {
                    if (this.pressedChild.containsPoint((int) touchEvent.x, (int) touchEvent.y)) {
                        this.draggedChild = this.pressedChild;
                        this.draggedChild.notifyPress();
                        this.draggedChild.dispatchEvent(touchEvent);
                        return true;
                    }
                    this.pressedChild = null;
                }
                int size = this.children.size() - 1;
                while (true) {
                    if (size < 0) {
                        break;
                    } else if (size != this.selectedIndex) {
                        size--;
                    } else {
                        Widget widget = (Widget) this.children.get(size);
                        if (!widget.isActive() || !widget.dispatchEvent(touchEvent)) {
                            break;
                        }
                        this.hitChild = widget;
                        this.draggedChild = widget;
                        touchEvent.setPosition(i, i2);
                        return true;
                    }
                }
                touchEvent.setPosition(i, i2);
                if (this.eventListeners != null) {
                    for (int i3 = 0; i3 < this.eventListeners.size(); i3++) {
                        this.eventListeners.get(i3);
                    }
                }
            } else if (!this.draggedChild.dispatchEvent(touchEvent)) {
                this.draggedChild.cancelPress();
                this.draggedChild = null;
                this.pressedChild = null;
                touchEvent.setPosition(i, i2);
                if (this.eventListeners != null) {
                    for (int i4 = 0; i4 < this.eventListeners.size(); i4++) {
                        this.eventListeners.get(i4);
                    }
                }
            }
            z = true;
        } else {
            if (this.draggedChild != null) {
                touchEvent.setPosition(i - this.posX, i2 - this.posY);
                this.draggedChild.cancelPress();
                this.draggedChild = null;
                this.pressedChild = null;
                touchEvent.setPosition(i, i2);
            } else {
                this.pressedChild = null;
                cancelPress();
            }
            z = false;
        }
        return z;
    }

    /**
     * 1-based; 0 when nothing is selected.
     */
    public int getSelectedPosition() {
        return this.selectedIndex + 1;
    }

    @Override
    public Widget removeChildAt(int i) {
        Widget removeChildAt = super.removeChildAt(i);
        if (removeChildAt != null) {
            // Clamps to the new last index: with three children and index 2 selected, removing one
            // moves it to 1. Removing the only child leaves -1.
            int size = this.children.size() - 1;
            if (this.selectedIndex > size) {
                this.selectedIndex = size;
            }
        }
        return removeChildAt;
    }

    public final int getCount() {
        return this.children.size();
    }

    @Override
    public void removeAllChildren() {
        super.removeAllChildren();
        this.selectedIndex = -1;
    }

    /**
     * Converts the 1-based position back to an index.
     */
    public final Widget getSelected() {
        return getChild(getSelectedPosition() - 1);
    }

    // Other spellings the game calls
    public int getCurrent() { return getSelectedPosition(); }
    public int getCurrentPage() { return getSelectedPosition(); }
    public int getNowPage() { return getSelectedPosition(); }
    public int getPageIndex() { return getSelectedPosition(); }
    public int getPage() { return getSelectedPosition(); }
    public int getSelectedIndex() { return getSelectedPosition(); }
    public void setCurrentPage(int position) { selectIndex(position); }
    public void setNowPage(int position) { selectIndex(position); }
    public void setSelectedIndex(int position) { selectIndex(position); }
    public int getPageCount() { return getCount(); }
    public int getItemCount() { return getCount(); }
    public Widget getItem(int index) { return getChild(index); }
    public Widget getCurrentItem() { return getSelected(); }
    public Widget getSelectedItem() { return getSelected(); }
    public Widget getPageComponent() { return getSelected(); }
    public void addPage(Widget child) { addChild(child); }
    public void addItem(Widget child) { addChild(child); }
    public void clear() { removeAllChildren(); }
    public void setListener(SelectListener listener) { addSelectListener(listener); }
    public void setItemListener(SelectListener listener) { addSelectListener(listener); }
    public void setPageListener(SelectListener listener) { addSelectListener(listener); }
}
