/*
 * Runs the 800 by 480 activity screen, where three tabs, each paired with its own page, switch
 * between a server-fed detail panel, a cached activity list and the message screen. showTab builds
 * the tabs on first use and sends every selection through selectTab, which focuses the tab, fills
 * its page and makes the screen visible. Server replies arrive through loadItems, which rebuilds
 * the detail panel and sets its loaded flag; onHide clears that flag so the next visit asks again.
 */
package com.solnonia.activity2;

import com.solnonia.ActionDispatcher;
import com.solnonia.TipDialog;
import com.solnonia.messagelist.MessageListScreen;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class ActivityScreen extends WidgetNode {

   /**
    * Parallel to activityIds: entry i is the title of the tab whose id is activityIds[i] and whose
    * index is i.
    */
   private static final String[] activityTitles = new String[]{"精彩活动", "日常活动", "更新公告"};
   private static final short[] activityIds = new short[]{(short)234, (short)203, (short)100};
   FlowGroup tabs = new FlowGroup();
   ActivityTab selectedTab;
   ActivityList listView = new ActivityList();
   ActivityDetail detailPanel = new ActivityDetail();
   /**
    * Id of the tab to open; zero means none has been chosen yet, and setShown then falls back to
    * 234.
    */
   short currentId;
   private boolean initialized;


   public ActivityScreen() {
      this.setSize(800, 480);
      this.centerOnScreen();
      this.addChild(this.tabs);
   }

   /**
    * Focusing comes before loadTabContent because unregisterTree attaches the content to the
    * focused tab's page. An id with no matching tab focuses nothing, yet the screen is still made
    * visible.
    */
   private void selectTab(short id) {
      for(int i = 0; i < this.tabs.getChildCount(); ++i) {
         ActivityTab tab = (ActivityTab)this.tabs.getSlot(i).widget;
         if(tab.id == id) {
            this.tabs.focusIndexWithEvent(tab.index);
            this.loadTabContent(id);
            break;
         }
      }
      // super.setShown is called directly because this class's own setShown(true) goes back
      // through showTab and would loop.
      if (!super.isVisible()) {
         super.setShown(true);
      }

   }

   /**
    * Each case first places its content widget on the focused tab's page, then fills it: it opens
    * the message screen, rebuilds the list rows from cached entries, or requests the detail data.
    */
   private void loadTabContent(short id) {
      Message2 p;
      switch(id) {
      case 100:
         this.unregisterTree(GameScreen.messageListScreen.list);
         MessageListScreen.openMessageScreen();
         break;
      case 203:
         this.unregisterTree(this.listView);
         this.listView.allocateId();
         break;
      case 234:
         this.unregisterTree(this.detailPanel);
         // the activity list is requested from the server only once until the screen is hidden
         if(!this.detailPanel.loaded) {
            p = PacketSender.newPacket(12006);
            ServerManager.sendToGame(p);
            TipDialog.show();
         }
      }

   }

   public static void drawFrame(Renderer renderer, int x, int y, int height) {
      ImageCache.getSpriteOrLoad(4661, true).drawFrameBasic(renderer, x, y, 160, height);
   }

   /**
    * The widget is attached to the focused tab's page only if it is not yet a child, so repeated
    * selections add no duplicates. It is then stretched over the whole page.
    */
   private void unregisterTree(Widget widget) {
      Widget parent = this.tabs.getFocused().item;
      if(parent.indexOfChild(widget) == -1) {
         parent.addChild(widget);
      }

      widget.setSize(parent.getWidth(), parent.getHeight());
      widget.setPosition(0, 0);
   }

   /**
    * The detail panel is laid out against its page only when it is attached; on a 773 by 375 page
    * the item list becomes 193 by 350, the info panel 549 by 360 and the scroll area 519 by 290.
    */
   public final void loadItems(Packet packet) {
      ActivityDetail detail = this.detailPanel;
      Widget parent = detail.getParent();
      if(parent != null) {
         detail.itemList.setSize(parent.getWidth() / 4, parent.getHeight() - 25);
         detail.itemList.setPosition(15, 15);
         detail.itemList.setOrientation(1);
         detail.itemList.layoutGrid(Integer.MAX_VALUE, 1, 0, 10);
         detail.infoPanel.setSize(parent.getWidth() / 4 * 3 - 30, parent.getHeight() - 15);
         detail.infoPanel.setPosition(detail.itemList.getWidth() + 15, 15);
         detail.scrollArea.setSize(detail.infoPanel.getWidth() - 30, detail.infoPanel.getHeight() - 70);
         detail.scrollArea.setPosition(15, 5);
      }

      detail.itemList.removeAllChildren();
      detail.tabBar.clear();

      // entries are read until an id of -1 ends the list
      while(true) {
         short id = packet.readShort();
         if(id == -1) {
            break;
         }

         // Each record is a short id, a text string only when the id is positive, the title, then
         // four description lines. An id of zero or below, other than -1, gives an entry with no
         // image.
         TextLabel2 image = null;
         if(id > 0) {
            image = new TextLabel2();
            String text = packet.readString();
            if(id == 178) {
               image.setFrameIds(5063, 2166);
            } else {
               image.withText(text);
            }
         }

         String title = packet.readString();
         ActivityInfo2 info = new ActivityInfo2(detail, title, id);
         info.lines = new String[4];
         info.image = image;
         info.setSize(detail.itemList.getWidth() - 10, info.getHeight());
         detail.itemList.addChild(info);
         // showInfo selects the tabBar button at the entry's index in itemList, so entries are
         // registered here in the same order they are added.
         info.addDrawListener(detail.tabBar);
         info.lines[0] = packet.readString();
         info.lines[1] = packet.readString();
         info.lines[2] = packet.readString();
         info.lines[3] = packet.readString();
      }

      if(detail.itemList.getChildCount() > 0) {
         detail.selectedInfo = (ActivityInfo2)detail.itemList.getChild(0);
         detail.showInfo(detail.selectedInfo);
      }

      TipDialog.hideTip();
      detail.loaded = true;
   }

   @Override
   public final void onHit(Widget hitter, TouchEvent event) {
      if(CampMatcher.isCloseHit(event, this, 80)) {
         this.setShown(false);
      } else {
         if(hitter instanceof ActivityTab) {
            // Hitting the tab that is already selected does nothing; a new tab records its id so a
            // later setShown reopens it.
            if(this.selectedTab != hitter) {
               this.selectedTab = (ActivityTab)hitter;
               this.currentId = this.selectedTab.id;
               this.loadTabContent(this.selectedTab.id);
               return;
            }
         } else {
            ActivityDetail p = this.detailPanel;
            if(hitter instanceof ActivityInfo2) {
               if(p.selectedInfo != hitter) {
                  p.selectedInfo = (ActivityInfo2)hitter;
                  p.showInfo(p.selectedInfo);
               }
            } else if(p.selectedInfo != null && hitter == p.selectedInfo.image) {
               GameScreen.activityScreen.setVisible(false);
               ActionDispatcher.triggerFunction(p.selectedInfo.id);
            }
         }

      }
   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
      super.paintSelf(renderer, x, y, w);
      ResourceManager.getInstance();
      SpriteImage background = ResourceManager.peekSprite(3045);
      if(background != null) {
         background.drawFrame(renderer, x, y, 0);
      }
      CampMatcher.drawTitle(renderer, "活动", this);
   }

   /**
    * The first call builds the three tabs, each with a 773 by 375 page at (13, 80); with a tab
    * width of 100 the tabs sit at x 150, 270 and 390.
    */
   public final void showTab(short id) {
      this.currentId = id;
      if(!this.initialized) {
         this.tabs.removeAllChildren();

         for(int i = 0; i < activityTitles.length; ++i) {
            ActivityTab tab = new ActivityTab(activityIds[i], activityTitles[i], i);
            Widget place = new SimpleWidget();
            this.tabs.add(tab, place);
            tab.setPosition(150 + (tab.getWidth() + 20) * i, 20);
            place.setSize(773, 375);
            place.setPosition(13, 80);
         }

         this.selectTab(this.currentId);
         this.initialized = true;
      } else {
         this.selectTab(id);
      }

   }

   @Override
   public final void setShown(boolean shown) {
      if(shown) {
         if(this.currentId == 0) {
            this.showTab((short)234);
         } else {
            this.showTab(this.currentId);
         }
      } else {
         super.setShown(shown);
      }
   }

   @Override
   public final void onShow() {
   }

   @Override
   public final void onHide() {
      this.detailPanel.loaded = false;
   }

   /**
    * Features 100, 203 and 234: opens the hub on that tab.
    */
   public final void open(short id) {
      this.showTab(id);
   }

   /** Reply 12006. */
   public final void handlePacket(Packet packet) {
      this.loadItems(packet);
   }
}
