/*
 * Runs the client side of a staged challenge mode. It receives task lists, task updates, attribute
 * choices, boost choices and stage results from the server, stores them in TeamData objects and
 * panel fields, and sends the player's challenge and refresh requests. Incoming packets reach the
 * readers above through the handle methods at the bottom. Each reader reads fields in a fixed
 * order and usually hides the loading screen before showing a panel. The phase byte links a
 * challenge request to its acknowledgement in tryAdvancePhase and to the stage result, which
 * setPendingResult stores and paintSelf later parses into the StageClearPanel.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

public final class ChallengePanel extends WidgetNode {
   /**
    * Sibling panels: attributeBonusPanel and statPanel are created on first use, and
    * stageClearPanel is created in the constructor.
    */
   AttributeBonusPanel attributeBonusPanel = null;
   AttributeBoostScreen statPanel = null;
   StageClearPanel stageClearPanel = null;
   TextLabel2 challengeButton = new TextLabel2("挑战", (byte)0);
   TextLabel2 secondChallengeButton = new TextLabel2("挑战", (byte)0);
   RichTextView nameLabel = new RichTextView();
   RichTextView valueLabelA = new RichTextView();
   RichTextView valueLabelB = new RichTextView();
   RichTextView valueLabelC = new RichTextView();
   RichTextView valueLabelD = new RichTextView();
   RichTextView footerLabelA = new RichTextView();
   RichTextView footerLabelB = new RichTextView();
   /**
    * Task whose data is painted. It is set only through selectTask, and paintSelf draws task
    * details only while it is non-null.
    */
   TeamData selectedTask = null;
   /**
    * Three fixed tab buttons. receiveTaskList labels only as many as fit, and onHit maps each one
    * to the tasks entry with the same index.
    */
   TextLabel2[] taskButtons = new TextLabel2[3];
   PartButtonGroup buttonGroup = new PartButtonGroup();
   TextLabel2 refreshButton = new TextLabel2("刷新对手");
   // 1 = challenge sent, 2 = challenge acknowledged, 3 = stage result pending
   private byte phase = 0;
   /**
    * Result packet held from setPendingResult until paintSelf reads it, closes it and clears this
    * field.
    */
   private Packet pendingPacket = null;
   /**
    * Filled by receiveTaskList; entries 0 to 2 back the tab buttons.
    */
   TeamData[] tasks = null;

   /**
    * Copies the task's texts into the labels, with the effect fields landing in reverse label
    * order (effectA into valueLabelD through effectD into valueLabelA). paintSelf pairs
    * valueLabelD with valueLabelC for the type 0 panel, and valueLabelB with valueLabelA for the
    * type 1 panel.
    */
   private void selectTask(TeamData task) {
      this.selectedTask = task;
      this.nameLabel.setText(task.hintText);
      this.valueLabelD.setText(task.effectA);
      this.valueLabelC.setText(task.effectB);
      this.valueLabelB.setText(task.effectC);
      this.valueLabelA.setText(task.effectD);
      this.footerLabelA.setText(task.effectE);
      this.footerLabelB.setText(task.effectF);
   }


   /**
    * Reads one task body in fixed wire order: four strings, a level byte, a short and a string per
    * level, six effect strings and a count byte. Callers read the kind byte themselves before
    * calling, because this method does not read it.
    */
   private void readTaskData(TeamData task, Packet reader) {
      task.nameText = reader.readString();
      task.descText = reader.readString();
      task.hintText = reader.readString();
      task.tipText = reader.readString();
      task.level = reader.readByte();
      // level doubles as the hero count, so the array is replaced on each read. A level of 0 gives
      // an empty array, and paintSelf then draws no portraits.
      task.heroes = new HeroInfo[task.level];

      for(int i = 0; i < task.level; ++i) {
         task.heroes[i] = new HeroInfo(this);
         // paintSelf uses this short as the image id of the hero portrait.
         task.heroes[i].power = reader.readShort();
         task.heroes[i].name = reader.readString();
      }

      task.effectA = reader.readString();
      task.effectB = reader.readString();
      task.effectC = reader.readString();
      task.effectD = reader.readString();
      task.effectE = reader.readString();
      task.effectF = reader.readString();
      task.count = reader.readByte();
   }

   /**
    * Created on the first updateAttributeList call, and hidden whenever a task list, bonus choice
    * or boost choice arrives.
    */
   ChallengeScreen attributeListPanel = null;

   /**
    * Draws one 300x135 frame with a heading for type 0 or 1; any other type gets no heading.
    * Labels are centred within the 300-pixel width, so a label 100 wide starts at x + 100.
    */
   private static void drawDifficultyPanel(Renderer g, int x, int y, int type, RichTextView valueLabel, RichTextView descLabel) {
      SpriteImage frame = ImageCache.get(4661);
      if(frame != null) {
         frame.drawFrameBasic(g, x, y, 300, 135);
      }
      if(type == 0) {
         g.setColor(16777215);
         g.drawText("普通", x + 150, y + 15, 3);
      } else if(type == 1) {
         g.setColor(16776960);
         g.drawText("困难", x + 150, y + 15, 3);
      }

      // With an empty value label only the description is drawn, lower at y + 50, instead of the
      // two-line layout at y + 35 and y + 70.
      if(valueLabel.size() <= 0) {
         descLabel.draw(g, x + (300 - descLabel.getWidth()) / 2, y + 50, 0);
      } else {
         valueLabel.draw(g, x + (300 - valueLabel.getWidth()) / 2, y + 35, 0);
         descLabel.draw(g, x + (300 - descLabel.getWidth()) / 2, y + 70, 0);
      }
   }

   public static void drawAttributeCard(Renderer g, int x, int y, int attrType, String label, int cost) {
      SpriteImage frame = ImageCache.get(4661);
      if(frame != null) {
         frame.drawFrameBasic(g, x, y, 150, 220);
      }
      // Types 0 to 4 each pick their own icon and name. Every other value falls through to the
      // last icon and the last name.
      int iconId = attrType == 0?4157:(attrType == 1?2231:(attrType == 2?5229:(attrType == 3?2881:(attrType == 4?2013:4044))));
      SpriteImage icon = ImageCache.get(iconId);
      if(icon != null) {
         icon.drawFrame(g, x + 30, y + 10, 0);
      }
      g.setColor(16777215);
      String attrName = attrType == 0?"攻击":(attrType == 1?"防御":(attrType == 2?"生命":(attrType == 3?"速度":(attrType == 4?"破击":"命中"))));
      g.drawText(attrName, x + 60, y + 10, 0);
      // The label is drawn in the larger palette, and the default palette is restored before the
      // cost line.
      g.setPalette(TextMetrics.forSize(35));
      g.setColor(16777215);
      g.drawText(label, x + 30, y + 40, 0);
      g.setPalette(TextMetrics.getDefault());
      g.drawText("消耗", x + 20, y + 100, 0);
      SpriteImage costIcon = ImageCache.get(2935);
      if(costIcon != null) {
         costIcon.drawFrameFlipped(g, x + 60, y + 95, 0, 0);
      }
      g.drawText("X" + cost, x + 95, y + 100, 0);
   }

   /**
    * Reads an option count, then a mode byte and a text for each option, then a message string. It
    * refills the bonus panel's list in place before showing the panel centred.
    */
   public final void showAttributeSelect(Packet reader) {
      if(this.attributeListPanel != null) {
         this.attributeListPanel.setShown(false);
      }

      if(this.attributeBonusPanel == null) {
         this.attributeBonusPanel = new AttributeBonusPanel(this, this);
      }

      if(this.stageClearPanel.isShown()) {
         this.stageClearPanel.setShown(false);
      }

      AttributeBonusPanel panel = this.attributeBonusPanel;
      byte optionCount = reader.readByte();
      // Both containers are emptied before the refill, while panel.items keeps the widget objects
      // for reuse.
      panel.scrollView.removeAll();
      panel.itemList.clear();

      for(int i = 0; i < optionCount; ++i) {
         ToggleItem item;
         // reuse previously created option items where possible
         if(i < panel.items.size()) {
            item = (ToggleItem)panel.items.get(i);
         } else {
            // A new option widget is created only when the count exceeds the widgets kept from
            // earlier packets.
            item = new ToggleItem(panel.owner);
            panel.items.add(item);
         }

         item.mode = reader.readByte();
         item.text.setText(reader.readString());
         panel.scrollView.addItem(item);
         panel.itemList.add(item);
      }

      panel.itemList.get(0).setChecked(true);
      panel.scrollView.setColumns(1);
      panel.scrollView.setLayout(1000, 2, 10, 10);
      panel.scrollView.layout();
      // Centres the list horizontally inside the bonus panel, at y 160.
      panel.scrollView.setPosition((panel.getWidth() - panel.scrollView.getWidth()) / 2, 160);
      // The message string comes last in the packet, after all option entries.
      panel.showMessage(reader.readString());
      this.attributeBonusPanel.showCentered();
      GameSession.loadingScreen.setShown(false);
   }

   public final void onHit(Widget widget, TouchEvent event) {
      // A close hit takes priority over every widget check.
      if(super.isCloseHit(event)) {
         this.setShown(false);
      } else {
         Message2 packet;
         if(widget == this.challengeButton) {
            // phase is set to 1 before sending, so that tryAdvancePhase accepts the
            // acknowledgement of this request.
            this.phase = (byte)1;
            packet = PacketSender.newPacket(10503);
            packet.write(this.selectedTask.kind);
            // 0 matches the left panel drawn with type 0, under which this button sits.
            // secondChallengeButton sends 1 for the right, type 1 panel.
            packet.write(0);
            ServerManager.sendToGame(packet);
            GameSession.loadingScreen.showCentered();
         } else if(widget == this.secondChallengeButton) {
            this.phase = (byte)1;
            packet = PacketSender.newPacket(10503);
            packet.write(this.selectedTask.kind);
            packet.write(1);
            ServerManager.sendToGame(packet);
            GameSession.loadingScreen.showCentered();
         } else if(widget == this.taskButtons[0]) {
            this.selectTask(this.tasks[0]);
         } else if(widget == this.taskButtons[1]) {
            this.selectTask(this.tasks[1]);
         } else if(widget == this.taskButtons[2]) {
            this.selectTask(this.tasks[2]);
         } else if(widget == this.refreshButton) {
            // Sends only the selected task's kind. updateTask reads the reply and matches it back
            // by kind.
            packet = PacketSender.newPacket(10509);
            packet.write(this.selectedTask.kind);
            ServerManager.sendToGame(packet);
            GameSession.loadingScreen.showCentered();
         }

      }
   }

   protected final void paintSelf(Renderer g, int x, int y, int alpha) {
      super.paintSelf(g, x, y, alpha);
      SpriteImage background = ImageCache.get(3711);
      if(background != null) {
         background.drawFrame(g, x, y, 0);
      }
      // Positioned on every paint, so this spot replaces the one set in the constructor.
      this.refreshButton.setPosition(this.width - 100, 140);
      if(this.selectedTask != null) {
         CampMatcher.drawSizedText(g, this.selectedTask.descText, 28, x + this.width / 2 + 50, y + 20, 3);
         this.nameLabel.draw(g, x + (this.width - this.nameLabel.getWidth()) / 2 + 50, y + 50, 0);
         // Left offset that centres the row of 100-pixel hero slots, shifted 50 to the right. With
         // width 800 and level 3 it is (800 - 300) / 2 + 50 = 300, placing the slots at x + 300,
         // 400 and 500.
         int dialogWidth = (this.width - this.selectedTask.level * 100) / 2 + 50;

         for(int i = 0; i < this.selectedTask.level; ++i) {
            HeroInfo hero = this.selectedTask.heroes[i];
            int dialogX = x + dialogWidth + i * 100;
            int dialogY = y + 110;
            SpriteImage portraitFrame = ImageCache.get(2979);
            if(portraitFrame != null) {
               portraitFrame.drawFrame(g, dialogX, dialogY, 0);
            }
            SpriteImage portrait = ImageCache.get(hero.power);
            if(portrait != null) {
               portrait.drawFrame(g, dialogX + 1, dialogY + 1, 0);
            }
            g.setColor(16777215);
            g.drawText(hero.name, dialogX + 35, dialogY + 80, 3);
         }

         // With width 800, the type 0 panel starts at x + 130 and the type 1 panel at x + 460,
         // each 300 wide.
         int panelX = x + this.width / 2 + 50 - 330;
         drawDifficultyPanel(g, panelX + 10, y + 260, 0, this.valueLabelD, this.valueLabelC);
         drawDifficultyPanel(g, x + this.width / 2 + 50 + 20 - 10, y + 260, 1, this.valueLabelB, this.valueLabelA);
         this.footerLabelA.draw(g, x + (this.width - this.footerLabelA.getWidth()) / 2 + 50 - 20, y + this.height - 70, 0);
         this.footerLabelB.draw(g, x + (this.width - this.footerLabelB.getWidth()) / 2 + 50 - 20, y + this.height - 40, 0);
         // The stage result is parsed here during painting, not when it arrives, and only while a
         // task is selected. The reads follow packet order: a stage byte, then a body specific to
         // that stage.
         if(this.phase == 3 && this.pendingPacket != null) {
            StageClearPanel panel = this.stageClearPanel;
            Packet result = this.pendingPacket;
            panel.stage = result.readByte();
            // Default label for the continue case. The else branch switches it to the confirm text
            // for other stage values, and StageClearPanel sends nothing when stage is 3.
            panel.confirmButton.setTextOnly("继续闯关");
            if(panel.stage == 0) {
               panel.message = result.readString();
               String title = result.readString();
               panel.titleLabel.setText(title);
               panel.detailLabel.setText(result.readString());
            } else if(panel.stage == 1) {
               panel.message = result.readString();
               String title = result.readString();
               panel.titleLabel.setText(title);
               byte rewardCount = result.readByte();
               // Old reward arrays are cleared first, so a zero count leaves itemIds null and
               // StageClearPanel draws only the detail text.
               panel.itemIds = null;
               panel.itemCounts = null;
               if(rewardCount > 0) {
                  panel.itemIds = new int[rewardCount];
                  panel.itemCounts = new int[rewardCount];

                  for(int i = 0; i < panel.itemIds.length; ++i) {
                     panel.itemIds[i] = result.readInt();
                     panel.itemCounts[i] = result.readInt();
                  }

                  // 85 pixels per reward slot, matching the spacing used when drawing: 3 rewards
                  // give 255.
                  panel.itemsWidth = rewardCount * 85;
               }

               panel.detailLabel.setText(result.readString());
            } else if(panel.stage == 2) {
               panel.titleLabel.setText(result.readString());
            } else {
               panel.confirmButton.setTextOnly("确定");
            }

            GameSession.loadingScreen.setShown(false);
            panel.showCentered();
            // The held packet is closed and phase returns to 0, so this block runs once per
            // result.
            this.pendingPacket.close();
            this.pendingPacket = null;
            this.phase = 0;
         }

         // Stroke width is saved and restored so the wide highlight bar does not affect later
         // drawing.
         int savedStroke = g.getStrokeWidth();
         g.setStrokeWidth(150);
         g.setColor(16774656);
         g.strokeRect((float)(x + 50 + 120), (float)(y + 218), 535, 30);
         g.setStrokeWidth(savedStroke);
         g.setColor(16777215);
         // A null or empty tip shows the fallback text instead.
         if(this.selectedTask.tipText != null && this.selectedTask.tipText.length() > 0) {
            g.drawText("随机任务：" + this.selectedTask.tipText, x + 50 + 130, y + 220, 0);
         } else {
            g.drawText("随机任务：当前无。", x + 50 + 130, y + 220, 0);
         }
      }

   }

   /**
    * Reads a kind byte, rereads the matching task in place and selects it. If no task has that
    * kind, the rest of the packet is left unread and the panel is simply shown.
    */
   public final void updateTask(Packet data) {
      byte taskKind = data.readByte();

      for(int i = 0; i < this.tasks.length; ++i) {
         TeamData task = this.tasks[i];
         if(task.kind == taskKind) {
            this.readTaskData(task, data);
            this.selectTask(task);
            break;
         }
      }

      GameSession.loadingScreen.setShown(false);
      this.showCentered();
   }

   public final void receiveTaskList(Packet reader) {
      if(this.attributeListPanel != null) {
         this.attributeListPanel.setShown(false);
      }

      byte tasksCount = reader.readByte();
      // A count of 0 or less only hides the loading screen, keeping the previous tasks and panel
      // state.
      if(tasksCount <= 0) {
         GameSession.loadingScreen.setShown(false);
      } else {
         // The array only grows. Existing TeamData objects are copied over and reused, so a
         // shorter list leaves older entries beyond tasksCount in place.
         if(this.tasks == null || this.tasks.length < tasksCount) {
            TeamData[] grown = new TeamData[tasksCount];
            if(this.tasks != null) {
               System.arraycopy(this.tasks, 0, grown, 0, this.tasks.length);
            }

            this.tasks = grown;
         }

         // The kind of the current selection is captured before the loop overwrites the kinds of
         // the reused objects.
         int selectedKind = this.selectedTask != null ? this.selectedTask.kind : -1;
         TeamData task;
         for(int i = 0; i < tasksCount; ++i) {
            task = this.tasks[i];
            if(task == null) {
               task = new TeamData(this);
            }

            this.tasks[i] = task;
            task.kind = reader.readByte();
            this.readTaskData(task, reader);
            // Tasks past the third get no tab button, but the selection loop below can still match
            // them by kind.
            if(i < this.taskButtons.length) {
               this.taskButtons[i].setText(this.tasks[i].nameText);
            }
         }

         // Reselects the task with the same kind as before; if none matches, selectedTask keeps
         // its previous object.
         if(this.selectedTask != null) {
            for(int i = 0; i < this.tasks.length; ++i) {
               task = this.tasks[i];
               if(task.kind == selectedKind) {
                  this.selectTask(task);
                  break;
               }
            }
         } else {
            // On a load with nothing selected, the first tab is checked and the first task is
            // shown.
            this.taskButtons[0].setChecked(true);
            this.selectTask(this.tasks[0]);
         }

         // A new task list replaces a visible bonus choice.
         if(this.attributeBonusPanel != null && this.attributeBonusPanel.isShown()) {
            this.attributeBonusPanel.setShown(false);
         }

         GameSession.loadingScreen.setShown(false);
         this.showCentered();
      }
   }



   public ChallengePanel() {
      this.addChild(this.challengeButton);
      this.challengeButton.setFrameIds(2920, 2645);
      // The two buttons centre near x 275 and x 620, under the type 0 and type 1 panels. The
      // second button's position is computed from challengeButton's size.
      this.challengeButton.setPosition(225 - this.challengeButton.getWidth() / 2 + 50, 368 - this.challengeButton.getHeight() / 2 + 15);
      this.addChild(this.secondChallengeButton);
      this.secondChallengeButton.setFrameIds(2920, 2645);
      this.secondChallengeButton.setPosition(580 - this.challengeButton.getWidth() / 2 + 40, 368 - this.challengeButton.getHeight() / 2 + 15);

      for(int i = 0; i < this.taskButtons.length; ++i) {
         this.taskButtons[i] = new TextLabel2();
         this.taskButtons[i].setFrameIds(2920, 2645);
         // Tabs stack down the left edge at y 50, 100 and 150.
         this.taskButtons[i].setPosition(10, i * 50 + 50);
         this.taskButtons[i].setPrimaryStyle((byte)2);
         this.buttonGroup.add(this.taskButtons[i]);
         this.addChild(this.taskButtons[i]);
      }

      // The first tab starts checked, matching receiveTaskList's default selection of tasks[0].
      this.taskButtons[0].setChecked(true);
      this.stageClearPanel = new StageClearPanel();
      this.setSize(800, 480);
      this.addChild(this.refreshButton);
      this.refreshButton.setFrameIds(3704, 3704);
      this.refreshButton.setPosition(this.width - 50, 100);
   }

   @Override
   public void onHide() {
   }

   /**
    * Fills the boost screen from three option groups (a byte option, an int percent in tenths and
    * an int value), then an int count and two footer strings. It then swaps this panel for that
    * screen.
    */
   public final void showStatPanel(Packet reader) {
      if(this.attributeListPanel != null) {
         this.attributeListPanel.setShown(false);
      }

      if(this.stageClearPanel.isShown()) {
         this.stageClearPanel.setShown(false);
      }

      if(this.statPanel == null) {
         this.statPanel = new AttributeBoostScreen(this);
      }

      AttributeBoostScreen panel = this.statPanel;
      panel.optionLeft = reader.readByte();
      // The int is in tenths of a percent, and integer division drops the remainder: 125 becomes
      // "+12%".
      panel.labelLeft = "+" + reader.readInt() / 10 + "%";
      panel.valueLeft = reader.readInt();
      panel.optionCenter = reader.readByte();
      panel.labelCenter = "+" + reader.readInt() / 10 + "%";
      panel.valueCenter = reader.readInt();
      panel.optionRight = reader.readByte();
      panel.labelRight = "+" + reader.readInt() / 10 + "%";
      panel.valueRight = reader.readInt();
      panel.count = reader.readInt();
      // The footer strings go into this panel's own footer labels, which paintSelf draws under the
      // difficulty panels.
      this.footerLabelA.setText(reader.readString());
      this.footerLabelB.setText(reader.readString());
      // hideStatPanel reverses this swap.
      this.setShown(false);
      this.statPanel.showCentered();
      GameSession.loadingScreen.setShown(false);
   }

   public final void setPendingResult(Packet data) {
      // Only stores the packet; paintSelf reads it on its next pass with a task selected.
      this.pendingPacket = data;
      this.phase = 3;
   }

   /**
    * Reads a title and a short count, then for each entry a short icon id, two strings only when
    * that id is -1, and a short target id. The values are written into the screen's existing slot
    * widgets.
    */
   public final void updateAttributeList(Packet data) {
      if(this.attributeListPanel == null) {
         this.attributeListPanel = new ChallengeScreen(this);
      }

      ChallengeScreen panel = this.attributeListPanel;
      panel.title = data.readString();
      int count = data.readShort();

      for(int i = 0; i < count; ++i) {
         SlotItem entry = (SlotItem)panel.slots.getChild(i);
         entry.iconId = data.readShort();
         // an icon id of -1 means the entry carries its own texts
         if(entry.iconId == -1) {
            entry.caption = data.readString();
            entry.subject = data.readString();
         }

         entry.targetId = data.readShort();
      }

      // entries beyond the received ones are marked unused
      for(; count < panel.slots.getChildCount(); ++count) {
         ((SlotItem)panel.slots.getChild(count)).targetId = -1;
      }

      this.attributeListPanel.showCentered();
      GameSession.loadingScreen.setShown(false);
   }

   public final boolean tryAdvancePhase() {
      // Moves to phase 2 and returns true only while a challenge request is outstanding. Any other
      // phase, including a result still pending in phase 3, returns false with no side effects.
      if(this.phase == 1) {
         this.phase = 2;
         GameSession.loadingScreen.showCentered();
         return true;
      } else {
         return false;
      }
   }

   public final void hideStatPanel() {
      // Requires showStatPanel to have created statPanel first.
      this.statPanel.setShown(false);
      this.showCentered();
   }

   /*
    * Replies routed here by id: 10500 the task list, 10509 a refreshed task, 10508 the challenge
    * entry screen, 10507 the bonus choice after a start or a cleared stage, 10502 the boost choice
    * after a bonus was taken, 10504 the boost accepted, 10505 the stage result.
    */

   public final void handleRankList(Packet data) {
      this.receiveTaskList(data);
   }

   public final void handleRankBoard(Packet data) {
      this.updateTask(data);
   }

   public final void handleRankNotice(Packet data) {
      this.updateAttributeList(data);
   }

   public final void handleRankShare(Packet data) {
      this.showAttributeSelect(data);
   }

   public final void handleRankUpdate(Packet data) {
      this.showStatPanel(data);
   }

   public final void clearRanking() {
      this.hideStatPanel();
   }

   public final void handleRankReward(Packet data) {
      this.setPendingResult(data);
   }
}
