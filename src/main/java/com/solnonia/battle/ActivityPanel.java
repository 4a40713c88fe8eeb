/*
 * Shows the event window: the rules and reward tabs, the enter and leave buttons, a close button,
 * a time text and a scrolling description, all built on the first show. Clicks on the tabs go
 * through PanelClickListener and send packet 13507; onActivityInfo then writes the reply's texts
 * into the boxes, so onShow must have run before any such reply arrives. The enter button sends
 * packet 13500. onRankingData reads that reply's battle numbers and two ranking lists, hands them
 * to GameScreen.bossBattle, empties the reused lists and flags, and replaces the shared activity
 * panel with the boss battle window.
 */
package com.solnonia.battle;

import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

public final class ActivityPanel extends WidgetNode {
   GridListView scrollPanel;
   RichTextView timeBox;
   RichTextView descriptionBox;
   private PartButton closeButton;
   /**
    * State int from the last 13507 reply; only the value 0 makes that reply carry and show the
    * time text.
    */
   public int activityState;
   private String subtitle = "";
   TextLabel2 enterButton;
   TextLabel2 leaveButton;
   /**
    * Tag of the selected tab, 9 for rules or 10 for rewards; it starts at 9 to match the rules tab
    * that onShow selects.
    */
   public byte ruleType;
   /**
    * First int of a 13500 reply; a positive value means battle data follows and the window swap
    * takes place, after which it is set back to 0.
    */
   private int openFlag;
   private boolean initialized;
   private String buttonText;
   private String infoText;
   private PanelClickListener clickHandler;
   /**
    * Set when the player's own army row is appended after the list; it goes to bossBattle with the
    * list and is cleared right after.
    */
   private boolean hasArmyRanking;
   ByteHolder rulesTab;
   private boolean hasRoleRanking;
   ByteHolder rewardTab;
   String title;
   /**
    * RankEntry rows from one 13500 reply; the same list object is passed to bossBattle and then
    * cleared, so it is empty between replies.
    */
   private ArrayList armyRankings;
   private ArrayList roleRankings;

   public ActivityPanel() {
      this.initialized = false;
      this.clickHandler = null;
      this.activityState = 0;
      this.ruleType = 9;
      this.infoText = "";
      this.buttonText = "";
      this.openFlag = 0;
      this.hasArmyRanking = false;
      this.hasRoleRanking = false;
      this.rulesTab = new ByteHolder();
      this.rewardTab = new ByteHolder();
      this.armyRankings = new ArrayList();
      this.roleRankings = new ArrayList();
      this.title = "猎魔血战";
   }

   /**
    * Only tags 9 and 10 send a request, and always for page 1; any other byte does nothing.
    */
   static void openInfoTab(byte tabType) {
      switch(tabType) {
      case 9:
         sendOpenInfo(1, tabType);
         break;
      case 10:
         sendOpenInfo(1, tabType);
      }

   }

   /**
    * The packet carries the page index as an int and then the tab byte; the reply is read by
    * onActivityInfo.
    */
   public static void sendOpenInfo(int pageIndex, byte tabType) {
      GameLog.log("猎魔血战显示活动说明", Integer.valueOf(pageIndex));
      Message2 packet = PacketSender.newPacket(13507);
      packet.writeInt(pageIndex);
      packet.writeByte(tabType);
      ServerManager manager = ServerManager.instance;
      ServerManager.sendToGame(packet);
   }

   /**
    * Feature 125 opens the window with the current state and rule tab: asks for that information
    * page (13507).
    */
   public static void setTabsVisible(int pageIndex, byte tabType) {
      sendOpenInfo(pageIndex, tabType);
   }

   /** Reply 13500 to requestActivityData: the battlefield data and rankings. */
   final void onReceiveEventData(DataReader reader) {
      this.onRankingData(reader);
   }

   /** Reply 13507 to sendOpenInfo: the event's state and the texts of the chosen tab. */
   final void onReceiveEventInfo(DataReader reader) {
      this.onActivityInfo(reader);
   }

   /**
    * The 13500 request has no payload.
    */
   public static void requestActivityData() {
      GameLog.log("客户端请求服务器端", (short)13500);
      Message2 packet = PacketSender.newPacket(13500);
      ServerManager manager = ServerManager.instance;
      ServerManager.sendToGame(packet);
   }

   /**
    * The reads must follow the server's field order: the state int, the time string only when the
    * state is 0, one byte that is read and dropped, then the description string. Skipping the
    * dropped byte would shift every later read.
    */
   final void onActivityInfo(DataReader reader) {
      this.activityState = reader.readInt();
      GameLog.log(Integer.valueOf(this.activityState));
      if(this.activityState == 0) {
         this.infoText = reader.readString();
         GameLog.log("活动时间说明内容");
         GameLog.log(this.infoText);
         // The time text wraps at 500 and the description at 370, which matches their widths in
         // the layout.
         this.timeBox.setText(HtmlTags.format(18, this.infoText, "f4c56b"), 500);
      }

      reader.readByte();
      this.buttonText = reader.readString();
      GameLog.log("按钮说明描述内容     " + this.buttonText);
      this.descriptionBox.setText(HtmlTags.format(18, this.buttonText, "ffffff"), 370);
      this.scrollPanel.setScrollMode(1);
      this.scrollPanel.setAlignment(1);
   }

