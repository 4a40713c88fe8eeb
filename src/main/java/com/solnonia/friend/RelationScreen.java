/*
 * Screen with three relation tabs. On first show it loads layout 24 from the image cache, takes
 * the input box, delete and close buttons by child index, and creates one RelationTab per
 * TAB_ORDER entry plus an add button. Activating a type 3 tab shows ApprenticePanel and a
 * recommend button. Any other type shows RelationListPanel and rebuilds it for that type, and
 * either panel requests data when its paging state is pending. activeX holds a feature code, 170
 * or 180, that picks the tab every time the screen is shown.
 */
package com.solnonia.friend;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Iterator;

public final class RelationScreen extends com.cyvolia.kvm.engine.WidgetNode {
   /**
    * Layout order of the tabs: index 0 is type 1, index 1 is type 3 and index 2 is type 2, so code
    * 180 maps to the type 3 tab.
    */
   static final byte[] TAB_ORDER = new byte[]{(byte)1, (byte)3, (byte)2};
   /**
    * Last text read from the input box by the delete and add buttons.
    */
   String input;
   com.cyvolia.kvm.engine.widget.TextField inputBox;
   com.cyvolia.kvm.engine.widget.PartButton deleteButton;
   com.cyvolia.kvm.engine.widget.PartButton closeButton;
   RelationTab activeTab;
   /**
    * Feature code (170 or 180) rather than a coordinate; showTab turns it into the active tab.
    */
   public int activeX;
   /**
    * Null until the first onShow, and inputBox, deleteButton and closeButton are only assigned
    * there, so tab and button handling assume the screen has been shown once.
    */
   com.cyvolia.kvm.engine.widget.PartContainer view;
   com.solnonia.widget.TextLabel2 addButton;
   com.solnonia.widget.TextLabel2 recommendButton;
   com.cyvolia.kvm.engine.widget.PartButtonGroup tabs;
   ArrayList tabList;
   public RelationListPanel relationPanel;
   public FriendListScreen recommendPanel;
   public RelationMenu notice;
   public FriendAdder boostScreen;
   public RecommendController dialog;
   public ApprenticePanel apprenticePanel;
   /** The name-tap player menu, for lists outside this screen (legion applicants). */
   public RelationMenu applyService;

   public RelationScreen() {
      this.view = null;
      this.addButton = new com.solnonia.widget.TextLabel2();
      this.recommendButton = new com.solnonia.widget.TextLabel2();
      this.tabs = new com.cyvolia.kvm.engine.widget.PartButtonGroup();
      this.tabList = new ArrayList(3);
      this.relationPanel = new RelationListPanel();
      this.recommendPanel = new FriendListScreen();
      this.notice = new RelationMenu();
      // Both fields refer to the same menu instance.
      this.applyService = this.notice;
      this.boostScreen = new FriendAdder();
      this.dialog = new RecommendController();
      // The two panels share one position and size because only one of them is in the view at a
      // time.
      this.relationPanel.setPosition(60, 175);
      this.relationPanel.setSize(674, 250);
      this.apprenticePanel = new ApprenticePanel();
      this.apprenticePanel.setSize(674, 250);
      this.apprenticePanel.setPosition(60, 175);
   }

   /**
    * Ignores null. Tab 0 sets activeX to 170 and tab 1 sets it to 180, while the third tab leaves
    * activeX unchanged.
    */
   private void activateTab(RelationTab tab) {
      if(tab != null) {
         if(tab == this.tabList.get(0)) {
            this.activeX = 170;
         } else if(tab == this.tabList.get(1)) {
            this.activeX = 180;
         }

         tab.getView().setSelected(true);
         byte type;
         if((type = tab.getType()) == 3) {
            this.view.removeChild(this.relationPanel);
            this.view.addChild(this.apprenticePanel);
            this.recommendButton.setFrameIds(3704, 2142);
            this.recommendButton.setText("系统推荐");
            // Places the recommend button 50 pixels right of where the add button ends (450 +
            // addButton width).
            this.recommendButton.setPosition(this.addButton.getWidth() + 450 + 50, 100);
            this.view.addChild(this.recommendButton);
            // Asks for the mentor list only when its paging state is pending, so repeated tab
            // switches do not resend it.
            if(this.apprenticePanel.pageState.isPending()) {
               ApprenticePanel.requestList();
            }
         } else {
            // Types 1 and 2 clear the input, drop the mentor widgets and rebuild the relation
            // list, which can also send a page request.
            this.inputBox.setText("");
            this.view.removeChild(this.recommendButton);
            this.view.removeChild(this.apprenticePanel);
            this.view.addChild(this.relationPanel);
            this.relationPanel.applyRelation(type, true);
         }

      }
   }

