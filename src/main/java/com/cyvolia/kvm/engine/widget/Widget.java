/*
 * Base of a retained UI tree. Each widget holds a position relative to its parent, a size, enable
 * and visible flags, an ordered child list with a per-parent id map, and listener lists created on
 * first use. Drawing runs through render: it paints the widget, fires the draw listeners, paints
 * the visible children offset by the widget's base point, then strokes the border. Touch events
 * enter through dispatchEvent. Each handler tests the point in parent coordinates, shifts the
 * event into local coordinates, offers it to the children from last-added down, and remembers
 * which child took the pointer-down or the drag so later events go to it. Ids are unique only
 * within one parent and are assigned when a child is added without one.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.ActionListener;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.listener.FrameListener;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A widget base.
 */
public abstract class Widget {
    /**
     * Shared, empty placeholder for widgets that have never had a child; addChild swaps in a
     * private list on the first add, so this instance must never be added to directly.
     */
    private static final ArrayList EMPTY_CHILDREN = new ArrayList(1);

    /**
     * Position in the parent's coordinate space: render adds the parent's base point, and
     * containsPoint compares incoming points against it unchanged.
     */
    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    public byte borderWidth;
    public int borderColor;

    /**
     * -1 means no id; an id is unique only within one parent's childrenById and is reset to -1
     * when the widget is removed from that parent.
     */
    private int id; // Widget unique ID.
    protected int type; // Widget type code, set by subclasses.
    private Widget parent;
    protected boolean enabled; // Enabled flag; a disabled widget receives no touch events.
    protected boolean visible; // Visibility flag it means that this widget can be drawn at frame paint.

    protected boolean initialized;
    /**
     * Set to 1 by a pointer-down inside the bounds, and back to 0 by press handling, by a
     * pointer-down outside the bounds, or by cancelPress.
     */
    protected byte pressState;
    boolean touchMissed; // Set when a pointer-down hit this widget but missed all its children.
    protected List eventListeners;
    long stampA;
    long stampB;

    protected List spareList;
    protected List childListeners;
    protected List drawListeners;

    protected List children;
    protected int nextId;
    /**
     * Maps id to child for findChildById and the duplicate checks; it is created on the first
     * addChild, so it is null until then.
     */
    protected Map childrenById;

    // Cached candidate child targets.
    protected Widget hitChild;
    /**
     * Child that handled the last press; set only by handlePress and cleared at the start of every
     * press, pointer-down and drag.
     */
    protected Widget lastHitChild;
    /**
     * Child that accepted the current pointer-down; press and drag events are routed to it first.
     */
    Widget pressedChild;
    /**
     * Child that owns the current drag; later drag events go straight to it until it rejects one
     * or the pointer leaves this widget.
     */
    Widget draggedChild;
    public Object userData;

    public Widget() {
        this.posX = 0;
        this.posY = 0;
        this.width = 0;
        this.height = 0;
        this.id = -1;
        this.borderWidth = 0;
        this.borderColor = 65280;
        this.eventListeners = null;
        this.spareList = null;
        this.childListeners = null;
        this.drawListeners = null;
        this.children = Widget.EMPTY_CHILDREN;
        this.nextId = 0;
        this.childrenById = null;
        this.parent = null;
        this.enabled = true;
        this.visible = true;
        this.initialized = true;
        this.pressState = 0;
        this.touchMissed = false;
        this.stampA = 0L;
        this.stampB = 0L;
        this.hitChild = null;
        this.lastHitChild = null;
        this.pressedChild = null;
        this.draggedChild = null;
    }

    /**
     * Scans upward from nextId for the first id not already in childrenById and leaves nextId one
     * past it. For example, with nextId 0 and ids 0 and 1 taken by setId, it returns 2 and nextId
     * becomes 3. It needs childrenById to be non-null, which addChild ensures before calling it.
     */
    private int allocateId() {
        int candidate;
        do {
            candidate = this.nextId++;
        } while(this.childrenById.get(candidate) != null);

        return candidate;
    }

