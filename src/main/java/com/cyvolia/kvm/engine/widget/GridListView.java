/*
 * Scrollable grid container. layoutGrid positions children in columns or rows and measures the
 * content size. paintChildren clamps the scroll to that size, clips, draws only visible children
 * and adds a scrollbar when the content is taller than the view. Adding or removing children, or
 * changing orientation, sets dirty, and the next onUpdate repeats the last layout while keeping
 * the scroll position. Touches go to the child under the pointer in content coordinates until a
 * move of more than 15 pixels on scrollable content hands the gesture to the Scroller.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.util.Scroller;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

public class GridListView extends FadeView {
    /**
     * With 0, layout stacks children into columns and paint scrolls horizontally; with 1, layout
     * runs children into rows and paint scrolls vertically.
     */
    protected int orientation;
    protected Scroller scroller;
    /**
     * Content offset along the scrolling axis, zero or negative once paintChildren has clamped it.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Size of the laid-out grid as measured by layoutGrid.
     */
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Arguments of the last layoutGrid call, kept so onUpdate can repeat the layout.
     */
    private int columnCount;
    private int rowCount;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Set when the children or the orientation change, and cleared once onUpdate has re-laid the
     * grid.
     */
    private boolean dirty;
    /**
     * True while the scroller has accepted a drag; the next press then ends the scroll instead of
     * reaching children.
     */
    private boolean dragging;
    /**
     * Set when the pointer travels more than 15 pixels on scrollable content, which keeps the
     * press from reaching the child.
     */
    private boolean moved;
    protected boolean showScrollbar;
    /**
     * Touch-down point, the origin for the 15-pixel move test.
     */
    private int downX, downY;

    public GridListView() {
        this.orientation = 0;
        this.scroller = new Scroller();
        this.scrollX = 0;
        this.scrollY = 0;
        this.showScrollbar = true;
        this.dragging = false;
        this.moved = false;
        this.type = 90;
    }

    public final void setShowScrollbar(boolean b) {
        this.showScrollbar = b;
    }

    @Override
    public final void onUpdate(int tick) {
        super.onUpdate(tick);
        if (dirty) {
            // The scroll position is saved because layoutGrid zeroes it. setOrientation sets dirty
            // again, which is why the flag is cleared only at the end.
            int tmpX = this.scrollX;
            int tmpY = this.scrollY;
            setOrientation(this.orientation);
            layoutGrid(columnCount, rowCount, horizontalSpacing, verticalSpacing);
            this.setScrollPosition(tmpX, tmpY);
            this.dirty = false;
        }
    }

    @Override
    protected void paintChildren(Renderer g, int x, int y, int alpha) {
        // Scrolling applies only along the axis that overflows. For example, height 200 with
        // content 500 allows scrollY from -300 to 0, and content that fits pins the offset to 0.
        if (this.orientation == 1) {
            if (this.height < this.contentHeight) { // Vertical
                this.scrollY = this.scroller.applyY(this.scrollY);
                final int limitY = this.height - this.contentHeight;
                if (this.scrollY < limitY) {
                    this.scrollY = limitY;
                } else if (this.scrollY > 0) {
                    this.scrollY = 0;
                }
            } else {
                this.scrollY = 0;
            }
        } else { // Horizontal
            if (this.width < this.contentWidth) {
                this.scrollX = this.scroller.applyX(this.scrollX);
                final int limitX = this.width - this.contentWidth;
                if (this.scrollX < limitX) {
                    this.scrollX = limitX;
                } else if (this.scrollX > 0) {
                    this.scrollX = 0;
                }
            } else {
                this.scrollX = 0;
            }
        }

        g.clipRect(x, y, this.width, this.height);

        for (int i = 0; i < this.children.size(); i++) {
            final Widget widget = (Widget) this.children.get(i);
            // Skips children whose scrolled rectangle lies wholly outside the viewport; touching
            // an edge still counts as visible.
            if (widget.getX() + widget.getWidth() + this.scrollX >= 0
                    && widget.getY() + widget.getHeight() + this.scrollY >= 0
                    && widget.getX() + this.scrollX <= getWidth()
                    && widget.getY() + this.scrollY <= getHeight()) {
                widget.render(g, widget.getX() + x + this.scrollX,
                        widget.getY() + y + this.scrollY, alpha);
            }
        }

        g.clear();

        // The track is the height less 10. The thumb length is the visible fraction of the track,
        // and its offset is the scrolled fraction. For example, height 210, content 400 and
        // scrollY -100 give a track of 200 and a thumb 100 long drawn 50 below the track top.
        if (showScrollbar && this.height < this.contentHeight) {
            int h = this.height - 10;
            int length = (int) ((float) h / contentHeight * h);
            int position = (int) (((float) scrollY / contentHeight) * h);
            g.setColor(0x000000);
            g.fillRectEx(this.width + x - 10, y + 5, 5, h, 5, 5);
            g.setColor(0x4a4139);
            g.fillRectEx(this.width + x - 10, -position + y + 5, 5, length, 5, 5);
        }
    }

    @Override
    protected final boolean handlePress(TouchEvent event) {
        final int eventX = (int) event.x;
        final int eventY = (int) event.y;

        // A touch outside cancels the child's pending press.
        if (!this.containsPoint(eventX, eventY)) {
            if (this.hitChild != null) {
                this.hitChild.cancelPress();
            }
            return false;
        }
        // A press that ends a drag only gives the scroller its last sample and forgets the pressed
        // child, so no child sees it.
        if (this.dragging) {
            this.scroller.track(event.action, eventX, eventY);
            this.dragging = false;
            this.pressedChild = null;
            this.hitChild = null;
            return false;
        } else {
            this.lastHitChild = null;
            // The event reaches children only when the pointer stayed put and the child hit on
            // down is still the pressed one. Coordinates are moved into content space, and the
            // topmost child is tried first.
            if (!moved && this.hitChild != null && this.hitChild == pressedChild) {
                event.setPosition(eventX - this.posX - this.scrollX, eventY - this.posY - this.scrollY);
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    Widget widget = (Widget) this.children.get(i);
                    if (widget.isActive() && widget.dispatchEvent(event)) {
                        event.setPosition(eventX, eventY);
                        this.lastHitChild = widget;
                        return true;
                    }
                }
                event.setPosition(eventX, eventY);
            }
            touchMissed = false;
            if (this.eventListeners != null) {
                for (int i = 0; i < this.eventListeners.size(); i++) {
                    ((EventListener) this.eventListeners.get(i)).onHit(this, event);
                }
            }
        }
        return true;
    }

    @Override
    protected final boolean handlePointerDown(TouchEvent event) {
        final int eventX = (int) event.x;
        final int eventY = (int) event.y;

        // Recorded before the containment check, so the move test always measures from the latest
        // down.
        this.downX = eventX;
        this.downY = eventY;
        this.moved = false;

        if (!this.containsPoint(eventX, eventY)) {
            if (this.hitChild != null) this.hitChild.cancelPress();
            return false;
        }
        this.scroller.reset();
        this.scroller.track(event.action, (int) event.x, (int) event.y);

        if (hitChild != null) {
            hitChild.cancelPress();
        }
        hitChild = null;
        lastHitChild = null;
        touchMissed = false;
        // Converted into content coordinates. The first active child to accept, searching topmost
        // first, becomes both hitChild and pressedChild, which handlePress compares later.
        event.setPosition(eventX - this.posX - this.scrollX, eventY - this.posY - this.scrollY);
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final Widget widget = (Widget) this.children.get(i);
            if (widget.isActive() && widget.dispatchEvent(event)) {
                hitChild = widget;
                pressedChild = widget;
                event.setPosition(eventX, eventY);
                return true;
            }
        }
        event.setPosition(eventX, eventY);
        // No child took the touch, so the view records the press time and notifies its own
        // listeners.
        touchMissed = true;
        stampA = System.currentTimeMillis();
        if (this.eventListeners != null) {
            for (int i = 0; i < this.eventListeners.size(); i++) {
                ((EventListener) this.eventListeners.get(i)).onRelease(this, event);
            }
        }
        return true;
    }

    public void setOrientation(int orientation) {
        // Only marks the grid dirty; the children are re-laid at the next onUpdate.
        this.orientation = orientation;
        this.dirty = true;
    }

    /**
     * Not clamped here; the next paint clamps the values to the content.
     */
    public final void setScrollPosition(int w, int h) {
        this.scrollX = w;
        this.scrollY = h;
    }

    @Override
    protected final boolean handlePointerDrag(TouchEvent event) {
        if (!this.containsPoint((int) event.x, (int) event.y)) {
            if (this.hitChild != null) {
                this.hitChild.cancelPress();
            }
            return false;
        }
        int eventX = (int) event.x;
        int eventY = (int) event.y;
        // True if the content overflows on either axis, even one that paintChildren does not
        // scroll.
        boolean scrollable = (this.getWidth() < this.contentWidth || this.getHeight() < this.contentHeight);

        // Moving past 15 pixels turns the touch into a scroll.
        if (scrollable && (Math.abs(this.downX - eventX) > 15 || Math.abs(this.downY - eventY) > 15)) {
            this.moved = true;
        } else if (this.hitChild != null) {
            event.setPosition(event.x - this.posX - this.scrollX,
                    event.y - this.posY - this.scrollY);
            boolean consumed = this.hitChild.handlePointerDrag(event);
            event.setPosition(eventX, eventY);
            return consumed;
        }

        if (this.moved) {
            // The first scrolling move sends onStop to the child hit on down and stops tracking
            // it.
            if (this.hitChild != null && scrollable) {
                if (this.hitChild.eventListeners != null) {
                    event.setPosition(event.x - this.posX - this.scrollX,
                            event.y - this.posY - this.scrollY);
                    for (int i = 0; i < this.hitChild.eventListeners.size(); i++) {
                        ((EventListener) this.hitChild.eventListeners.get(i)).onStop(this.hitChild);
                    }
                    event.setPosition(eventX, eventY);
                }
                hitChild = null;
            }

            if (scrollable) {
                if (!this.dragging) {
                    // dragging takes track's result, so it turns true only when track returns
                    // true; later moves just add samples.
                    this.dragging = scroller.track(event.action, (int) event.x, (int) event.y);
                } else {
                    this.scroller.track(event.action, (int) event.x, (int) event.y);
                }
            } else {
                this.dragging = false;
            }
        }
        return true;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Places the children and measures the content, resetting scroll and scroller. With
     * orientation 0, each column stacks columns children downward, and the next column starts at
     * the previous x plus the closing child's width plus hSpacing. For example, six 50x40 children
     * with columns 3 and spacing 10 make columns at x 0 and 60, and content 120 by 150.
     */
    public final void layoutGrid(int columns, int rows, int hSpacing, int vSpacing) {
        this.scrollX = 0;
        this.scrollY = 0;
        this.contentHeight = 0;
        this.contentWidth = 0;
        this.scroller.reset();

        int biggestW = 0;
        int biggestH = 0;
        int count = 0;
        int x = 0;
        int y = 0;
        if (this.orientation == 0) {
            for (int i = 0; i < this.children.size(); ++i) {
                final Widget child = (Widget) this.children.get(i);
                child.setPosition(x, y);
                if (++count == columns) {
                    this.contentWidth += Math.max(biggestW, child.getWidth() + hSpacing);
                    this.contentHeight = Math.max(this.contentHeight, biggestH + child.getHeight() + vSpacing);
                    x += child.getWidth() + hSpacing;
                    biggestW = 0;
                    biggestH = 0;
                    count = 0;
                    y = 0;
                } else {
                    y += child.getHeight() + vSpacing;
                    biggestH += child.getHeight() + vSpacing;
                    biggestW = Math.max(biggestW, child.getWidth() + hSpacing);
                }
            }

            // A partly filled last column adds its widest child's width.
            if (biggestW != 0) {
                this.contentWidth += biggestW;
            }
            // With no column completed, the height comes from the running total of the partial
            // column instead.
            if (this.contentHeight == 0) {
                this.contentHeight = biggestH;
            }

        } else {
            // Mirrors the column case with the axes swapped: rows children run rightward, and then
            // a new row starts below.
            for (int i = 0; i < this.children.size(); ++i) {
                final Widget child = (Widget) this.children.get(i);
                child.setPosition(x, y);

                if (++count == rows) {
                    this.contentHeight += Math.max(biggestH, child.getHeight() + vSpacing);
                    this.contentWidth = Math.max(this.contentWidth, biggestW + child.getWidth() + hSpacing);
                    y += child.getHeight() + vSpacing;
                    biggestW = 0;
                    biggestH = 0;
                    count = 0;
                    x = 0;
                } else {
                    x += child.getWidth() + hSpacing;
                    biggestW += child.getWidth() + hSpacing;
                    biggestH = Math.max(biggestH, child.getHeight() + vSpacing);
                }
            }

            // A partly filled last row adds its tallest child, and with no row completed the width
            // comes from the running total.
            if (biggestH != 0) {
                this.contentHeight += biggestH;
            }
            if (this.contentWidth == 0) {
                this.contentWidth = biggestW;
            }
        }

        // Stored so onUpdate can repeat this layout.
        this.columnCount = columns;
        this.rowCount = rows;
        this.horizontalSpacing = hSpacing;
        this.verticalSpacing = vSpacing;
    }

    public final void layoutColumns(int columns) {
        // rows 1 makes every child start a new row under an orientation other than 0; under 0,
        // columns sets how many children stack per column.
        this.layoutGrid(columns, 1, 0, 0);
    }

    @Override
    public void addChild(final Widget child) {
        super.addChild(child);
        // Layout waits for the next onUpdate.
        this.dirty = true;
    }

    @Override
    public Widget removeChildAt(final int i) {
        Widget widget = super.removeChildAt(i);
        // A null result leaves the layout untouched.
        if (widget != null) {
            this.dirty = true;
        }
        return widget;
    }

    @Override
    public void removeAllChildren() {
        super.removeAllChildren();
        this.dirty = true;
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final int getContentWidth() {
        return this.contentWidth;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public final void relayout() {
        // Sizing the widget to its content means nothing overflows, so paintChildren pins the
        // scroll to 0.
        this.setSize(contentWidth, contentHeight);
    }

    // Other spellings the game calls
    // Orientation (0 columns / horizontal scroll, 1 rows / vertical scroll)
    public void setScrollMode(int orientation) { setOrientation(orientation); }
    public void setLayoutMode(int orientation) { setOrientation(orientation); }
    public void setSelectMode(int orientation) { setOrientation(orientation); }
    public void setMode(int orientation) { setOrientation(orientation); }
    public void setDirection(int orientation) { setOrientation(orientation); }
    public void setScrollDirection(int orientation) { setOrientation(orientation); }
    public void setScrollAxis(int orientation) { setOrientation(orientation); }
    public void setStyle(int orientation) { setOrientation(orientation); }
    public void setBackground(int orientation) { setOrientation(orientation); }
    public void setColumns(int orientation) { setOrientation(orientation); }
    public void setColumnCount(int orientation) { setOrientation(orientation); }
    public void setAlignment(int orientation) { setOrientation(orientation); }
    public void relayout(int orientation) { setOrientation(orientation); }
    // Single-count layout
    public void setAlign(int columns) { layoutColumns(columns); }
    public void setMaxLines(int columns) { layoutColumns(columns); }
    public void setScrollBarStyle(int columns) { layoutColumns(columns); }
    public void setScrollStyle(int columns) { layoutColumns(columns); }
    public void setAnchor(int columns) { layoutColumns(columns); }
    public void setScrollStep(int columns) { layoutColumns(columns); }
    public void setScrollLimit(int columns) { layoutColumns(columns); }
    public void setScrollRange(int columns) { layoutColumns(columns); }
    public void setItemSpacing(int columns) { layoutColumns(columns); }
    public void scrollTo(int columns) { layoutColumns(columns); }
    // Grid layout
    public void setGridLayout(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void setGrid(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void arrange(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void arrangeGrid(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void layoutItems(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void setLayout(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void configureScroll(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void setPadding(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public void setScrollBar(int columns, int rows, int hSpacing, int vSpacing) { layoutGrid(columns, rows, hSpacing, vSpacing); }
    public int getColumns() { return getColumnCount(); }
    public int getRows() { return getRowCount(); }
    public void fitContent() { relayout(); }
    public void layout() { relayout(); }
    // Items
    public void addItem(Widget child) { addChild(child); }
    public void setContent(Widget child) { addChild(child); }
    public Widget getItem(int index) { return getChild(index); }
    public int getItemCount() { return getChildCount(); }
    public Widget removeItem(int index) { return removeChildAt(index); }
    public Widget removeAt(int index) { return removeChildAt(index); }
    public void clear() { removeAllChildren(); }
    public void clearItems() { removeAllChildren(); }
    // Scrolling
    public void scrollTo(int x, int y) { setScrollPosition(x, y); }
    public void setContentOffset(int x, int y) { setScrollPosition(x, y); }
    public void setScrollable(boolean b) { setShowScrollbar(b); }

    /**
     * Returns to the top-left of the content and drops any drag or fling in progress.
     */
    public void resetScroll() {
        this.scroller.reset();
        setScrollPosition(0, 0);
    }

    public void reset() { resetScroll(); }
    public void detach() { removeFromParent(); }
}