   /**
    * Activates the first tab with the given type. This does nothing when no tab matches, including
    * before onShow has created the tabs.
    */
   public final void selectTab(byte type) {
      for(int index = 0; index < this.tabList.size(); ++index) {
         RelationTab tab;
         if((tab = (RelationTab)this.tabList.get(index)).getType() == type) {
            this.activeTab = tab;
            this.activateTab(tab);
            return;
         }
      }

   }

   @Override
   public final void onHit(com.cyvolia.kvm.engine.widget.Widget source, TouchEvent event) {
      // Tab buttons are checked first; a tab hit activates that tab and skips all other handling.
      int index = 0;
      boolean tabHit;
      while(true) {
         if(index >= this.tabList.size()) {
            tabHit = false;
            break;
         }

         RelationTab tab = (RelationTab)this.tabList.get(index);
         if(source == tab.getView()) {
            this.activeTab = tab;
            this.activateTab(this.activeTab);
            tabHit = true;
            break;
         }

         ++index;
      }

      // Taps on the input box itself are ignored here; onRelease clears it instead.
      if(!tabHit && source != this.inputBox) {
         if(source == this.closeButton) {
            this.setShown(false);
         } else if(source == this.deleteButton) {
            // Works as backspace. Empty input shows a message, a single character clears the box
            // and sets input to null, and "abc" becomes "ab".
            this.input = this.inputBox.getText();
            if(TextUtil.isEmpty(this.input)) {
               MessageOverlay.show("你没有输入文字");
            } else if(this.input.length() == 1) {
               this.input = null;
               this.inputBox.setText("");
            } else {
               this.input = this.input.substring(0, this.input.length() - 1);
               this.inputBox.setText(this.input);
            }
         } else if(source == this.addButton) {
            // On the mentor tab the two prompt strings count as no name entered.
            if(this.activeTab.getType() == 3) {
               String text = this.inputBox.getText();
               if(!text.equals("请输入师傅的名字:") && !text.equals("请输入徒弟的名字:")) {
                  this.input = this.inputBox.getText();
                  if(this.input != null && this.input.length() > 0) {
                     ApprenticePanel mentors = this.apprenticePanel;
                     ApprenticePanel.requestAdd(this.input);
                  } else {
                     MessageOverlay.show("你还没有输入名字!");
                  }
               } else {
                  MessageOverlay.show("你还没有输入名字!");
               }
            } else {
               this.input = this.inputBox.getText();
               if(TextUtil.isEmpty(this.input)) {
                  MessageOverlay.show("你还没有输入名字!");
               } else {
                  // Other tabs send an add request carrying the active tab's type and the typed
                  // name.
                  RelationPacketHandler.instance.requestAdd(this.activeTab.getType(), this.input);
               }
            }
         } else if(source == this.recommendButton) {
            ApprenticePanel mentors = this.apprenticePanel;
            // Sends an empty message 7113 and shows the tip dialog.
            com.cyvolia.kvm.engine.net.Message2 packet = com.solnonia.network.PacketSender.newPacket(7113);
            com.solnonia.network.ServerManager manager = com.solnonia.network.ServerManager.instance;
            com.solnonia.network.ServerManager.sendToGame(packet);
            TipDialog.show();
            KnightLog.log("请求系统推荐关系列表");
         } else if(source == this.apprenticePanel.removeButton) {
            // Requires a selected id, then uses the name of the first row whose avatar is checked.
            // If no checked row is found, nothing is shown.
            if(com.solnonia.network.GameScreen.relationScreen.apprenticePanel.getSelectedId() != -1L) {
               Iterator iterator = com.solnonia.network.GameScreen.relationScreen.apprenticePanel.playerItems.iterator();
               String name;
               while(true) {
                  if(!iterator.hasNext()) {
                     name = null;
                     break;
                  }

                  ApprenticeRow entry = (ApprenticeRow)iterator.next();
                  if(entry.avatar.isChecked()) {
                     name = entry.playerName;
                     break;
                  }
               }

               if(name != null && name.length() > 0) {
                  this.dialog.showText((new StringBuilder("您确定要与'")).append(name).append("'解除关系吗?建立师徒关系后，师傅每天可收到徒弟贡献的体力和获得师德，徒弟可获得升级经验，加速升级。双方解除师徒关系需在24小时后才能建立新的师徒关系").toString());
               }

               // Returning here keeps the "nothing selected" message below for the case with no
               // selected id.
               return;
            }

            MessageOverlay.show("你还没有选择要与谁解除关系");
         }
      }

   }

   public final void setInput(String text) {
      this.inputBox.setText(text);
   }

