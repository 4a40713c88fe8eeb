/*
 * Keeps a list of ApplyEntry widgets, sorts it and shows it in the legion screen's shared
 * GridListView with alternating row shading. It sizes itself from sprite 2606 and paints that
 * sprite as its background. An UpdateThrottle decides when the member list is requested again:
 * refreshApplies rebuilds the view, rejectApply rebuilds and may send the request, and acceptApply
 * resets the throttle.
 */
package com.solnonia.legion;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.legion.apply.ApplyEntry;
import com.solnonia.network.GameScreen;
import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;
import java.util.Collections;

public final class ApplyListScreen extends SimpleWidget {
   private static final OrderComparator COMPARATOR = new OrderComparator((byte)0);
   public ArrayList entries;
   public ApplyEntry selectedEntry;
   PartButtonGroup entryGroup;
   public UpdateThrottle throttle;

   public ApplyListScreen() {
      // The capacity of 15 is only a starting size; the list grows past it.
      this.entries = new ArrayList(15);
      this.selectedEntry = null;
      this.entryGroup = null;
      this.throttle = new UpdateThrottle();
   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int flags) {
      ImageCache.prepare();
      SpriteImage image = ImageCache.get(2606);
      if(image != null) {
         image.drawFrame(renderer, x, y, 0);
      }
   }

   public final void clearApplies() {
      // Both the child widgets and the backing entries are dropped, so a later refreshApplies
      // shows nothing until entries are added again.
      this.removeAll();
      this.entries.clear();
   }

   public final void refreshApplies() {
      this.removeAll();
      // listView belongs to GameScreen.legionScreen and is reused here, so its old rows must be
      // removed before it is refilled.
      GameScreen.legionScreen.listView.removeAll();
      // The group is created on the first refresh and then cleared and reused on later refreshes.
      if(this.entryGroup == null) {
         this.entryGroup = new PartButtonGroup();
      }

      this.entryGroup.clear();
      if(!TextUtil.isEmpty(this.entries)) {
         // The sort is in place, so the order of entries itself changes, not just the order shown.
         Collections.sort(this.entries, COMPARATOR);
         int count = this.entries.size();
         // alternate flips before each row and starts at 0, so rows 0, 2, 4 get true and rows 1, 3
         // get false.
         int alternate = 0;
         int index;
         for(index = 0; index < count; ++index) {
            if(alternate == 0) {
               alternate = 1;
            }
            else {
               alternate = 0;
            }

            ApplyEntry entry = (ApplyEntry)this.entries.get(index);
            entry.setAlternate(alternate != 0);
            this.entryGroup.add(entry);
            GameScreen.legionScreen.listView.add(entry);
         }

         // The list view is attached only when there are entries, so an empty list leaves this
         // widget with no children.
         this.add(GameScreen.legionScreen.listView);
         // Width minus 10 at x 5 leaves a 5 px margin on each side; this.width comes from
         // initSize, so initSize must run first.
         GameScreen.legionScreen.listView.setSize(this.width - 10, 260);
         GameScreen.legionScreen.listView.setPosition(5, 50);
         GameScreen.legionScreen.listView.setColumnCount(1);
         GameScreen.legionScreen.listView.setItemSpacing(100);
      }
   }

   public final void acceptApply() {
      this.throttle.reset();
   }

   /**
    * Always rebuilds the view first, then returns true only when the throttle allows a check and
    * the member request has been sent.
    */
   public final boolean rejectApply() {
      this.refreshApplies();
      if(this.throttle.shouldCheck()) {
         LegionPacketHandler requests = LegionPacketHandler.instance;
         LegionPacketHandler.requestMembers(this.throttle.getVersion());
         return true;
      }

      return false;
   }

   public final void initSize() {
      // Loads sprite 2606, the same one paintSelf draws, so the widget is exactly the size of its
      // background.
      SpriteImage image = ImageCache.load(2606, true);
      this.setSize(image.getImageWidth(), image.getImageHeight());
   }
}
