/*
 * The pages list holds MemberPage objects at index pageNumber − 1, and getPage fills null slots
 * when they are asked for. nextPage and prevPage only move currentPage within 1 to totalPages; the
 * callers then load that page. showSearchResult swaps the page for one entry and sets the find
 * label to "返回", and showPage sets it back to "查找"; BackButtonListener reads that label.
 */
package com.solnonia.legion;

import com.solnonia.legion.apply.MemberEntry;
import com.solnonia.legion.apply.MemberPage;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SimpleWidget that shows one page of legion entries at a time. Pages are numbered from 1 and are created
 * lazily.
 */
public final class PagedListScreen extends SimpleWidget {
   /**
    * Stays 0 until set from outside, and while it is 0 nextPage cannot advance.
    */
   public int totalPages;
   public int currentPage;
   public MemberEntry selectedEntry;
   public HashMap entryMap;
   public MemberEntry searchResultEntry;
   public ArrayList pages;

   public PagedListScreen() {
      this.totalPages = 0;
      this.currentPage = 1;
      this.selectedEntry = null;
      this.entryMap = new HashMap();
      // A single entry widget reused for every search result.
      this.searchResultEntry = new MemberEntry(true);
      // 100 is only the starting capacity; getPage grows the list as needed.
      this.pages = new ArrayList(100);
   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int flags) {
      ImageCache.prepare();
      SpriteImage image = ImageCache.get(1884);
      if(image != null) {
         image.drawFrame(renderer, x, y, 0);
      }
   }

   /**
    * pageNumber must be at least 1, because getPage reads index pageNumber − 1.
    */
   public final void showPage(int pageNumber) {
      this.removeAll();
      MemberPage page = this.getPage(pageNumber);
      int count = page.applications.size();
      int index;
      for(index = 0; index < count; ++index) {
         MemberEntry entry = (MemberEntry)page.applications.get(index);
         entry.refresh();
         this.add(entry);
         // Entries are stacked from y 50; for example, 40 px rows sit at 50, 90 and 130.
         entry.setPosition(2, entry.getHeight() * index + 50);
      }

      // Relies on LegionScreen.findButton having been created.
      GameScreen.legionScreen.setSearchText("查找");
   }

   public final MemberPage getPage(int pageNumber) {
      MemberPage page;
      int size = this.pages.size();
      // Pads with nulls up to pageNumber; for example, with 2 slots and page 5, three nulls are
      // added and only index 4 gets a page, while indexes 2 and 3 stay null until asked for.
      if(size < pageNumber) {
         while(size < pageNumber) {
            this.pages.add(null);
            ++size;
         }

         page = (MemberPage)this.pages.get(pageNumber - 1);
         if(page == null) {
            page = new MemberPage();
            this.pages.set(pageNumber - 1, page);
         }

         return page;
      }

      page = (MemberPage)this.pages.get(pageNumber - 1);
      if(page == null) {
         page = new MemberPage();
         this.pages.set(pageNumber - 1, page);
      }

      return page;
   }

   public final boolean nextPage() {
      // Advances only below totalPages and reports whether it moved.
      if(this.currentPage < this.totalPages) {
         ++this.currentPage;
         return true;
      }

      return false;
   }

   public final boolean prevPage() {
      // Never goes below page 1.
      if(this.currentPage > 1) {
         --this.currentPage;
         return true;
      }

      return false;
   }

   public final void showSearchResult() {
      this.removeAll();
      // Images are set again on every call, before the entry is refreshed and placed at (5, 50).
      this.searchResultEntry.setImages(3996, 2541);
      this.add(this.searchResultEntry);
      this.searchResultEntry.refresh();
      this.searchResultEntry.setPosition(5, 50);
      GameScreen.legionScreen.setSearchText("返回");
   }

   // Other spellings the legion helpers and LegionPacketHandler call
   public final void loadPage(int pageNumber) { this.showPage(pageNumber); }
   public final void refreshPage(int pageNumber) { this.showPage(pageNumber); }
}