   /**
    * Showing always re-applies the tab for activeX through showTab.
    */
   @Override
   public final void setShown(boolean visible) {
      super.setShown(visible);
      if(visible) {
         this.showTab(this.activeX);
      }

   }

   @Override
   public final void onShow() {
      this.setSize(800, 480);
      // The first show loads layout 24, and the child indices 20, 21 and 3 depend on that layout.
      // Later shows only reset the existing view.
      if(this.view == null) {
         com.cyvolia.kvm.engine.cache.ImageCache.begin();
         this.view = com.cyvolia.kvm.engine.cache.ImageCache.getDrawable(24);
         this.inputBox = (com.cyvolia.kvm.engine.widget.TextField)this.view.getChild(20);
         this.deleteButton = (com.cyvolia.kvm.engine.widget.PartButton)this.view.getChild(21);
         this.deleteButton.setSize(30, 30);
         this.closeButton = (com.cyvolia.kvm.engine.widget.PartButton)this.view.getChild(3);
         this.closeButton.setSize(80, 80);
      } else {
         this.view.resetAll();
      }

      // Adds the view and centers the screen only once; later shows find the view already
      // attached.
      if(this.indexOf(this.view) == -1) {
         this.addChild(this.view);
         this.view.setPosition(0, 0);
         this.center();
      }

      // Tabs are created only on the first pass and reused afterwards. Their x is (tab width + 30)
      // * index + 150, so 100-wide tabs sit at 150, 280 and 410.
      for(int index = 0; index < TAB_ORDER.length; ++index) {
         RelationTab tab;
         if(index < this.tabList.size()) {
            tab = (RelationTab)this.tabList.get(index);
         } else {
            tab = new RelationTab();
            tab.setType(TAB_ORDER[index]);
            this.tabList.add(tab);
         }

         com.cyvolia.kvm.engine.widget.PartButton tabView;
         (tabView = tab.getView()).setPosition((tabView.getWidth() + 30) * index + 150, 15);
         // Joins a tab to the button group only while the group has fewer members than this index,
         // so later shows do not add it again.
         if(index >= this.tabs.size()) {
            tabView.setGroup(this.tabs);
         }

         if(this.view.indexOf(tabView) == -1) {
            this.view.addChild(tabView);
         }
      }

      if(this.view.indexOf(this.addButton) == -1) {
         this.addButton.setFrameIds(3704, 2142);
         this.addButton.setText("添加");
         this.addButton.setPosition(450, 100);
         this.view.addChild(this.addButton);
      }

      // When the screen covers the whole display the world is deactivated; onHide turns it back
      // on.
      if(EngineDispatcher.getScreenWidth() <= this.getWidth() && EngineDispatcher.getScreenHeight() <= this.getHeight()) {
         com.solnonia.network.GameScreen.world.setActive(false);
      }

   }

   @Override
   public final void onRelease(com.cyvolia.kvm.engine.widget.Widget source, TouchEvent event) {
      if(source == this.inputBox) {
         this.inputBox.setText("");
      }

   }

   @Override
   public final void onHide() {
      com.cyvolia.kvm.engine.cache.ImageCache.begin();
      com.cyvolia.kvm.engine.cache.ImageCache.end();
      com.cyvolia.kvm.engine.cache.ImageCache.begin();
      com.cyvolia.kvm.engine.cache.ImageCache.end();
      com.cyvolia.kvm.engine.cache.ImageCache.begin();
      com.cyvolia.kvm.engine.cache.ImageCache.end();
      com.cyvolia.kvm.engine.cache.ImageCache.begin();
      com.cyvolia.kvm.engine.cache.ImageCache.end();
      // Reactivates the world and the main game screen whether or not onShow deactivated them.
      com.solnonia.network.GameScreen.world.setActive(true);
      com.solnonia.network.GameScreen.instance.setActive(true);
   }

   /** Opens the screen on the tab of a feature code (170 friends, 180 mentors). */
   public final void openTab(int code) {
      this.showTab(code);
   }

   /**
    * Calls super.setShown directly, because this class's setShown calls showTab and would recurse.
    * With no tabs yet it only makes the screen visible.
    */
   public final void showTab(int code) {
      super.setShown(true);
      if(!TextUtil.isEmpty(this.tabList)) {
         this.activeX = code;
         if(this.visible) {
            // Any code other than 170 or 180 falls back to tab 0, and activateTab then rewrites
            // activeX to 170.
            switch(this.activeX) {
            case 170:
               this.activeTab = (RelationTab)this.tabList.get(0);
               break;
            case 180:
               this.activeTab = (RelationTab)this.tabList.get(1);
               break;
            default:
               this.activeTab = (RelationTab)this.tabList.get(0);
            }

            this.activateTab(this.activeTab);
         }

      }
   }
}
