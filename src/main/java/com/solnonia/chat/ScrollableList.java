/*
 * A scrolling chat list that stacks CellItem children from the bottom up, newest lowest, and shows
 * only entries whose index passes the camp filter unless showAll is set. addEntry appends an entry
 * and trims old entries per category, and relayout then recomputes contentHeight from the cells
 * that pass the filter. paintChildren clamps scrollOffset, places every cell and draws those in
 * view. The pointer handlers feed the shared Scroller, whose update moves scrollOffset on each
 * paint.
 */
package com.solnonia.chat;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.util.Scroller;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

final class ScrollableList extends SimpleWidget {
   /**
    * These values are used as the categories passed to CampMatcher in the trimming loop; the array
    * length also sets each category's share of maxRows.
    */
   private static final int[] rowHeights = new int[]{1, 24, 264, 40, 72, 640};
   private int scrollOffset;
   private int contentHeight;
   private int filterId = -1;
   private boolean showAll = true;
   private final Scroller dragTracker = new Scroller();
   private int firstVisible = -1;
   private int lastVisible = -1;
   /**
    * Split evenly across the six categories: with 100, each keeps at most 17 of its newest
    * entries.
    */
   public int maxRows = 100;

   public ScrollableList() {
      this((byte)0);
   }

   private ScrollableList(byte unused) {
      this.children = new ArrayList(127);
      this.setEnabled(true);
   }

   private boolean matchesFilter(int index) {
      return this.showAll || CampMatcher.matches(index, this.filterId);
   }

   /**
    * Only cells that pass the filter count toward contentHeight, so the scroll range matches what
    * paintChildren will stack.
    */
   private void relayout() {
      this.dragTracker.reset();
      this.scrollOffset = 0;
      this.contentHeight = 0;

      for(int i = 0; i < this.children.size(); ++i) {
         CellItem cell = (CellItem)this.children.get(i);
         if (this.matchesFilter(cell.index)) {
            this.contentHeight += cell.getHeight();
         }
      }

      this.firstVisible = 0;
      this.lastVisible = this.children.size() - 1;
   }

   public final void addEntry(int index, String text) {
      TextMetrics metrics = TextMetrics.getDefault();
      int width = this.getWidth();
      CellItem cell = new CellItem(index);
      cell.setTextPlain(metrics, text, width);
      int last = this.getChildCount() - 1;
      int gap = 0;
      if (last >= 0) {
         Widget previousItem = this.getChild(last);
         // The previous entry grows 20 px to add the gap above the new one, and that gap is later
         // added to the scroll shift.
         previousItem.setSize(previousItem.getWidth(), previousItem.getHeight() + 20);
         gap = 20;
      }

      int maxPerBucket = this.maxRows / rowHeights.length;
      int bucket = 0;

      while(true) {
         if (bucket >= rowHeights.length) {
            this.addChild(cell);
            int savedOffset = this.scrollOffset;
            if (this.matchesFilter(index)) {
               int delta = gap + cell.getHeight();
               // When the user has scrolled 30 px or more away from the bottom, the offset grows
               // by the new entry's height plus the gap so the same content stays in view. Closer
               // to the bottom, the offset is unchanged, so the new entry appears.
               if (savedOffset >= 30) {
                  savedOffset += delta;
               }
            }

            // relayout zeroes scrollOffset, which is why the saved value is put back afterwards.
            this.relayout();
            this.scrollOffset = savedOffset;
            break;
         }

         int category = rowHeights[bucket];
         int row = this.getChildCount() - 1;

         // walking from newest to oldest, drop entries beyond this category's share
         int count;
         for(count = 0; row >= 0; --row) {
            if (CampMatcher.matches(((CellItem)this.getChild(row)).index, category)) {
               // Entries are kept while count runs 0 to maxPerBucket. With 16, the 17 newest
               // matching entries stay and any older match is removed.
               if (count > maxPerBucket) {
                  if (this.removeChildAt(row) != null) {
                     ++count;
                  }
               } else {
                  ++count;
               }
            }
         }

         ++bucket;
      }

   }

   @Override
   public final void paintSelf(Renderer g, int x0, int y0, int alphaValue) {
      super.paintSelf(g, x0, y0, alphaValue);
   }

   /**
    * Changing visibility resets the scroll to the bottom through relayout.
    */
   public final void setShowAll(boolean show) {
      this.showAll = show;
      this.relayout();
   }

   /**
    * Each cell is disposed before the list is emptied.
    */
   public final void clearEntries() {
      for(int i = 0; i < this.children.size(); ++i) {
         ((CellItem)this.children.get(i)).dispose();
      }

      this.children.clear();
      this.relayout();
   }

   public final void setFilter(int filter) {
      // An unchanged filter skips relayout, so the scroll position is kept.
      if (filter != this.filterId) {
         this.filterId = filter;
         this.relayout();
      }

   }

   @Override
   public final void paintChildren(Renderer renderer, int x, int y, int alpha) {
      int offsetY = 0;
      int viewHeight = this.getHeight();
      // Scrolling is clamped to 0 through contentHeight minus viewHeight. With 500 px of content
      // in a 200 px view, the range is 0 to 300; content shorter than the view pins it to 0.
      this.scrollOffset = this.dragTracker.update(this.scrollOffset);
      if (this.contentHeight > viewHeight) {
         int maxOffset = this.contentHeight - viewHeight;
         if (this.scrollOffset > maxOffset) {
            this.scrollOffset = maxOffset;
         }
      } else {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      renderer.clipRect(x - 2, y - 2, this.getWidth() + 4, this.getHeight() + 4);

      // entries are stacked bottom-up, newest at the bottom
      for(int index = this.children.size() - 1; index >= 0; --index) {
         CellItem cell = (CellItem)this.children.get(index);
         if (this.matchesFilter(cell.index)) {
            int itemHeight = cell.getHeight();
            offsetY -= itemHeight;
            // Cells hang from the bottom edge. With a 200 px view and a 40 px newest cell, it sits
            // at y 160 plus scrollOffset, and each older cell sits its own height higher.
            int itemY = offsetY + 0 + viewHeight + this.scrollOffset;
            cell.setPosition(5, itemY);
            // Only cells within one cell height of the view are rendered, though every passing
            // cell still gets a position.
            if (itemY >= 0 - itemHeight && itemY <= itemHeight + (viewHeight + 0)) {
               cell.render(renderer, x + 5, itemY + y, alpha);
            }
         } else {
            // A filtered-out cell is moved fully outside the list's area.
            cell.setPosition(-cell.getWidth() - 100, -cell.getHeight() - 100);
         }
      }

      renderer.clear();
   }

   @Override
   protected final boolean handlePointerDown(TouchEvent event) {
      // Each pointer event is passed to the Scroller before the default handling.
      int x = (int)event.x;
      int y = (int)event.y;
      int action = event.action;
      this.dragTracker.track(action, x, y);
      return super.handlePointerDown(event);
   }

   @Override
   protected final boolean handlePointerDrag(TouchEvent event) {
      int x = (int)event.x;
      int y = (int)event.y;
      this.dragTracker.track(event.action, x, y);
      return super.handlePointerDrag(event);
   }

   @Override
   protected final boolean handlePress(TouchEvent event) {
      int x = (int)event.x;
      int y = (int)event.y;
      this.dragTracker.track(event.action, x, y);
      return super.handlePress(event);
   }

   @Override
   public final Widget getLastHitChild() {
      return this.lastHitChild;
   }
}
