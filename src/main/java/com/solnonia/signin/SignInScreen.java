/*
 * Drives the daily sign-in screen. On first show it loads form 23, keeps five day slot sprites
 * with their overlays, and adds the VIP reward panel to the form. Setters fill the current day
 * (selectedIndex), the day count (itemCount), vipLevel and the labels list; refreshList then
 * builds one three-line text column per day and sets each slot's image by whether that day comes
 * before, at or after the current day. Session start and stop clear this state through reset. Each
 * hide syncs the sign-in task icon (task 101) with the signedIn and vipPreview flags.
 */
package com.solnonia.signin;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.SignInPacketHandler;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

/**
 * Registers itself as a session listener in its constructor, so onSessionStart and onSessionStop
 * clear day state between sessions.
 */
public final class SignInScreen extends BaseScreen implements SessionListener {

   private PartContainer scene;
   /**
    * Read by VipRewardPanel: 0 selects the recharge state, and a negative value switches the
    * claimable text to trial wording.
    */
   byte vipLevel;
   /**
    * When true, day-slot taps send a selection, the current day's text turns green and its slot
    * gets image 3031. When false, a tap only shows a message.
    */
   private boolean signedIn;
   /**
    * Index of the current day into slots. Whenever it is below itemCount, it must also be below 5,
    * because refreshList then indexes slots with it.
    */
   private int selectedIndex;
   private int itemCount;
   /**
    * Holds three strings per day, in day order; refreshList reads 3 * itemCount entries, so the
    * list must hold at least that many.
    */
   public ArrayList labels = new ArrayList(15);
   private SpriteWidget[] slots = new SpriteWidget[5];
   /**
    * Overlay sprites with image 4729, added as children of a slot to mark it claimed and removed
    * again by resetSlots.
    */
   private SpriteWidget[] slotBackgrounds = new SpriteWidget[5];
   VipRewardPanel rewardPanel;
   /**
    * Columns and labels are cached across refreshes and reused by index; new ones are created only
    * when itemCount grows past the cache.
    */
   ArrayList rowSprites;
   ArrayList textRows;


   public SignInScreen() {
      this.rewardPanel = new VipRewardPanel(this);
      this.rowSprites = new ArrayList(5);
      this.textRows = new ArrayList(15);
      GameSession.addListener(this);
   }

   /**
    * The null check is needed because the slots are only filled from the form in onShow.
    */
   private void resetSlots() {
      for(int index = 0; index < this.slots.length; ++index) {
         if(this.slots[index] != null) {
            this.slots[index].setImage(4468);
            this.slots[index].remove(this.slotBackgrounds[index]);
         }
      }

   }

   private void reset() {
      this.resetSlots();
      this.selectedIndex = 0;
      this.itemCount = 0;
      this.labels.clear();
      this.signedIn = false;
   }

   public final void setVipLevel(byte level) {
      this.vipLevel = level;
      this.rewardPanel.layoutPanel(this.scene);
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      if(component != null) {
         int id = component.getId();
         // ids 96..100 are the day slots of the layout
         if(id <= 100 && id >= 96) {
            // The chest button in VipRewardListener sends selection 0, while the day slots send 1.
            if(!this.signedIn) {
               MessageOverlay.show("今日已经签到了哟");
            } else {
               SignInPacketHandler.sendSelection((byte)1);
            }
         } else if(id == 2) {
            this.setShown(false);
         }
      }

   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int anchor) {}