   /**
    * Only the close button is handled here; the tabs and the enter and leave buttons report to
    * clickHandler instead.
    */
   @Override
   public final void onHit(Widget source, TouchEvent event) {
      if(source == this.closeButton) {
         this.setShown(false);
      }

   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int flags) {
      super.paintSelf(renderer, x, y, flags);
      SpriteImage background = ImageCache.getSprite(1852);
      if(background != null) {
         background.drawScaled(renderer, x + 10, y, this.width, this.height);
      }
      // The stroke width and color are saved so the rectangle's settings are restored before the
      // corner sprite and the title are drawn.
      int oldStroke = renderer.getStrokeWidth();
      int oldColor = renderer.getColor();
      renderer.setColor(6111778);
      renderer.setStrokeWidth(63);
      // Filled area from x+150 to x+590 and from y+82 to y+307; it sits under the scroll panel,
      // which starts at 180,92.
      renderer.fillRectEx(x + 150, y + 82, 440, 225, 40, 40);
      renderer.setColor(oldColor);
      renderer.setStrokeWidth(oldStroke);
      SpriteImage cornerSprite = ImageCache.getSprite(3467);
      if(cornerSprite != null) {
         // Right-aligned: on the 600-wide panel, a sprite 65 wide is drawn at x+535.
         cornerSprite.drawFrame(renderer, this.width + x - cornerSprite.getImageWidth(), y + 5, 0);
      }
      renderer.setColor(16776960);
      renderer.setPalette(TextMetrics.forSize(26));
      // The title is drawn at the panel's horizontal middle, x+300 for the 600-wide panel, with
      // anchor flag 1.
      renderer.drawText(this.title, this.width / 2 + x, y + 10, 1);
   }

   /**
    * Callers always pass one true and one false, so exactly one tab shows as selected.
    */
   final void setTabsVisible(boolean rulesSelected, boolean rewardSelected) {
      this.rulesTab.setSelected(rulesSelected);
      this.rewardTab.setSelected(rewardSelected);
   }

   @Override
   public final void onShow() {
      boolean newState = true;
      this.setSize(600, 370);
      this.centerOnScreen();
      if(!this.initialized) {
         this.scrollPanel = new GridListView();
         this.clickHandler = new PanelClickListener(this, (byte)0);
         this.rulesTab.setSize(110, 50);
         this.rulesTab.setText("玩法说明");
         this.rulesTab.setTag((byte)9);
         this.rulesTab.setActionHandler(this.clickHandler);
         this.add(this.rulesTab);
         this.rewardTab.setSize(110, 50);
         this.rewardTab.setText("奖励说明");
         this.rewardTab.setTag((byte)10);
         this.rewardTab.setActionHandler(this.clickHandler);
         this.add(this.rewardTab);
         this.setTabsVisible(true, false);
         this.enterButton = new TextLabel2("进入");
         this.enterButton.setFrameIds(3704, 2142);
         this.enterButton.setActionHandler(this.clickHandler);
         this.add(this.enterButton);
         this.leaveButton = new TextLabel2("离开");
         this.leaveButton.setFrameIds(3704, 2142);
         this.leaveButton.setActionHandler(this.clickHandler);
         this.add(this.leaveButton);
         this.enterButton.setPosition(100, 200);
         this.leaveButton.setPosition(200, 300);
         // The null check keeps the close button from being created a second time.
         if(this.closeButton == null) {
            this.closeButton = new PartButton();
            this.closeButton.setSize(65, 65);
            // This uses the width of 600 set above, so the 65-wide button lands at 535,0.
            this.closeButton.setPosition(this.width - this.closeButton.getWidth(), 0);
            this.add(this.closeButton);
         }

         this.timeBox = new RichTextView();
         this.descriptionBox = new RichTextView();
         // The description box is only the scroll panel's content and is not added to the panel
         // directly, while the time box is.
         this.scrollPanel.setContent(this.descriptionBox);
         this.add(this.timeBox);
         this.add(this.scrollPanel);
         this.rulesTab.setPosition(26, 112);
         this.rewardTab.setPosition(26, 200);
         this.enterButton.setPosition(246, 328);
         this.leaveButton.setPosition(386, 328);
         this.timeBox.setPosition(150, 53);
         this.scrollPanel.setSize(415, 210);
         this.scrollPanel.setPosition(180, 92);
         this.scrollPanel.setScrollMode(1);
         this.scrollPanel.setAlignment(1);
         // This test is always false inside this branch, so initialized becomes true.
         if(this.initialized) {
            newState = false;
         }

         this.initialized = newState;
      }

   }

