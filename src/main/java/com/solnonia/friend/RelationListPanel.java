/*
 * Scrolling grid list on the relation screen that keeps two lists of FriendDetailPanel rows, for
 * type 1 and type 2, each with its own PageState. refreshList sorts the chosen list with
 * StatusComparator, re-adds each row with alternating shading and writes an offline note on rows
 * whose player is not marked done. applyRelation can rebuild first and then asks
 * RelationPacketHandler for the next page when that type's state is pending. removePlayer drops
 * the row selected on the screen-wide panel. Types other than 1 or 2 map to no list and no state.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;
import java.util.Collections;

public final class RelationListPanel extends com.cyvolia.kvm.engine.widget.GridListView {
   /**
    * One shared comparator, built through the constructor whose byte argument is ignored.
    */
   private static final StatusComparator sorter = new StatusComparator((byte)0);
   public ArrayList onlineList;
   public ArrayList offlineList;
   public FriendDetailPanel currentPlayer;
   public com.solnonia.paging.PageState onlineState;
   public com.solnonia.paging.PageState offlineState;

   public RelationListPanel() {
      this.onlineList = new ArrayList(100);
      this.offlineList = new ArrayList(100);
      this.currentPlayer = null;
      this.onlineState = new com.solnonia.paging.PageState();
      this.offlineState = new com.solnonia.paging.PageState();
   }

   /**
    * Returns null for any type other than 1 or 2, so callers test it with TextUtil.isEmpty or a
    * null check.
    */
   final ArrayList listFor(byte type) {
      return type == 1?this.onlineList:(type == 2?this.offlineList:null);
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int layer) {
      SpriteImage header = com.cyvolia.kvm.engine.cache.ImageCache.get(5011);
      if(header != null) {
         // Draws the header centered above the panel with a 10-pixel gap, so it lies outside the
         // panel's own bounds.
         header.drawFrame(g, x + (this.width - header.getImageWidth()) / 2, y - header.getImageHeight() - 10, 0);
      }

   }

   /**
    * Returns true only when a page request was sent. With rebuild set, the children are cleared
    * first and stay empty if the list is empty.
    */
   public final boolean applyRelation(byte type, boolean rebuild) {
      if(rebuild) {
         this.removeAllChildren();
         if(!TextUtil.isEmpty(this.listFor(type))) {
            this.refreshList(type);
         }
      }

      com.solnonia.paging.PageState state;
      boolean requested;
      // A null state (unknown type) or a state that is not pending sends nothing.
      if((state = this.stateFor(type)) != null && state.isPending()) {
         RelationPacketHandler handler = RelationPacketHandler.instance;
         RelationPacketHandler.requestPage(type, state.getPage());
         requested = true;
      } else {
         requested = false;
      }

      return requested;
   }

   public final void removePlayer(byte type) {
      // Reads the selected row through GameScreen.relationScreen.relationPanel rather than this,
      // so it acts on the row chosen in the screen's panel.
      FriendDetailPanel selected = com.solnonia.network.GameScreen.relationScreen.relationPanel.currentPlayer;
      if(selected != null) {
         ArrayList list = this.listFor(type);
         if(!TextUtil.isEmpty(list)) {
            list.remove(selected);
            this.removeChild(selected);
            // Re-sorts the list and re-applies shading so the rows below the removed one keep
            // alternating.
            Collections.sort(list, sorter);
            int size = list.size();
            boolean alternate = false;

            for(int index = 0; index < size; ++index) {
               FriendDetailPanel row = (FriendDetailPanel)list.get(index);
               // The flag flips before it is used, so index 0 gets true, index 1 false, index 2
               // true, and so on.
               if(!alternate) {
                  alternate = true;
               } else {
                  alternate = false;
               }

               row.setAlternateRow(alternate);
            }

            this.relayout(1);
            this.setScrollStep(100);
         }
      }

   }

   public final void refreshList(byte type) {
      // Clears the children even when the type maps to no list, which leaves the panel empty.
      this.removeAllChildren();
      ArrayList list = this.listFor(type);
      if(list != null) {
         Collections.sort(list, sorter);
         int size = list.size();
         boolean alternate = false;

         // Same alternation as removePlayer: even indices are shaded true, odd indices false.
         for(int index = 0; index < size; ++index) {
            if(!alternate) {
               alternate = true;
            } else {
               alternate = false;
            }

            FriendDetailPanel row = (FriendDetailPanel)list.get(index);
            row.setAlternateRow(alternate);
            this.addChild(row);
            // Rows whose player is not done get the note "离线" followed by the time elapsed since
            // player.time, recomputed on every refresh.
            if(!row.player.done) {
               com.solnonia.config.Record info = row.player;
               StringBuilder status = (new StringBuilder("离线")).append(CampMatcher.formatElapsed(System.currentTimeMillis(), row.player.time));
               info.note = status.toString();
            }
         }

         this.relayout(1);
         this.setScrollStep(100);
      }

   }

   public final com.solnonia.paging.PageState stateFor(byte type) {
      return type == 1?this.onlineState:(type == 2?this.offlineState:null);
   }

   /**
    * Detaches the current row's menu, if there is one; the currentPlayer field itself is left as
    * it is.
    */
   public final void dropSelected() {
      if(this.currentPlayer != null && this.currentPlayer.menu != null) {
         this.currentPlayer.removeChild(this.currentPlayer.menu);
      }

   }
}
