/*
 * Fixed 800x480 legion window with four tabs that swap one current panel: the paged legion list,
 * the build panel, the ApplyListScreen and the worship screen. onShow creates the panels on first
 * use and sizes them. setCurrentScreen then attaches one panel, puts back only the bottom-row
 * buttons that panel needs and starts its data load. Buttons are created on first use and reused,
 * and removePageButtons detaches them all before each switch. paintSelf draws the frame, the title
 * and a footer line that depends on the panel shown.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.legion.manage.LegionDialog;
import com.solnonia.legion.manage.LegionInfo;
import com.solnonia.legion.manage.LegionRecord;
import com.solnonia.legion.apply.MemberPage;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

public final class LegionScreen extends WidgetNode {
   /**
    * Matches TAB_NAMES by index; each tab's id is its entry plus 100, which gives the ids 100 to
    * 103 that TabSelectListener switches on.
    */
   public static final byte[] TAB_IDS = new byte[]{0, 1, 2, 3};
   public static final String[] TAB_NAMES = new String[]{"军团列表", "军团信息", "成员信息", "神庙"};
   public PartButtonGroup tabGroup;
   /**
    * Null until onShow creates it, so any method that uses these panels must not run before the
    * first onShow.
    */
   PagedListScreen legionList;
   LegionBuildPanel buildPanel;
   ApplyListScreen memberPanel;
   TributeListPanel tributePanel;
   final WorshipScreen worshipScreen;
   /**
    * The single panel now attached as a child; setCurrentScreen removes it before attaching the
    * next one.
    */
   Widget currentScreen;
   TextLabel2 createButton;
   TextLabel2 quitButton;
   TextLabel2 applyLeaderButton;
   PartButton closeButton;
   public GridListView listView;
   TextLabel2 findButton;
   TextLabel2 prevButton;
   TextLabel2 nextButton;
   /**
    * TabSelectListener ignores a tap on the tab stored here, and reset clears it so that the next
    * tap always switches.
    */
   PartButton selectedTab;
   /**
    * The first successful show opens the build panel no matter what loadingFinished says.
    */
   boolean firstShow;
   private EmptyEventListener createListener;
   private EmptyEventListener quitListener;
   private EmptyEventListener applyLeaderListener;
   private final EmptyEventListener findListener;
   public LegionDialog searchDialog;
   public LegionInfo createDialog;
   public LegionRecord recordDialog;

   public LegionScreen() {
      this.tabGroup = null;
      this.legionList = null;
      this.buildPanel = null;
      this.memberPanel = null;
      this.tributePanel = null;
      this.worshipScreen = new WorshipScreen();
      this.currentScreen = null;
      this.createButton = null;
      this.quitButton = null;
      this.applyLeaderButton = null;
      this.closeButton = null;
      this.listView = null;
      this.findButton = null;
      this.prevButton = null;
      this.nextButton = null;
      this.selectedTab = null;
      this.firstShow = true;
      this.createListener = new CreateLegionListener(this);
      this.quitListener = new QuitLegionListener(this);
      this.applyLeaderListener = new FindLegionListener(this);
      this.findListener = new BackButtonListener(this);
      this.searchDialog = new LegionDialog();
      this.createDialog = new LegionInfo();
      this.recordDialog = new LegionRecord();
      // listView is public and shared: ApplyListScreen fills it and attaches it to itself.
      this.listView = new GridListView();
      this.tabGroup = new PartButtonGroup();
   }

   /**
    * Removes each bottom-row button that has been created; the null checks cover buttons that were
    * never built.
    */
   private void removePageButtons() {
      if(this.prevButton != null) {
         this.remove(this.prevButton);
      }

      if(this.nextButton != null) {
         this.remove(this.nextButton);
      }

      if(this.applyLeaderButton != null) {
         this.remove(this.applyLeaderButton);
      }

      if(this.createButton != null) {
         this.remove(this.createButton);
      }

      if(this.quitButton != null) {
         this.remove(this.quitButton);
      }

      if(this.findButton != null) {
         this.remove(this.findButton);
      }
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      this.worshipScreen.handleClick(component);
      if(this.buildPanel != null) {
         this.buildPanel.handleClick(component);
      }
   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int flags) {
      super.paintSelf(renderer, x, y, flags);
      ImageCache.prepare();
      SpriteImage frame = ImageCache.get(4334);
      if(frame != null) {
         frame.drawFrame(renderer, x, y, 0);
      }
      CampMatcher.drawTitle(renderer, "军团", x + 20, y + 15, 0);
      renderer.setColor(65280);
      // No footer text is drawn while the ApplyListScreen is shown.
      if(this.currentScreen != this.memberPanel) {
         if(this.currentScreen == this.tributePanel) {
            // Centers the tax hint horizontally: x + (width − text width) / 2.
            int textX = x + (this.width - renderer.getPalette().measureString("获得据点的公会,每日上线将获得征收资格,占领的城市越多,税收越多")) / 2;
            int textY = y + 445;
            renderer.drawText("获得据点的公会,每日上线将获得征收资格,占领的城市越多,税收越多", textX, textY, 0);
         }
         else if(this.currentScreen == this.legionList) {
            // With no pages the label reads "0/0" instead of "1/0".
            int current = this.legionList.totalPages == 0 ? 0 : this.legionList.currentPage;
            int left = this.prevButton.getX() + x + this.prevButton.getWidth();
            // Vertically centers the text against the height of the previous-page button.
            int textY = this.prevButton.getY() + y + (this.prevButton.getHeight() - renderer.getPalette().getLineHeight()) / 2;
            String pageText = current + "/" + this.legionList.totalPages;
            TextMetrics metrics = TextMetrics.getDefault();
            // Centers the label in the gap between the buttons; for example, with the previous
            // button at 145 and 80 px wide, the next button at 350 and a 30 px label, left is x +
            // 225, the gap is 125 and textX = x + 225 + 47.
            int textX = left + (this.nextButton.getX() + x - left - metrics.measureString(pageText)) / 2;
            renderer.drawText(pageText, textX, textY, 0);
         }
      }
   }

   /**
    * Needs legionList, so it only works after onShow; it detaches the bottom buttons, returns to
    * page 1 and forgets the selected tab.
    */
   final void reset() {
      this.removePageButtons();
      this.legionList.currentPage = 1;
      this.selectedTab = null;
   }

   public final PagedListScreen getPagedList() {
      return this.legionList;
   }

   /**
    * Returns worshipScreen; the getters here return the field in their body, whatever their names
    * say.
    */
   public final WorshipScreen getApplyScreen() {
      return this.worshipScreen;
   }

   public final LegionBuildPanel getMemberScreen() {
      return this.buildPanel;
   }

   public final ApplyListScreen getRankScreen() {
      return this.memberPanel;
   }

   public final TributeListPanel getTabBar() {
      return this.tributePanel;
   }

   /**
    * Clears each page's applications before dropping the pages. Setting totalPages to 0 and
    * currentPage to 1 makes the next getPage create fresh pages.
    */
   public final void clearLegionList() {
      this.legionList.removeAll();

      for(int index = 0; index < this.legionList.pages.size(); ++index) {
         MemberPage page = (MemberPage)this.legionList.pages.get(index);
         if(page != null) {
            page.applications.clear();
         }
      }

      this.legionList.pages.clear();
      this.legionList.totalPages = 0;
      this.legionList.currentPage = 1;
   }

   @Override
   public final void onHide() {
      // Release the sprites loaded for this screen.
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      // Turns the world back on after onShow turned it off for a full-width screen.
      GameScreen.world.setActive(true);
   }

   @Override
   public final void onShow() {
      this.setTopLevel(true);
      this.setSize(800, 480);
      this.center();
      // The close button is made once, 80x80 at the top-right corner (x = 800 − 80 = 720).
      if(this.closeButton == null) {
         this.closeButton = new PartButton();
         this.closeButton.setSize(80, 80);
         this.closeButton.setPosition(this.width - this.closeButton.getWidth(), 0);
         this.add(this.closeButton);
         this.closeButton.setListener(new LegionCloseListener(this));
      }

      // Tabs are built only while the group is empty, so repeated shows don't add them twice.
      if(this.tabGroup.size() <= 0) {
         this.tabGroup.clear();

         int index;
         for(index = 0; index < this.tabGroup.size(); ++index) {
            this.removeChildAt(index);
         }

         for(index = 0; index < TAB_IDS.length; ++index) {
            TextButton tab = new TextButton(TAB_NAMES[index]);
            // For example, the third tab (TAB_IDS entry 2) gets id 102, which opens the
            // ApplyListScreen.
            tab.setId(TAB_IDS[index] + 100);
            // Tabs are spaced by their own width plus 50 from x 150; for example, 100 px tabs sit
            // at 150, 300, 450 and 600.
            tab.setPosition((tab.getWidth() + 50) * index + 150, 20);
            this.add(tab);
            tab.setGroup(this.tabGroup);
            tab.setListener(new TabSelectListener(this));
         }
      }

      if(this.legionList == null) {
         this.legionList = new PagedListScreen();
      }

      PagedListScreen list = this.legionList;
      // Sized from sprite 1884, the same sprite PagedListScreen paints as its background.
      SpriteImage listImage = ImageCache.load(1884, true);
      list.setSize(listImage.getImageWidth(), listImage.getImageHeight());
      if(this.buildPanel == null) {
         this.buildPanel = new LegionBuildPanel();
      }

      // prepare runs on every show, not only when the panel is first created.
      this.buildPanel.prepare();
      if(this.memberPanel == null) {
         this.memberPanel = new ApplyListScreen();
      }

      this.memberPanel.initSize();
      if(this.tributePanel == null) {
         this.tributePanel = new TributeListPanel();
      }

      TributeListPanel tribute = this.tributePanel;
      // Sized from sprite 2028; the two GridListViews are created and attached only once.
      SpriteImage tributeImage = ImageCache.load(2028, true);
      tribute.setSize(tributeImage.getImageWidth(), tributeImage.getImageHeight());
      if(tribute.primaryList == null) {
         tribute.primaryList = new GridListView();
         tribute.add(tribute.primaryList);
      }

      if(tribute.secondaryList == null) {
         tribute.secondaryList = new GridListView();
         tribute.add(tribute.secondaryList);
      }

      // When the window covers the whole screen width, the world is deactivated until onHide.
      if(EngineDispatcher.getScreenWidth() <= this.width) {
         GameScreen.world.setActive(false);
      }
   }

   public final void setSearchText(String text) {
      // findButton must already exist, which means the legion list has been shown at least once;
      // PagedListScreen calls this when it switches between page and search view.
      this.findButton.setText(text);
   }

   public final void showApplyLeaderButton() {
      // Built once at (60, 425) and added again on each call.
      if(this.applyLeaderButton == null) {
         this.applyLeaderButton = new TextLabel2();
         this.applyLeaderButton.setListener(this.applyLeaderListener);
         this.applyLeaderButton.setText("申请团长");
         this.applyLeaderButton.setImages(3704, 2142);
         this.applyLeaderButton.setPosition(60, 425);
      }

      this.add(this.applyLeaderButton);
   }

   @Override
   public final void setShown(boolean shown) {
      // Without unlock 144 only a message appears: visibility does not change and reset does not
      // run.
      if(!TaskManager.INSTANCE.isUnlocked((short)144)) {
         MessageOverlay.show("你还没有开启军团");
      }
      else {
         super.setShown(shown);
         if(shown) {
            // After the first show, the list opens while loadingFinished is false and the build
            // panel opens otherwise.
            if(this.firstShow) {
               this.setCurrentScreen(this.buildPanel);
               this.firstShow = false;
            }
            else if(!GameScreen.loadingFinished) {
               GameScreen.legionScreen.setCurrentScreen(this.legionList);
            }
            else {
               this.setCurrentScreen(this.buildPanel);
            }
         }
         else {
            this.reset();
         }

      }
   }

   public final void setCurrentScreen(Widget screen) {
      // A null panel is ignored and leaves the current one in place.
      if(screen != null) {
         if(this.currentScreen != null) {
            this.remove(this.currentScreen);
         }

         this.currentScreen = screen;
         this.add(this.currentScreen);
         // Every panel is placed at (20, 80) under the tabs.
         screen.setPosition(20, 80);
         // All bottom buttons are removed first, so each branch below adds back only its own.
         this.removePageButtons();
         if(screen == this.legionList) {
            this.selectedTab = this.tabGroup.get(0);
            this.tabGroup.get(0).setSelected(true);
            // The create button is offered only while loadingFinished is false.
            if(!GameScreen.loadingFinished) {
               if(this.createButton == null) {
                  this.createButton = new TextLabel2();
                  this.createButton.setListener(this.createListener);
                  this.createButton.setImages(3704, 2142);
                  this.createButton.setText("创建军团");
                  this.createButton.setPosition(655, 425);
               }

               this.add(this.createButton);
            }

            if(this.prevButton == null) {
               this.prevButton = new TextLabel2();
               this.prevButton.setText("上一页");
               this.prevButton.setImages(3704, 2142);
               this.prevButton.setPosition(145, 425);
               this.prevButton.setListener(new PrevPageListener(this));
            }

            this.add(this.prevButton);
            if(this.nextButton == null) {
               this.nextButton = new TextLabel2();
               this.nextButton.setText("下一页");
               this.nextButton.setImages(3704, 2142);
               this.nextButton.setPosition(350, 425);
               this.nextButton.setListener(new NextPageListener(this));
            }

            this.add(this.nextButton);
            if(this.findButton == null) {
               this.findButton = new TextLabel2();
               this.findButton.setImages(3704, 2142);
               this.findButton.setPosition(35, 425);
               this.findButton.setText("查找");
               this.findButton.setListener(this.findListener);
            }

            this.add(this.findButton);
            // Loads the data for the page the list is on, which is page 1 after reset or
            // clearLegionList.
            this.legionList.getPage(this.legionList.currentPage).load();
         }
         else if(screen == this.buildPanel) {
            this.selectedTab = this.tabGroup.get(1);
            this.tabGroup.get(1).setSelected(true);
            this.buildPanel.refresh();
            // Leader controls appear only when the current entity's title matches the legion
            // data's title.
            if(Entity.current().title.equals(this.buildPanel.legionData.title)) {
               this.buildPanel.showLeaderControls();
            }

            this.buildPanel.donate();
         }
         else if(screen == this.memberPanel) {
            this.selectedTab = this.tabGroup.get(2);
            this.tabGroup.get(2).setSelected(true);
            if(this.quitButton == null) {
               this.quitButton = new TextLabel2();
               this.quitButton.setListener(this.quitListener);
               this.quitButton.setImages(3704, 2142);
               this.quitButton.setPosition(630, 425);
            }

            this.add(this.quitButton);
            this.quitButton.setText("退出军团");
            // The literal has 4 characters, so the first branch always runs and the width is twice
            // the measured text width.
            int buttonWidth = "退出军团".length() > 2 ? TextMetrics.getDefault().measureString("退出军团") * 2 : this.quitButton.getWidth();
            this.quitButton.setSize(buttonWidth, this.quitButton.getHeight());
            if(GameScreen.paused) {
               GameScreen.legionScreen.showApplyLeaderButton();
            }

            // Rebuilds the ApplyListScreen and, when the throttle allows it, requests the members;
            // the result is not used here.
            this.memberPanel.rejectApply();
         }
         else if(screen == this.worshipScreen) {
            this.selectedTab = this.tabGroup.get(3);
            this.tabGroup.get(3).setSelected(true);
            this.worshipScreen.initLayout();
         }

      }
   }

   // Other spellings the legion helpers and LegionPacketHandler call
   public final ApplyListScreen getMemberPage() { return this.memberPanel; }
   public final ApplyListScreen getApplyListScreen() { return this.memberPanel; }
   public final PagedListScreen getListScreen() { return this.legionList; }
   public final PagedListScreen getPager() { return this.legionList; }
   public final PagedListScreen getApplyListPanel() { return this.legionList; }
   public final LegionBuildPanel getBuildPanel() { return this.buildPanel; }
   public final TributeListPanel getTributePanel() { return this.tributePanel; }
   public final WorshipScreen getWorshipScreen() { return this.worshipScreen; }
   /**
    * Same as setCurrentScreen, including ignoring null.
    */
   public final void showScreen(Widget screen) { this.setCurrentScreen(screen); }
   public final void showApplyHint() { this.showApplyLeaderButton(); }
   /** Drops the cached legion pages after the player created or left a legion. */
   public final void refreshLegion() { this.clearLegionList(); }
   /**
    * Reports visibility, so it is false while the window is hidden.
    */
   public final boolean isLegionOpen() { return this.isVisible(); }
}