   /**
    * Reads a 13500 reply. When the first int is 0 or less, nothing else is read and the lists stay
    * untouched.
    */
   final void onRankingData(DataReader reader) {
      GameLog.log("接收服务器发过来的猎魔血战数据");
      this.openFlag = reader.readInt();
      GameLog.log("isOpen是否打开活动界面", Integer.valueOf(this.openFlag));
      if(this.openFlag > 0) {
         GameLog.log(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
         // Two longs come first, then a count and a difficulty for each of the three monster
         // types, then the attack and crit bonuses. The call to showBattleData passes the values
         // in a different order: all counts, then all difficulties.
         long remainingTime = reader.readLong();
         long challengeCooldown = reader.readLong();
         GameLog.log("//活动剩余时间", Long.valueOf(remainingTime));
         GameLog.log("//立即挑战冷却时间", Long.valueOf(challengeCooldown));
         int giantCount = reader.readInt();
         int giantDifficulty = reader.readInt();
         int dragonCount = reader.readInt();
         int dragonDifficulty = reader.readInt();
         int vampireCount = reader.readInt();
         int vampireDifficulty = reader.readInt();
         int attackBonus = reader.readInt();
         int critBonus = reader.readInt();
         GameLog.log("攻击加成", Integer.valueOf(attackBonus));
         GameLog.log("暴击加成", Integer.valueOf(critBonus));
         GameLog.log("独眼巨人怪物数量", Integer.valueOf(giantCount));
         GameLog.log("灭世魔龙怪物数量", Integer.valueOf(dragonCount));
         GameLog.log("远古吸血鬼怪物数量", Integer.valueOf(vampireCount));
         GameLog.log("攻击加成", Integer.valueOf(attackBonus));
         GameLog.log("暴击加成", Integer.valueOf(critBonus));
         GameLog.log("独眼巨人战场关卡难度", Integer.valueOf(giantDifficulty));
         GameLog.log("灭世魔龙战场关卡难度", Integer.valueOf(dragonDifficulty));
         GameLog.log("远古吸血鬼战场关卡难度", Integer.valueOf(vampireDifficulty));

         // each list ends with a -1 marker, followed by the player's own entry when it is positive
         RankEntry entry;
         // Each row is a rank int, then a string, then an int; a rank of -1 ends the list without
         // more fields.
         while(true) {
            entry = new RankEntry();
            entry.rank = reader.readInt();
            if(entry.rank == -1) {
               break;
            }

            // Concatenating with "" turns a null string into the text "null", so playName is never
            // null.
            entry.playName = "" + reader.readString();
            entry.name = reader.readInt();
            this.armyRankings.add(entry);
         }

         // A positive rank here is the player's own army row, followed by its string and int; for
         // a rank of 0 or less nothing more is read for this block. For example, the stream
         // 1,"A",500,2,"B",300,-1,0 gives two rows and leaves hasArmyRanking false.
         entry = new RankEntry();
         entry.rank = reader.readInt();
         if(entry.rank > 0) {
            this.hasArmyRanking = true;
            entry.playName = "" + reader.readString();
            entry.name = reader.readInt();
            this.armyRankings.add(entry);
         }

         // The role list uses the same layout, ended by -1 and then followed by the player's own
         // row.
         while(true) {
            entry = new RankEntry();
            entry.rank = reader.readInt();
            if(entry.rank == -1) {
               break;
            }

            entry.playName = "" + reader.readString();
            entry.name = reader.readInt();
            this.roleRankings.add(entry);
         }

         entry = new RankEntry();
         entry.rank = reader.readInt();
         if(entry.rank > 0) {
            this.hasRoleRanking = true;
            entry.playName = "" + reader.readString();
            entry.name = reader.readInt();
            this.roleRankings.add(entry);
         }

         for(int index = 0; index < this.roleRankings.size(); ++index) {
            GameLog.log(Integer.toString(((RankEntry)this.roleRankings.get(index)).rank) + "     " + ((RankEntry)this.roleRankings.get(index)).playName);
         }

         GameLog.log("army_Ranking的长度  ", Integer.valueOf(this.armyRankings.size()));
         GameLog.log("role_Ranking的长度  ", Integer.valueOf(this.roleRankings.size()));
         GameScreen.bossBattle.showBattleData(remainingTime, challengeCooldown, giantCount, dragonCount, vampireCount, giantDifficulty, dragonDifficulty, vampireDifficulty, attackBonus, critBonus, this.armyRankings, this.roleRankings, this.hasArmyRanking, this.hasRoleRanking);
         // The rankings and flags are reset so the next reply does not append to these rows.
         this.hasArmyRanking = false;
         this.hasRoleRanking = false;
         this.armyRankings.clear();
         this.roleRankings.clear();
         GameLog.log("army_Ranking的长度  ", Integer.valueOf(this.armyRankings.size()));
         GameLog.log("role_Ranking的长度  ", Integer.valueOf(this.roleRankings.size()));
         if(this.openFlag > 0) {
            // The window is hidden through GameScreen.activityPanel, not through this.
            GameScreen.activityPanel.setShown(false);
            GameScreen.bossBattle.setShown(true);
            this.openFlag = 0;
         }

      }
   }

   @Override
   public final void onHide() {
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
      ImageCache.release();
   }
}
