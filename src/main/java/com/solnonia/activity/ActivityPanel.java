/*
 * Shows a popup grid of function items for one parent group, built from the task registry's child
 * lists. showSubList clears the list and creates a FunctionItem for each TaskInfo, copying the
 * matching icon's text as a bubble. It then sorts the items, sizes the list as a five-by-three
 * viewport, sizes the panel around it and activates it. Tapping an item dispatches its function,
 * hides that function's task icon and closes the panel. A tap outside also closes it. removeItem
 * drops one item and lays the grid out again, and refresh re-shows the parent group's icon.
 */
package com.solnonia.activity;

import com.solnonia.ActionDispatcher;
import com.solnonia.KnightGameLogic;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;

public final class ActivityPanel extends BaseScreen {
   /**
    * Package-visible because ScrollContainer reads these children back through its owner during
    * its second paint pass.
    */
   final ScrollContainer list = new ScrollContainer(this);
   private String title;
   /**
    * Remembered by showSubList so that refresh can find the group's own icon.
    */
   private short parentId;

   public ActivityPanel() {
      this.addChild(this.list);
   }

   private void layoutList() {
      this.list.setScrollMode(1);
      // Re-applied after a removal so the remaining items close the gap in the grid.
      this.list.arrangeGrid(3, 5, 20, 20);
   }

   @Override
   public final void onHit(Widget widget, TouchEvent touchEvent) {
      // A touch that CampMatcher places outside the panel, with margin 50, closes it without
      // acting on any item.
      if(CampMatcher.isOutside(touchEvent, this, 50)) {
         super.setActive(false);
      } else if(widget instanceof FunctionItem) {
         FunctionItem item = (FunctionItem)widget;
         ActionDispatcher.triggerFunction(item.functionId);
         // If the function has a task icon, its text is cleared and the icon hidden, so the hint
         // is not shown again after use.
         FeatureButton task = TaskManager.instance.getIcon(item.functionId);
         if(task != null) {
            task.setText(null);
            task.setVisible(false);
         }
         item.setActive(false);
         super.setActive(false);
      }

   }

   @Override
   protected final void paintSelf(Renderer renderer, int nDrawX, int nDrawY, int nGameTick) {
      SpriteImage background = ImageCache.getImage(1852);
      if(background != null) {
         background.drawStretched(renderer, nDrawX, nDrawY, this.width, this.height);
      }
      SpriteImage closeIcon = ImageCache.getImage(4744);
      if(closeIcon != null) {
         closeIcon.draw(renderer, nDrawX + this.width - closeIcon.getWidth(), nDrawY, 0);
      }
      SpriteImage separator = ImageCache.getImage(3066);
      if(separator != null) {
         separator.draw(renderer, (this.width - separator.getWidth()) / 2 + nDrawX, nDrawY + 40, 0);
      }
      // An empty or null title falls back to a fixed default, drawn centred 15 px below the top
      // edge.
      KnightGameLogic.drawTextOutline(renderer, this.title != null && this.title.length() > 0?this.title:"活动列表", nDrawX + this.width / 2, nDrawY + 15, 1, 0, 16755247);
      // An empty list gets a placeholder message in the middle of the panel.
      if(this.list.getChildCount() <= 0) {
         KnightGameLogic.drawTextOutline(renderer, "暂无数据", nDrawX + this.width / 2, nDrawY + this.height / 2, 3, 0, -1);
      }

   }

   @Override
   public final void setActive(boolean active) {
      super.setActive(active);
   }

   public final boolean removeItem(short id) {
      boolean found = false;
      // The cast assumes every child is a FunctionItem. The loop stops at the first match and
      // returns false if no item has the id.
      for(int i = 0; i < this.list.getChildCount(); ++i) {
         FunctionItem obj = (FunctionItem)this.list.getChild(i);
         if(obj.functionId == id) {
            this.list.removeChild(obj);
            this.layoutList();
            found = true;
            break;
         }
      }

      return found;
   }

   @Override
   public final void onHide() {
   }

   public final void showSubList(short parentId) {
      this.parentId = parentId;
      this.list.clearAll();
      ArrayList subList = (ArrayList)TaskManager.instance.childLists.get(parentId);
      // A missing or empty child list falls through to the exception at the end instead of opening
      // an empty popup.
      if(subList != null && !subList.isEmpty()) {
         // Groups 119 and 120 get their own titles; any other parent gets a generic one.
         if(parentId == 119) {
            this.title = "奖励领取";
         } else if(parentId == 120) {
            this.title = "特色玩法";
         } else {
            this.title = "功能列表";
         }

         for(int i = 0; i < subList.size(); ++i) {
            TaskInfo item = (TaskInfo)subList.get(i);
            FunctionItem item1 = new FunctionItem(item);
            FeatureButton task = TaskManager.instance.getIcon(item1.functionId);
            // The icon's text, if any, becomes a bubble on side 2 of the item.
            if(task != null && task.hasText()) {
               item1.setTip(2, task.getText());
            }

            this.list.addChild(item1);
         }

         if(this.list.getChildCount() > 0) {
            // getItems returns the live children list, so this sorts the grid in place in
            // FunctionItem order, highest sort order first.
            Collections.sort(this.list.getItems());
            FunctionItem functionItem = (FunctionItem)this.list.getChild(0);
            // The cell size is taken from the first item, so all items are assumed to share it.
            // Example: 60×60 items give a list of (60+20)*5 = 400 by (60+20)*3 = 240, a panel of
            // 440×310, and the list placed at (20, 50).
            this.list.setSize((functionItem.getWidth() + 20) * 5, (functionItem.getHeight() + 20) * 3);
            this.layoutList();
            this.setSize(this.list.getWidth() + 40, this.list.getHeight() + 70);
            this.centerOnScreen();
            this.list.setPosition(20, 50);
            this.setActive(true);
         }

      } else {
         throw new NullPointerException("子列表为空! 父功能ID == >" + parentId);
      }
   }

   public final void refresh() {
      for(int i = 0; i < this.list.getChildCount(); ++i) {
         FunctionItem functionItem = (FunctionItem)this.list.getChild(i);
         // For each selected child, the parent's icon is made visible; this method never hides it.
         if(TaskManager.INSTANCE.findWidget(functionItem.functionId).isSelected()) {
            TaskManager.instance.getIcon(this.parentId).setVisible(true);
         }
      }

   }

   /**
    * Opens the popup on the children of this group id (features 119, 120, 123).
    */
   public final void openFunction(short parentId) {
      // Same as showSubList, including the exception on an empty group.
      this.showSubList(parentId);
   }

   public final boolean removeIcon(short id) {
      // Delegates to removeItem and returns its found flag.
      return this.removeItem(id);
   }
}
