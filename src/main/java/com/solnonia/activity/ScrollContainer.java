/*
 * The activity panel's grid list. Each paint clamps the scroll offset along its orientation, clips
 * to the list height and paints only children that overlap the viewport. A second pass then lets
 * each active FunctionItem of the owner paint its own children over the grid. getItems exposes the
 * live children list so the owner can sort it.
 */
package com.solnonia.activity;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;

import java.util.List;

final class ScrollContainer extends GridListView {
   final ActivityPanel owner;

   ScrollContainer(ActivityPanel panel) {
      this.owner = panel;
   }

   @Override
   protected final void paintChildren(Renderer renderer, int drawX, int drawY, int gameTick) {
      // Orientation 1 scrolls vertically; any other value scrolls horizontally.
      if(this.orientation == 1) {
         if(this.height < this.contentHeight) {
            this.scrollY = this.scroller.updateY(this.scrollY);
            // Example: height 240 and content 400 keep scrollY within -160 to 0. Content that fits
            // resets the offset to 0.
            int minY = this.height - this.contentHeight;
            if(this.scrollY < minY) {
               this.scrollY = minY;
            } else if(this.scrollY > 0) {
               this.scrollY = 0;
            }
         } else {
            this.scrollY = 0;
         }
      } else if(this.width < this.contentWidth) {
         this.scrollX = this.scroller.updateX(this.scrollX);
         int minX = this.width - this.contentWidth;
         if(this.scrollX < minX) {
            this.scrollX = minX;
         } else if(this.scrollX > 0) {
            this.scrollX = 0;
         }
      } else {
         this.scrollX = 0;
      }

      // The clip starts at x 0 and spans the full screen width, but only the list's height from
      // drawY.
      renderer.clipRect(0, drawY, EngineDispatcher.getScreenWidth(), this.height);

      int i;
      // only children that overlap the visible area are painted
      for(i = 0; i < this.children.size(); ++i) {
         Widget widget1 = (Widget)this.children.get(i);
         // A child is painted when any part of it, shifted by the scroll offset, lies within the
         // list's width and height.
         if(widget1.getX() + widget1.getWidth() + this.scrollX >= 0 && widget1.getY() + widget1.getHeight() + this.scrollY >= 0 && widget1.getX() + this.scrollX <= this.getWidth() && widget1.getY() + this.scrollY <= this.getHeight()) {
            widget1.render(renderer, drawX + widget1.getX() + this.scrollX, drawY + widget1.getY() + this.scrollY, gameTick);
         }
      }

      // This runs after all cells are painted, so an item's own children, such as its bubble, are
      // not covered by later cells.
      for(i = 0; i < this.owner.list.getChildCount(); ++i) {
         FunctionItem functionItem = (FunctionItem)this.owner.list.getChild(i);
         if(functionItem.isActive()) {
            functionItem.paintChildren(renderer, drawX + functionItem.getX() + this.scrollX, drawY + functionItem.getY() + this.scrollY, gameTick);
         }
      }

      renderer.clear();
   }

   final List getItems() {
      return this.children;
   }

   final void clearAll() {
      this.removeAllChildren();
   }
}