    public final int getY() {
        return this.posY;
    }

    /**
     * Used when searching children for a target, so hidden or disabled children are skipped
     * without being asked.
     */
    public final boolean isActive() {
        return this.enabled && this.visible;
    }

    /**
     * Clears the pressed state and notifies every event listener through onStop; the drag handler
     * calls it on a child that loses the pointer.
     */
    public final void cancelPress() {
        this.pressState = (byte)0;
        if(this.eventListeners != null) {
            for(int i = 0; i < this.eventListeners.size(); ++i) {
                ((EventListener)this.eventListeners.get(i)).onStop(this);
            }
        }

    }

    public final void notifyPress() {
        if(this.eventListeners != null) {
            for(int i = 0; i < this.eventListeners.size(); ++i) {
                this.eventListeners.get(i);
            }
        }

    }

    public final void clearEventListeners() {
        if(this.eventListeners != null) {
            this.eventListeners.clear();
        }
    }

    public final Widget getParent() {
        return this.parent;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * childListeners get onStart on every addChild and onEnd on every removal. Each listener list
     * is created on first use and ignores a listener already present (compared by equals), so
     * adding one twice registers it once.
     */
    public final void addChildListener(ActionListener listener) {
        if(this.childListeners == null) {
            this.childListeners = new ArrayList();
        } else if(this.childListeners.indexOf(listener) != -1) {
            return;
        }

        this.childListeners.add(listener);
    }

    /**
     * drawAfter listeners run after paintSelf and before the children, and drawBefore listeners
     * run after the children; the same duplicate rule as addChildListener applies.
     */
    public final void addDrawListener(FrameListener listener) {
        if(this.drawListeners == null) {
            this.drawListeners = new ArrayList();
        } else if(this.drawListeners.indexOf(listener) != -1) {
            return;
        }

        this.drawListeners.add(listener);
    }

    /**
     * Event listeners receive onRelease and onHit from the touch handlers, and onStop from
     * cancelPress.
     */
    public final void addEventListener(EventListener listener) {
        if(this.eventListeners == null) {
            this.eventListeners = new ArrayList();
        } else if(this.eventListeners.indexOf(listener) != -1) {
            return;
        }

        this.eventListeners.add(listener);
    }

    /**
     * Detaches the child from any previous parent first, so the child leaves its old parent's
     * list; adding a widget to itself throws IllegalArgumentException.
     */
    public void addChild(Widget child) {
        if(child == this) {
            throw new IllegalArgumentException("不能添加自己");
        } else {
            if(child.parent != null) {
                child.removeFromParent();
            }

            if(this.childrenById == null) {
                this.childrenById = new HashMap();
            } else if(child.id != -1 && this.childrenById.get(child.id) != null) {
                throw new IllegalArgumentException("重复的ID， " + child.id);
            }

            // Replaces the shared placeholder with this widget's own list before the first add.
            if(this.children.isEmpty() && this.children == Widget.EMPTY_CHILDREN) {
                this.children = new ArrayList();
            }

            this.children.add(child);
            child.parent = this;
            // onStart fires before an id is allocated, so a child added without an id still has id
            // -1 inside the listener.
            if(this.childListeners != null && this.childListeners.size() > 0) {
                for(int i = 0; i < this.childListeners.size(); ++i) {
                    ((ActionListener)this.childListeners.get(i)).onStart(child);
                }
            }

            if(child.id == -1) {
                child.id = this.allocateId();
            }

            this.childrenById.put(child.id, child);
        }
    }

    /**
     * Draws at this widget's own position, so a root is placed by posX and posY; children are
     * drawn through render with the offsets added by paintChildren.
     */
    public void draw(Renderer renderer, int alpha) {
        this.render(renderer, this.posX, this.posY, alpha);
    }

    protected abstract void paintSelf(Renderer renderer, int x, int y, int alpha);

    /**
     * Action 0 goes to handlePointerDown, 1 to handlePress and 2 to handlePointerDrag; any other
     * action, or a disabled or hidden widget, returns false.
     */
    public boolean dispatchEvent(TouchEvent event) {
        boolean handled = false;
        if(this.enabled && this.visible) {
            switch(event.action) {
            case 0:
                handled = this.handlePointerDown(event);
                break;
            case 1:
                handled = this.handlePress(event);
                break;
            case 2:
                handled = this.handlePointerDrag(event);
            }
        }

        return handled;
    }

    protected abstract void onUpdate(int delta);

    public final void removeChildListener(ActionListener listener) {
        if(this.childListeners != null) {
            this.childListeners.remove(listener);
        }
    }

    public final void removeEventListener(EventListener listener) {
        if(this.eventListeners != null) {
            this.eventListeners.remove(listener);
        }
    }

    /**
     * Children are painted in list order, so later children draw over earlier ones, and the event
     * handlers search in reverse to match. An entry whose fetch or cast throws is skipped instead
     * of stopping the pass.
     */
    protected void paintChildren(Renderer renderer, int x, int y, int alpha) {
        for(int i = 0; i < this.children.size(); ++i) {
            Widget child;
            try {
                child = (Widget)this.children.get(i);
            } catch (Exception e) {
                continue;
            }

            if(child.visible) {
                child.render(renderer, child.posX + x, child.posY + y, alpha);
            }
        }

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Receives the event in parent coordinates and returns false when the point is outside. If a
     * child took the pointer-down, that child gets the event in local coordinates first; if it
     * accepts, it becomes hitChild and lastHitChild and the event is left in local coordinates.
     * Otherwise the coordinates are restored and this widget's listeners get onHit.
     */
    protected boolean handlePress(TouchEvent event) {
        boolean handled = false;
        this.lastHitChild = null;
        int x = (int)event.x;
        int y = (int)event.y;
        this.pressState = 0;
        if(this.containsPoint(x, y)) {
            if(this.pressedChild != null) {
                event.setPosition(x - this.posX, y - this.posY);
                if(this.pressedChild.dispatchEvent(event)) {
                    this.hitChild = this.pressedChild;
                    this.lastHitChild = this.pressedChild;
                    this.pressedChild = null;
                    return true;
                }

                event.setPosition(x, y);
            }

            this.touchMissed = false;
            if(this.eventListeners != null) {
                for(int j = 0; j < this.eventListeners.size(); ++j) {
                    ((EventListener)this.eventListeners.get(j)).onHit(this, event);
                }
            }
            handled = true;
        }

        return handled;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The order is paintSelf, drawAfter listeners, children, drawBefore listeners, then the
     * border, so the border is stroked over the children.
     */
    public void render(Renderer renderer, int baseX, int baseY, int alpha) {
        this.paintSelf(renderer, baseX, baseY, alpha);
        int x;
        if(this.drawListeners != null) {
            for(x = 0; x < this.drawListeners.size(); ++x) {
                ((FrameListener)this.drawListeners.get(x)).drawAfter(renderer, baseX, baseY);
            }
        }

        this.paintChildren(renderer, baseX, baseY, alpha);
        if(this.drawListeners != null) {
            for(x = 0; x < this.drawListeners.size(); ++x) {
                ((FrameListener)this.drawListeners.get(x)).drawBefore(renderer, baseX, baseY);
            }
        }

        if(this.borderWidth > 0) {
            renderer.setColor(this.borderColor);

            // Each pass strokes a rectangle inset one pixel further; for example, width 10 with
            // borderWidth 2 gives a 9x9 rectangle at the base point and a 7x7 one at offset 1.
            for(x = 0; x < this.borderWidth; ++x) {
                renderer.strokeRect((float)(baseX + x), (float)(baseY + x), this.width - x * 2 - 1, this.height - x * 2 - 1);
            }
        }

    }

    /**
     * Takes the point in the parent's coordinate space, since posX and posY are relative to the
     * parent.
     */
    public final boolean containsPoint(int x, int y) {
        return Geometry.contains(x, y, this.posX, this.posY, this.width, this.height);
    }

    /**
     * Resets all per-gesture tracking, so every new gesture starts clean even when the point
     * misses. Inside the bounds, the event is shifted into local coordinates and offered to active
     * children from last to first; the first child that accepts becomes hitChild and pressedChild.
     * If none accepts, touchMissed is set and the listeners get onRelease. Any point inside
     * returns true, which stops a parent's search at this widget, and the event's coordinates are
     * always restored before returning.
     */
    protected boolean handlePointerDown(TouchEvent event) {
        int x = (int)event.x;
        int y = (int)event.y;
        this.hitChild = null;
        this.lastHitChild = null;
        this.pressedChild = null;
        this.draggedChild = null;
        this.touchMissed = false;
        this.pressState = 0;
        if(this.containsPoint(x, y)) {
            this.pressState = (byte)1;
            event.setPosition(x - this.posX, y - this.posY);

            // Topmost children get the event first.
            for(int i = this.children.size() - 1; i >= 0; --i) {
                Widget child;
                if((child = (Widget)this.children.get(i)).isActive() && child.dispatchEvent(event)) {
                    this.hitChild = child;
                    this.pressedChild = child;
                    event.setPosition(x, y);
                    return true;
                }
            }

            event.setPosition(x, y);
            this.touchMissed = true;
            if(this.eventListeners != null) {
                for(int j = 0; j < this.eventListeners.size(); ++j) {
                    ((EventListener)this.eventListeners.get(j)).onRelease(this, event);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public Widget getChild(int index) {
        return (Widget)this.children.get(index);
    }

    /**
     * Inside the bounds, the event is shifted to local coordinates. With no drag owner yet, the
     * pressed child claims the drag if it still contains the point; it then gets notifyPress and
     * the event, and the event stays local. Otherwise pressedChild is dropped and the children are
     * searched top-down, as for pointer-down. An existing drag owner that rejects the event gets
     * cancelPress and loses both roles. Outside the bounds, the drag owner's press is cancelled,
     * or this widget's own press when no child owns the drag, and false is returned.
     */
    protected boolean handlePointerDrag(TouchEvent event) {
        boolean handled = false;
        this.lastHitChild = null;
        int x = (int)event.x;
        int y = (int)event.y;
        if(this.containsPoint(x, y)) {
            event.setPosition(x - this.posX, y - this.posY);
            if(this.draggedChild == null) {
                if(this.pressedChild != null) {
                    // event.x and event.y are now local to this widget, which is the coordinate
                    // space the child's containsPoint expects.
                    if(this.pressedChild.containsPoint((int)event.x, (int)event.y)) {
                        this.draggedChild = this.pressedChild;
                        this.draggedChild.notifyPress();
                        this.draggedChild.dispatchEvent(event);
                        return true;
                    }

                    this.pressedChild = null;
                }

                for(int i = this.children.size() - 1; i >= 0; --i) {
                    Widget child;
                    if((child = (Widget)this.children.get(i)).isActive() && child.dispatchEvent(event)) {
                        this.hitChild = child;
                        this.draggedChild = child;
                        event.setPosition(x, y);
                        return true;
                    }
                }

                event.setPosition(x, y);
                if(this.eventListeners != null) {
                    for(int j = 0; j < this.eventListeners.size(); ++j) {
                        this.eventListeners.get(j);
                    }
                }
            } else if(!this.draggedChild.dispatchEvent(event)) {
                this.draggedChild.cancelPress();
                this.draggedChild = null;
                this.pressedChild = null;
                event.setPosition(x, y);
                if(this.eventListeners != null) {
                    for(int j = 0; j < this.eventListeners.size(); ++j) {
                        this.eventListeners.get(j);
                    }
                }
            }

            handled = true;
        } else if(this.draggedChild != null) {
            event.setPosition(x - this.posX, y - this.posY);
            this.draggedChild.cancelPress();
            this.draggedChild = null;
            this.pressedChild = null;
            event.setPosition(x, y);
        } else {
            this.pressedChild = null;
            this.cancelPress();
        }

        return handled;
    }

    /**
     * This widget's onUpdate runs before any child's update in the same call.
     */
    public void update(int delta) {
        this.onUpdate(delta);
        if(this.drawListeners != null) {
            for(int listNum = this.drawListeners.size() - 1; listNum >= 0; --listNum) {
                this.drawListeners.get(listNum);
            }
        }

        this.updateChildren(delta);
        if(this.drawListeners != null) {
            for(int i = this.drawListeners.size() - 1; i >= 0; --i) {
                this.drawListeners.get(i);
            }
        }

    }

    public final int indexOfChild(Widget child) {
        return this.children.indexOf(child);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Removes the given child; returns whether it was found and removed.
    public final boolean removeChild(Widget child) {
        // Goes through removeChildAt, so the childListeners get onEnd and the child's id is reset.
        int index = this.children.indexOf(child);
        if(index != -1) {
            Widget childWidget = this.removeChildAt(index);
            return childWidget != null;
        } else {
            return false;
        }
    }

    public final boolean handleEvent(TouchEvent event) {
        return this.dispatchEvent(event);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Returns null for an out-of-range index instead of throwing. After onEnd fires, the child is
     * dropped from childrenById, detached and given id -1, so re-adding it anywhere allocates a
     * fresh id unless setId is called first.
     */
    public Widget removeChildAt(int index) {
        Widget result = null;
        if(index >= 0 && index < this.children.size()) {
            Object removed = this.children.remove(index);
            Widget child;
            if(removed == null) {
                child = null;
            } else {
                child = (Widget)removed;
                if(this.childListeners != null && this.childListeners.size() > 0) {
                    for(int i = 0; i < this.childListeners.size(); ++i) {
                        ((ActionListener)this.childListeners.get(i)).onEnd(child);
                    }
                }

                this.childrenById.remove(child.id);
                child.parent = null;
                child.id = -1;
            }

            result = child;
        }

        return result;
    }

    /**
     * Fires onEnd for each child and detaches it, then clears the id map and restarts id
     * allocation from 0.
     */
    public void removeAllChildren() {
        for(int i = 0; i < this.children.size(); ++i) {
            Widget child = (Widget)this.children.get(i);
            if(this.childListeners != null && this.childListeners.size() > 0) {
                for(int j = 0; j < this.childListeners.size(); ++j) {
                    ((ActionListener)this.childListeners.get(j)).onEnd(child);
                }
            }

            child.parent = null;
            child.id = -1;
        }

        if(this.childrenById != null) {
            this.childrenById.clear();
        }

        this.nextId = 0;
        this.children.clear();
    }

    /**
     * Follows lastHitChild links down to the deepest widget that handled the last press. For
     * example, a chain from root to panel to button, where button has no lastHitChild, returns
     * button; the result is null when this widget has no lastHitChild.
     */
    public Widget getLastHitChild() {
        Widget result = null;
        if(this.lastHitChild != null) {
            if((result = this.lastHitChild.getLastHitChild()) == null) {
                result = this.lastHitChild;
            }
        }

        return result;
    }

    /**
     * For an attached widget, the parent's map is rekeyed, and any id already in it is rejected,
     * this widget's own current id included. A detached widget takes any id, which addChild checks
     * later.
     */
    public final void setId(int id) {
        if(this.parent != null) {
            if(this.parent.childrenById.get(id) != null) {
                throw new IllegalArgumentException("重复ID, " + id);
            }

            this.parent.childrenById.remove(this.id);
            this.parent.childrenById.put(id, this);
        }

        this.id = id;
    }

    /**
     * Returns null before this widget has ever had a child added, or when no child has that id.
     */
    public final Widget findChildById(int id) {
        return this.childrenById != null?(Widget)this.childrenById.get(id):null;
    }

    /**
     * Uses the same skip-on-exception rule as paintChildren; children are updated in list order.
     */
    protected final void updateChildren(int delta) {
        for(int i = 0; i < this.children.size(); ++i) {
            Widget child;
            try {
                child = (Widget)this.children.get(i);
            } catch (Exception e) {
                continue;
            }

            child.update(delta);
        }
    }

    public int getChildCount() {
        return this.children.size();
    }

    @Override
    public String toString() {
        String text = super.toString() + " ID=" + this.id + " type=" + this.type + " x=" + this.posX + " y=" + this.posY + " w=" + this.getWidth() + " h=" + this.getHeight() + " parent=";
        // The parent is shown as its class name and identity hash, or as null when the widget is
        // detached.
        return text + (this.parent == null?null:this.parent.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this.parent)));
    }

    public final void removeFromParent() {
        if(this.parent != null) {
            // removeChild removes this widget from the parent's list and map and fires the parent's
            // onEnd listeners.
            this.parent.removeChild(this);
            this.parent = null;
        }

    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }

    public final int getX() {
        return this.posX;
    }

    // Other spellings the game calls
    public void add(Widget child) { this.addChild(child); }
    public void addComponent(Widget child) { this.addChild(child); }
    public Widget findById(int id) { return this.findChildById(id); }
    public Widget find(int id) { return this.findChildById(id); }
    public Widget findChild(int id) { return this.findChildById(id); }
    public boolean remove(Widget child) { return this.removeChild(child); }
    public void removeAll() { this.removeAllChildren(); }
    public void clearChildren() { this.removeAllChildren(); }
    public void dispose() { this.removeAllChildren(); }
    public int indexOf(Widget child) { return this.indexOfChild(child); }
    public Widget getChildAt(int index) { return this.getChild(index); }
    public Widget getComponent(int index) { return this.getChild(index); }
    public int getComponentCount() { return this.getChildCount(); }
    public void setLocation(int x, int y) { this.setPosition(x, y); }
    public void setTouchable(boolean enabled) { this.setEnabled(enabled); }
    public void setTouchEnabled(boolean enabled) { this.setEnabled(enabled); }
    public void setFocusable(boolean enabled) { this.setEnabled(enabled); }
    public boolean isShown() { return this.visible; }
    public void setShown(boolean visible) { this.setVisible(visible); }
    public boolean handleInput(TouchEvent event) { return this.dispatchEvent(event); }
    public void draw(Renderer renderer, int x, int y, int alpha) { this.render(renderer, x, y, alpha); }
    public void paintAt(Renderer renderer, int x, int y, int alpha) { this.render(renderer, x, y, alpha); }
    public void paint(Renderer renderer, int alpha) { this.draw(renderer, alpha); }
    public Widget getFocusedChild() { return this.getLastHitChild(); }
    public void setListener(EventListener listener) { this.addEventListener(listener); }
    public void setClickListener(EventListener listener) { this.addEventListener(listener); }
    public void setHandler(EventListener listener) { this.addEventListener(listener); }
    public void setTouchListener(EventListener listener) { this.addEventListener(listener); }
    public void setActionListener(EventListener listener) { this.addEventListener(listener); }
    public void setEventListener(EventListener listener) { this.addEventListener(listener); }

    /**
     * Position on screen: the sum of this widget's and all its ancestors' positions.
     */
    public int getAbsoluteX() {
        return this.parent == null ? this.posX : this.posX + this.parent.getAbsoluteX();
    }

    public int getAbsoluteY() {
        return this.parent == null ? this.posY : this.posY + this.parent.getAbsoluteY();
    }
    public void clear() { this.removeAllChildren(); }
    public boolean isPressed() { return this.pressState == 1; }
    public final boolean isAttached() { return this.parent != null; }
    public void onAttach(EventListener listener) { this.addEventListener(listener); }
    public void setActionHandler(EventListener listener) { this.addEventListener(listener); }
}