   @Override
   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      // On every show, fresh panel data is requested and the reward panel is laid out again
      // against the form.
      if(visible) {
         SignInPacketHandler.requestPanelInfo();
         this.rewardPanel.layoutPanel(this.scene);
      }

   }

   @Override
   public final void onShow() {
      // The form is loaded and the slot arrays are filled only once; later shows reset the
      // existing form.
      if(this.scene == null) {
         ImageCache.getInstance();
         this.scene = ImageCache.loadForm(23);

         int index;
         for(index = 0; index < this.slots.length; ++index) {
            // Slot ids run from 23 to 27, one per day; they show the day's state and take no taps.
            this.slots[index] = (SpriteWidget)this.scene.findById(23 + index);
            this.slots[index].setEnabled(false);
         }

         for(index = 0; index < this.slotBackgrounds.length; ++index) {
            this.slotBackgrounds[index] = new SpriteWidget();
            this.slotBackgrounds[index].setEnabled(false);
            this.slotBackgrounds[index].setImage(4729);
         }
      } else {
         this.scene.reset();
      }

      // The form is attached only once. The screen takes the form's size and is then centred.
      if(this.indexOf(this.scene) == -1) {
         this.add(this.scene);
         this.setSize(this.scene.getWidth(), this.scene.getHeight());
         this.scene.setPosition(0, 0);
         this.updateLayout();
      }

      // The panel is a child of the form, so layoutPanel positions it inside the form's bounds.
      if(this.scene.indexOf(this.rewardPanel) == -1) {
         this.scene.add(this.rewardPanel);
      }

   }

   public final void setVipExperience(boolean preview) {
      this.rewardPanel.vipPreview = preview;
      // The flag is always stored. The panel is laid out again only while the screen is showing.
      if(this.isShowing()) {
         this.rewardPanel.layoutPanel(this.scene);
      }

   }

   @Override
   public final void onHide() {
      // The task icon is synced before the cached images are released, so it reflects the flags
      // the screen held while open.
      this.updateSignTask();
      ImageCache.getInstance();
      ImageCache.release();
      ImageCache.getInstance();
      ImageCache.release();
      ImageCache.getInstance();
      ImageCache.release();
      ImageCache.getInstance();
      ImageCache.release();
   }

   /** The function list's flag: today's sign-in is still to be done. Only stored here. */
   public final void setDayRewardTip(boolean tip) {
      this.signedIn = tip;
   }

   /** The function list's flag for the VIP chest preview. */
   public final void setCacheFeatureTip(boolean tip) {
      this.setVipExperience(tip);
   }

   /** Turns the sign-in icon (function 101) on or off for the current flags. */
   public final void refresh() {
      this.updateSignTask();
   }

   /** Lays the screen out again around the loaded form. */
   private void updateLayout() {
      this.centerOnScreen();
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   public final void setSignedIn(boolean value) {
      this.signedIn = value;
      if(value) {
         this.refreshList();
      }

   }

   @Override
   public final void onSessionStop() {
      this.reset();
   }

   @Override
   public final void onSessionStart() {
      this.reset();
   }

   public final void setItemCount(int count) {
      this.itemCount = count;
   }

   public final void updateSignTask() {
      // If task 101 is absent, nothing changes. If the task is unavailable, or neither flag is
      // set, it is removed and its entry disabled. Otherwise (available, with signedIn or
      // vipPreview set) it is started and enabled.
      TaskInfo task = TaskManager.instance.getTask((short)101);
      if(task != null) {
         if(!task.isAvailable() || !this.signedIn && !this.rewardPanel.vipPreview) {
            TaskManager.removeTask(task);
            TaskManager.instance.findTask(task.taskType).setEnabled(false);
         } else if(this.signedIn || this.rewardPanel.vipPreview) {
            TaskManager.instance.startTask(task);
            TaskManager.instance.findTask(task.taskType).setEnabled(true);
         }
      }

   }

   public final void highlightSelected() {
      // Same claimed look that refreshList gives to finished days: image 3522 with the overlay
      // attached.
      this.slots[this.selectedIndex].setImage(3522);
      this.slots[this.selectedIndex].add(this.slotBackgrounds[this.selectedIndex]);
   }

   public final void refreshList() {
      // Labels are consumed in order, so column row uses entries 3*row to 3*row+2.
      int labelIndex = 0;

      int row;
      for(row = 0; row < this.itemCount; ++row) {
         SimpleWidget column;
         if(row < this.rowSprites.size()) {
            column = (SimpleWidget)this.rowSprites.get(row);
         } else {
            column = new SimpleWidget();
            column.setEnabled(false);
            this.scene.add(column);
            this.rowSprites.add(column);
            // Each column is 75 wide and three lines tall. Columns step by 75 + 38 = 113 from x
            // 50: row 0 at 50, row 1 at 163, row 2 at 276, all at y 240.
            column.setSize(75, TextMetrics.getDefault().getLineHeight() * 3);
            column.setPosition((column.getWidth() + 38) * row + 50, 240);
         }

         int offsetY = 0;

         // each column shows three lines of text
         for(int line = 0; line < 3; ++line) {
            EntryListBase label;
            if(labelIndex < this.textRows.size()) {
               label = (EntryListBase)this.textRows.get(labelIndex);
            } else {
               label = new EntryListBase();
               label.setEnabled(false);
               this.textRows.add(label);
               column.add(label);
            }

            // Green marks finished days. For example, with selectedIndex 2, rows 0 and 1 are green
            // when signedIn is false, and rows 0 to 2 are green when it is true.
            if(this.signedIn) {
               if(row <= this.selectedIndex) {
                  label.setText(TextMetrics.getDefault(), HtmlTags.format(16, (String)this.labels.get(labelIndex), "00ff00"), 100);
                  ++labelIndex;
               } else {
                  label.setText(TextMetrics.getDefault(), HtmlTags.format(16, (String)this.labels.get(labelIndex), "ffffff"), 100);
                  ++labelIndex;
               }
            } else if(row < this.selectedIndex) {
               label.setText(TextMetrics.getDefault(), HtmlTags.format(16, (String)this.labels.get(labelIndex), "00ff00"), 100);
               ++labelIndex;
            } else {
               label.setText(TextMetrics.getDefault(), HtmlTags.format(16, (String)this.labels.get(labelIndex), "ffffff"), 100);
               ++labelIndex;
            }

            // Lines are stacked by each label's measured text height, not by a fixed line height.
            label.setPosition(0, offsetY);
            offsetY += label.getTextHeight();
         }
      }

      // Once the current day reaches itemCount, all five slots get the claimed look, including
      // slots past itemCount.
      if(this.selectedIndex >= this.itemCount) {
         for(row = 0; row < this.slots.length; ++row) {
            if(this.slots[row] != null) {
               this.slots[row].setImage(3522);
               this.slots[row].add(this.slotBackgrounds[row]);
            }
         }
      } else {
         // Otherwise slots are cleared first, so days after the current one lose any earlier
         // claimed look.
         this.resetSlots();

         for(row = 0; row < this.selectedIndex; ++row) {
            if(this.slots[row] != null) {
               this.slots[row].setImage(3522);
               this.slots[row].add(this.slotBackgrounds[row]);
            }
         }

         if(this.slots[this.selectedIndex] != null) {
            if(this.signedIn) {
               this.slots[this.selectedIndex].setImage(3031);
            } else {
               this.slots[this.selectedIndex].setImage(4468);
            }
         }
      }

   }

   // The sign-in handler's names (SignInPacketHandler 7812/7813/7820, ProtocolHandler 7807)
   /** The label list that the 7813 reply fills, three strings per day. */
   public final ArrayList items = this.labels;

   /** 7812, daily sign-in done: the current day's slot gets the claimed look. */
   public final void clearAll() {
      this.highlightSelected();
   }

   /** The current day (7813, and 7820 while sign-in is open). */
   public final void setCount(byte day) {
      this.setSelectedIndex(day);
   }

   /** The number of days listed (7813). */
   public final void setLevel(byte days) {
      this.setItemCount(days);
   }

   /** The VIP level (7813). */
   public final void setCode(byte level) {
      this.setVipLevel(level);
   }

   /** Redraws the day columns after a 7813 reply. */
   public final void updateView() {
      this.refreshList();
   }

   /** 7807: the VIP chest became claimable. */
   public final void setChanged(boolean preview) {
      this.setVipExperience(preview);
   }
}
