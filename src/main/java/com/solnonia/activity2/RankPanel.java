/*
 * Ranking panel sized like an activity page, with three category tabs stacked on the left, a list
 * area on the right and column headings chosen by the current mode. Rank packets go through
 * addChildListener to a separate RankingTab, detailPanel, whose mode decides which headings
 * paintSelf draws.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.solnonia.battle.GameLog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class RankPanel extends SimpleWidget {

   private static String[] rankTitles = new String[]{"军团排行", "个人排行", "猎魔之王"};
   TextButton titleBar = new TextButton("猎魔血战");
   RankingTab[] tabs = new RankingTab[3];
   GridListView listView = new GridListView();
   private byte tabIndex = 6;
   RankingTab detailPanel;
   private PartButtonGroup headerBar;
   boolean loaded;
   private String[] rankColumns;
   private String[] personalColumns;


   public RankPanel() {
      int p = 0;
      this.detailPanel = new RankingTab(this, this.tabIndex, (String)null);
      this.headerBar = new PartButtonGroup();
      this.loaded = false;
      this.rankColumns = new String[]{"排名", "名称", "分数"};
      this.personalColumns = new String[]{"称号", "名称", "战场", "分数"};
      GameLog.log("初始化控件  HuntingPane");
      this.setSize(773, 375);
      this.setPosition(13, 80);
      // The list takes 80 percent of the width less 5, and the full height less 80: a 773 by 375
      // panel gives 613 by 295 at (150, 75).
      this.listView.setSize((int)((double)this.width * 0.8D) - 5, this.height - 80);
      this.listView.setPosition(150, 75);
      this.listView.setOrientation(1);
      this.listView.layoutColumns(2147483647);
      this.addChild(this.listView);

      byte tabId = 0;
      // Tabs get ids 0, 1 and 2 and sit at x 15, at y 50, 140 and 230.
      for(; p < this.tabs.length; ++p) {
         this.tabs[p] = new RankingTab(this, tabId, rankTitles[p]);
         tabId = (byte)(tabId + 1);
         this.tabs[p].setPosition(15, p * 90 + 50);
         this.addChild(this.tabs[p]);
      }

   }

   /**
    * Draws the same text three times at the same spot with the same style.
    */
   static void drawBoldText(Renderer renderer, String text, int x, int y) {
      for(int i = 0; i < 3; ++i) {
         renderer.drawText(text, x, y, 0);
      }

   }

   public final void addChildListener(Packet packet) {
      this.detailPanel.onRankPacket(packet);
   }

   @Override
   public final void paintSelf(Renderer renderer, int x, int y, int w) {
      super.paintSelf(renderer, x, y, w);
      ResourceManager.getInstance();
      // The background frame covers the 625-wide area that starts 140 pixels in, to the right of
      // the tabs.
      SpriteImage background = ResourceManager.peekSprite(1852);
      if(background != null) {
         background.drawFrameBasic(renderer, x + 140, y, 625, this.height);
      }
      if(this.listView.getChildCount() <= 0) {
         KnightGameLogic.drawTextOutline(renderer, "暂无数据", x + (this.width + 140) / 2 + 0, y + this.height / 2, 1, 0, -1);
      }

      int x2;
      // Modes 6 and 7 get three headings 200 pixels apart, mode 8 gets four headings 150 apart,
      // and any other mode gets none; the first heading sits at x + 200.
      if(this.detailPanel.mode != 6 && this.detailPanel.mode != 7) {
         if(this.detailPanel.mode == 8) {
            for(int i = 0; i < this.personalColumns.length; ++i) {
               x2 = i * 150;
               CampMatcher.drawLabel(renderer, this.personalColumns[i], 20, x + 60 + 140 + x2, y + 20, 0);
            }
         }
      } else {
         for(int i = 0; i < this.rankColumns.length; ++i) {
            x2 = i * 200;
            CampMatcher.drawLabel(renderer, this.rankColumns[i], 20, x + 60 + 140 + x2, y + 20, 0);
         }
      }

   }
}
