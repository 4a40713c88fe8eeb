/*
 * Shows one player's info screen with two top tabs: a basic tab filled from a player-data packet,
 * and a battle tab that lists that player's generals as card buttons, with five equipment slots, a
 * stats panel, and equip and item sub-tabs that borrow grids from the inventory screen. Touches
 * reach onHit, which sends requests through ProtocolHandler and the other senders. Replies come
 * back through the handleNNNN and on... methods. Each reads its DataReader fields in a fixed
 * order, updates currentPlayer or the selected card, and redraws. The shared state is
 * currentPlayer (the live logged-in Entity, or the static emptyPlayer for anyone else),
 * selectedCard, and the loaded and infoLoaded flags, which decide whether the next tab touch asks
 * the server again. onShow builds the widget tree on its first call, and that must happen before
 * anything touches infoPanel, equipPanel, slots or levelBar.
 */
package com.solnonia.companion;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.config.Grade;
import com.solnonia.config.ItemStack;
import com.solnonia.config.Prize;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.dispatch.handlers.MiscRequests;
import com.solnonia.guide.TaskManager;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.ItemSlot;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.ui.NumberInputDialog;
import com.solnonia.ui.ItemCallback;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.Slot;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;
import java.util.List;

public final class GeneralScreen extends WidgetNode implements ItemCallback
{
   /**
    * Only the card list geometry and the tab bar offset are set here; every panel, slot and bar is
    * built later in onShow.
    */
   public GeneralScreen()
   {
      this.cardDeck.setPosition(6, 90);
      this.cardDeck.setSize(130, 360);
      this.tabGroup.setTabBarOffset(215, 10);
   }

   /**
    * Sends an unequip request for the selected card's general. With unequip false (single item) it
    * always sends. With unequip true (the one-key path, itemId 0) it sends only when the general
    * wears at least one affix. With no selected card it does nothing.
    */
   private void notifyCardState(long itemId, boolean unequip)
   {
      if(this.selectedCard != null)
      {
         if(!unequip || !this.selectedCard.owner.affixes.isEmpty())
         {
            ItemStack item = this.selectedCard.owner;
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.sendUnequip(this.currentPlayer.id, item.item.special, item.item.value, unequip, itemId);
         }
      }
   }

   /**
    * Points the inventory screen's equip filter at grid 10001, using the higher of the general's
    * level and its item rank plus its tier. For example, level 12 and rank 15 filter at 15. Null
    * turns the filter off, which onHide relies on.
    */
   private static void updateSelectedStats(CompanionInfoButton card)
   {
      if (card != null)
      {
         int rank = Math.max(card.owner.level, card.owner.item.rank);
         GameScreen.inventoryScreen.setEquipFilter(true, 10001, rank, card.owner.item.tier);
      } else
      {
         GameScreen.inventoryScreen.setEquipFilter(false, 0, 0, 0);
      }
   }

   /**
    * Rebuilds the five slot widgets from card.owner.affixes. Every slot is first emptied and
    * hidden, then each affix is shown in the slot for its grade. With relogin true, each worn item
    * is also removed from the item list handler. A card with affixes shows the one-key unequip
    * button. A card without affixes shows the dismiss button, unless its general is special.
    * Another player's card shows neither. A null card clears the slots and hides both buttons.
    */
   private void refreshCardSlots(CompanionInfoButton card, boolean relogin)
   {
      boolean isSelf = Entity.current().id == this.currentPlayer.id;
      if(card != null)
      {
         for(int i = 0; i < this.slots.length; ++i)
         {
            SpriteWidget slot = this.slots[i];
            slot.userData = null;
            slot.setFrameImage(-1);
            slot.setIcon(-1, SpriteWidget.defaultIconFrame);
            slot.setVisible(false);
         }
         // Picks the panel image by general kind 1, 2 or 3; any other kind leaves the previous
         // image in place.
         if(1 == card.owner.kind)
         {
            this.sceneSound.setImage(3732);
         }
         else if(2 == card.owner.kind)
         {
            this.sceneSound.setImage(5394);
         }
         else if(3 == card.owner.kind)
         {
            this.sceneSound.setImage(1908);
         }

         RankedPlayer equip;
         SpriteWidget sl;
         // Only the affix list decides which of the two buttons shows, so they are never visible
         // together.
         if(card.owner.affixes.size() > 0)
         {
            this.oneKeyUnequipBtn.setVisible(true);
            this.dismissButton.setVisible(false);
            for(int i = 0; i < card.owner.affixes.size(); ++i)
            {
               equip = (RankedPlayer) card.owner.affixes.get(i);
               if(equip != null)
               {
                  if(relogin)
                  {
                     ItemListPacketHandler.instance.removeItem(equip.id);
                  }

                  // Each grade owns one slot: grades 1 to 4 go to slots 1 to 4, and the weapon
                  // grades 5, 6 and 7 share slot 0. A later affix of the same grade overwrites the
                  // earlier one, and grades outside 1..7 are skipped.
                  switch(equip.grade)
                  {
                  case 1:
                     sl = this.slots[1];
                     sl.userData = equip;
                     sl.setIcon(equip.index, sl.drawMode);
                     sl.setVisible(true);
                     continue;
                  case 2:
                     sl = this.slots[2];
                     sl.userData = equip;
                     sl.setIcon(equip.index, sl.drawMode);
                     sl.setVisible(true);
                     continue;
                  case 3:
                     sl = this.slots[3];
                     sl.userData = equip;
                     sl.setIcon(equip.index, sl.drawMode);
                     sl.setVisible(true);
                     continue;
                  case 4:
                     sl = this.slots[4];
                     sl.userData = equip;
                     sl.setIcon(equip.index, sl.drawMode);
                     sl.setVisible(true);
                     continue;
                  case 5:
                  case 6:
                  case 7:
                     sl = this.slots[0];
                     sl.userData = equip;
                     sl.setIcon(equip.index, sl.drawMode);
                     sl.setVisible(true);
                     continue;
                  default:
                     continue;
                  }
               }
            }
         }
         else
         {
            this.oneKeyUnequipBtn.setVisible(false);
            if(!card.owner.item.special)
            {
               this.dismissButton.setVisible(true);
            }
            else
            {
               this.dismissButton.setVisible(false);
            }

         }

         // Runs after the branches above, so viewing someone else's general always hides both
         // buttons, whatever it wears.
         if(!isSelf)
         {
            this.oneKeyUnequipBtn.setVisible(false);
            this.dismissButton.setVisible(false);
         }
      }
      else
      {
         this.oneKeyUnequipBtn.setVisible(false);
         this.dismissButton.setVisible(false);
         for(int i = 0; i < this.slots.length; ++i)
         {
            SpriteWidget slot = this.slots[i];
            slot.userData = null;
            slot.setFrameImage(-1);
            slot.setIcon(-1, SpriteWidget.defaultIconFrame);
            slot.setVisible(false);
         }

      }

   }

   /**
    * Static bridge for the menu listeners. A single-item unequip is sent even when the affix list
    * is empty.
    */
   static void requestUnequip(GeneralScreen screen, long itemId)
   {
      screen.notifyCardState(itemId, false);
   }

   /**
    * Sends the chosen title id, or -1 for no title. It records the choice so onTitleResult can
    * tell a hide from a switch once the server answers.
    */
   static void selectTitle(GeneralScreen screen, TitleItem title)
   {
      if(title != null)
      {
         MiscRequests.sendRequest(title.titleId);
      }
      else
      {
         MiscRequests.sendRequest(-1);
      }
      screen.selectedTitle = title;
   }

   /**
    * Does nothing without a selected card. After the class check, item.power is compared
    * inclusively with the general's level: a power 10 item fits a level 10 general. On success it
    * sends the equip request and keeps the item in pendingEquip until the equip result clears it.
    */
   static void equipItem(GeneralScreen screen, RankedPlayer item)
   {
      if(screen.selectedCard != null)
      {
         byte itemGrade = item.grade;
         byte kind = screen.selectedCard.owner.kind;
         // weapon slots 5, 6 and 7 only fit general kinds 3, 2 and 1
         if(itemGrade >= 5 && (itemGrade != 5 || kind != 3) && (itemGrade != 6 || kind != 2) && (itemGrade != 7 || kind != 1))
         {
            MessageOverlay.show("装备职业不符合要求！");
         }
         else if(item.power <= screen.selectedCard.owner.level)
         {
            // The general is identified to the server by its Prize timestamp, special flag and
            // value.
            Prize general = screen.selectedCard.owner.item;
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.sendEquip(general.timestamp, general.special, general.value, false, item.id);
            screen.pendingEquip = item;
         }
         else
         {
            MessageOverlay.show("武将等级不够！");
         }
      }
   }

   /**
    * Fits a grid borrowed from the inventory screen into the sub-panel: single selection, three
    * columns with 10 px gaps, and unbounded rows so it scrolls vertically.
    */
   private static void layoutDialog(ItemGridPanel grid)
   {
      grid.setSelectMode(1);

      grid.setPosition(18, 10);
      grid.setSize(270, 325);
      grid.setGridLayout(Integer.MAX_VALUE, 3, 10, 10);
   }

   /**
    * Fills the general detail panel, drawable 34 from ImageCache, which is looked up on every call
    * rather than held. Labels 64 to 68 get level, kind name, faction name, battle power and title;
    * then come the experience bar, the description as size 12 rich text and the level icon. Null
    * blanks labels 64 to 69 and the description, and the stats panel also receives null.
    */
   private void showCardInfo(ItemStack card)
   {
      progressBar.show(card);
      if (card != null)
      {
         ImageCache.getInstance();
         PartContainer panel = ImageCache.getDrawable(34);

         ((TextLabel) panel.findById(64)).setText("" + (int) card.level);
         ((TextLabel) panel.findById(65)).setText((String) ProtocolHandler.kindNames.get(card.kind));
         ((TextLabel) panel.findById(66)).setText((String) ProtocolHandler.factionNames.get(card.faction));
         TextLabel levelText = (TextLabel) panel.findById(67);
         levelText.setText("" + card.battlePower);
         levelText.color = 16755247;
         ((TextLabel) panel.findById(68)).setText(card.title);
         panel.findById(69);

         this.equipExpBar.setProgress((long) card.exp, (long) card.maxExp);
         this.tipText.setRichText(300, HtmlTags.format(12, card.description, -16738048));

         this.levelBar.setImageId(card.levelIcon);
         this.levelBar.setAnimated(false);
      }
      else
      {
         this.levelBar.setImageId(-1);

         ImageCache.getInstance();
         PartContainer panel = ImageCache.getDrawable(34);
         // Six labels, 64 through 69 inclusive, so the null view matches the filled view.
         for(int i = 64; i <= 69; i++)
         {
            ((TextLabel) panel.findById(i)).setText("");
         }

         this.tipText.clear();
      }
   }

   /**
    * Reads one general's data in the exact wire order: exp and maxExp ints, a short level, kind
    * and faction bytes, an int battle power, title and description strings, five int stats and the
    * skill name. Then one int for each attributes slot and one short for each extraRates slot. The
    * array lengths come from the ItemStack, so they must equal the counts the server writes. It is
    * shared by the 8052 and 8017 handlers.
    */
   static void readCardData(ItemStack card, DataReader in)
   {
      card.exp = in.readInt();
      card.maxExp = in.readInt();
      card.level = in.readShort();
      card.kind = in.readByte();
      card.faction = in.readByte();
      card.battlePower = in.readInt();
      card.title = in.readString();
      card.description = in.readString();

      card.attack = in.readInt();
      card.defense = in.readInt();
      card.health = in.readInt();
      card.speed = in.readInt();
      card.intellect = in.readInt();

      card.skillName = in.readString();

      for(int i = 0; i < card.attributes.length; i++)
      {
         card.attributes[i]= in.readInt();
      }

      for(int i = 0; i < card.extraRates.length; i++)
      {
         card.extraRates[i] = in.readShort();
      }
   }

   /**
    * Fills basic-tab labels 200 to 218 from the player and from the Grade chosen by player.type.
    * Labels 207 to 215 are left as they were when Grade.byIndex gives null. The luck and charm
    * bonuses are stored in tenths, so 125 shows as 12.5%. Null blanks labels 200 to 219.
    */
   private void showPlayerInfo(Entity player)
   {
      if(player != null)
      {
         this.currentLevelInfo = Grade.byIndex(player.type);

         PartContainer info = this.infoPanel;
         ((TextLabel) info.findById(200)).setText(campNames[player.camp]);
         ((TextLabel) info.findById(201)).setText((String) ProtocolHandler.kindNames.get(player.kind));
         ((TextLabel) info.findById(202)).setText(player.posX + "");
         ((TextLabel) info.findById(203)).setText("" + player.guildName);
         ((TextLabel) info.findById(204)).setText("" + player.command);
         ((TextLabel) info.findById(205)).setText("" + player.storage);
         ((TextLabel) info.findById(206)).setText("" + player.cost);

         if(this.currentLevelInfo != null)
         {
            ((TextLabel) info.findById(207)).setText("" + this.currentLevelInfo.minLevel);
            ((TextLabel) info.findById(208)).setText("" + this.currentLevelInfo.colorCode);
            TextLabel extraText = (TextLabel) info.findById(209);
            // The color is unboxed from gradeColors, so the table needs an entry for every extra
            // value that arrives.
            extraText.color = (Integer) ProtocolHandler.gradeColors.get(this.currentLevelInfo.extra);
            extraText.setText(this.currentLevelInfo.title);

            ((TextLabel) info.findById(210)).setText("" + (int) this.currentLevelInfo.bonusValue);
            ((TextLabel) info.findById(211)).setText("" + (int) this.currentLevelInfo.defenseBonus);
            ((TextLabel) info.findById(212)).setText("" + (int) this.currentLevelInfo.attackBonus);
            ((TextLabel) info.findById(213)).setText("" + (int) this.currentLevelInfo.speedBonus);
            ((TextLabel) info.findById(214)).setText(this.currentLevelInfo.luckBonus / 10f + "%");
            ((TextLabel) info.findById(215)).setText(this.currentLevelInfo.charmBonus / 10f + "%");
         }


         ((TextLabel) info.findById(216)).setText("" + player.merit);
         // Looking up type + 1 checks whether a higher grade exists. At the top grade there is
         // none, and label 217 shows 0.
         Grade nextLevel = Grade.byIndex(player.type + 1);
         if(nextLevel != null)
         {
            ((TextLabel) info.findById(217)).setText("" + nextLevel.weight);
         }
         else
         {
            ((TextLabel) info.findById(217)).setText("0");
         }

         ((TextLabel) info.findById(218)).setText("" + player.prestige);
         info.findById(219);
         this.infoExpBar.setProgress((long) player.exp, (long) player.maxExp);
      }
      else
      {
         PartContainer info = this.infoPanel;
         for(int i = 200; i <= 219; i++)
         {
            ((TextLabel) info.findById(i)).setText("");
         }
      }

   }

   /**
    * Returns the first equipped slot item with the same grade as item, and stores it in
    * hoveredItem as a side effect. With no match or a null item it returns null and leaves
    * hoveredItem unchanged.
    */
   private RankedPlayer findSameTypeEquip(RankedPlayer item)
   {
      RankedPlayer res = null;
      for(int i = 0; i < this.slots.length; ++i)
      {
         SpriteWidget slot = this.slots[i];
         RankedPlayer equip = (RankedPlayer) slot.userData;
         if(equip != null && item != null && equip.grade == item.grade)
         {
            res = this.hoveredItem = equip;
            break;
         }
      }

      return res;
   }

   /**
    * Asks for player info only while infoLoaded is false. onPlayerDataLoaded sets the flag, so
    * repeated touches on the basic tab send one request per opening. The labels stay blank until
    * the answer arrives.
    */
   private void resetPlayerState(long pid)
   {
      if(!this.infoLoaded)
      {
         ProtocolHandler protocol = ProtocolHandler.INSTANCE;
         ProtocolHandler.requestPlayerInfo(pid);
         showPlayerInfo(null);
      }
   }

   /**
    * Guards only against an empty deck, so index must lie between 0 and count − 1. It resets the
    * list to one column with 12 px row gaps, checks the card at index, makes it selectedCard,
    * points the equip filter at it and shows or requests its details.
    */
   private void selectCard(int index)
   {
      if(this.cardDeck.getItemCount() > 0)
      {
         this.cardDeck.setSelectMode(1);
         this.cardDeck.setGridLayout(Integer.MAX_VALUE, 1, 0, 12);
         CompanionInfoButton card = (CompanionInfoButton) this.cardDeck.getItem(index);
         card.setChecked(true);
         this.selectedCard = card;

         updateSelectedStats(card);
         refreshSelected();
      }
   }

   /**
    * Empties sharedBuffer together with the card deck and resets the deck's scroll position, so
    * old card buttons leave both.
    */
   private void clearCardList()
   {
      sharedBuffer.clear();
      this.cardDeck.clear();
      this.cardDeck.resetScroll();
   }

   /**
    * Brings the screen to its opening state. loaded = true makes the next battle-tab touch request
    * the general list, and infoLoaded = false lets the next basic-tab request go out. The selected
    * card and hovered item are dropped, and both detail panels are blanked.
    */
   private void resetScreen()
   {
      this.dismissButton.setVisible(false);
      this.shopList.reset();
      this.loaded = true;
      this.infoLoaded = false;
      this.clearCardList();
      this.equipTab.setVisible(false);
      this.itemTab.setVisible(false);

      // The slots are set visible here, but refreshCardSlots(null, …) below hides them again and
      // empties their icons.
      for(int i = 0; i < this.slots.length; ++i)
      {
         Widget slot = this.slots[i];
         slot.setVisible(true);
         slot.userData = null;
      }

      this.selectedCard = null;
      this.hoveredItem = null;
      showCardInfo(null);
      refreshCardSlots(null, false);
      // Turns world rendering back on, since onShow turns it off for a full-screen view.
      GameScreen.world.setRenderEnabled(true);
   }

   /**
    * The card's selected flag means its details are cached. When it is false, the details are
    * requested and both panels are blanked until onCardReady fills them and sets the flag. When it
    * is true, the panels are redrawn from the cached ItemStack with no request.
    */
   private void refreshSelected()
   {
      if(this.selectedCard != null)
      {
         ItemStack card = this.selectedCard.owner;
         if(!this.selectedCard.selected)
         {
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.requestGeneralDetail(card.item.timestamp, card.item.special, card.item.value);
            showCardInfo(null);
            refreshCardSlots(null, false);
         }
         else
         {
            showCardInfo(card);
            refreshCardSlots(this.selectedCard, false);
         }

      }
   }

   /**
    * Replaces the selected card's affix list. On the wire come a byte count, one int user id
    * shared by every entry, then for each entry a long id, a byte grade, an int icon index and a
    * byte rank level. Items are taken from currentPlayer's inventory by id and user id. Callers
    * check selectedCard first, because it is dereferenced without a test.
    */
   private void readEquipList(DataReader in)
   {
      ArrayList list = this.selectedCard.owner.affixes;

      list.clear();
      // The count is a signed byte, so a value above 127 reads as negative and leaves the list
      // empty.
      byte size = in.readByte();

      int userId = in.readInt();
      for(int i = 0; i < size; i++)
      {
         long uniqueId = in.readLong();
         RankedPlayer equip = this.currentPlayer.inventory.obtain(uniqueId, userId);
         equip.grade = in.readByte();
         equip.index = in.readInt();
         equip.rankLevel = in.readByte();

         list.add(equip);
      }
   }

   /**
    * Reads one equipment record. A zero count byte ends the record with nothing more read.
    * Otherwise come a header name, a long id and a quality byte. Then each of the count items
    * carries an int type, a name, a long id, a quality byte, a tier byte and an int icon index,
    * and a description string closes the record. The record is queued in pendingRecords for
    * EquipmentDialog.
    */
   private void readPendingRecord(DataReader in)
   {
      byte size = in.readByte();
      EquipmentData record;
      byte quality;
      String name;
      long id;

      if(size != 0)
      {
         name = in.readString();
         id = in.readLong();
         quality = in.readByte();

         record = new EquipmentData(this, (byte) 0);
         record.name = name;
         record.id = id;
         record.quality = quality;

         for(int i = 0; i < size; i++)
         {
            int itemId = in.readInt();
            name = in.readString();
            id = in.readLong();
            quality = in.readByte();
            byte tier = in.readByte();
            int index = in.readInt();

            // Items go into the logged-in player's inventory, not currentPlayer's, even while
            // another player is being viewed.
            RankedPlayer item = Entity.current().inventory.obtain(id, itemId);
            item.name = name;
            item.subTier = quality;
            item.tier = tier;
            item.index = index;

            record.items.add(item);
         }

         name = in.readString();
         record.description = name;
         this.pendingRecords.add(record);
      }
   }

   /**
    * Reads an int count of entries, each with fifteen fields in a fixed order, and applies them to
    * the logged-in player's inventory. It ends by refreshing the inventory screen once. Type 10006
    * means an item moving onto the selected card. Any other type means an item going back to the
    * bag under that type.
    */
   private void readEquipUpdate(DataReader in)
   {
      Entity player = Entity.current();
      int num = in.readInt();
      for(int i = 0; i < num; i++)
      {
         int type = in.readInt();
         String itemName = in.readString();
         byte grade = in.readByte();
         int wins = in.readInt();
         long updateId = in.readLong();
         short power = in.readShort();
         short requiredLevel = in.readShort();
         byte tier = in.readByte();
         boolean locked = in.readBoolean();
         int losses = in.readInt();
         byte subTier = in.readByte();
         short score = in.readShort();
         int iconIndex = in.readInt();
         byte rankLevel = in.readByte();
         // The rating arrives as an int and is cut to a short, so only its low 16 bits are kept.
         short rating = (short) in.readInt();

         RankedPlayer item = null;
         // The item is found by id alone. It replaces the card's affix of the same grade, so the
         // card keeps at most one item per grade. This branch alone also stores wins.
         if(10006 == type)
         {
            item = player.inventory.find(updateId);
            if(this.selectedCard != null)
            {
               ArrayList list = this.selectedCard.owner.affixes;
               for(int j = 0; j < list.size(); j++)
               {
                  RankedPlayer existItem = (RankedPlayer) list.get(j);
                  // Only the first entry of that grade is removed before the new item is added.
                  if(existItem.grade == grade)
                  {
                     list.remove(j);
                     break;
                  }
               }

               list.add(item);
            }

            item.name = itemName;
            item.grade = grade;
            item.wins = wins;
            item.stars = power;
            item.power = requiredLevel;
            item.tier = tier;
            item.locked = locked;
            item.losses = losses;
            item.subTier = subTier;
            item.score = score;
            item.index = iconIndex;
            item.rankLevel = rankLevel;
            item.rating = rating;
         }
         else
         {
            // The affix of this grade is taken off the card and reused, so the unequipped item
            // keeps its identity.
            if(this.selectedCard != null)
            {
               ArrayList list = this.selectedCard.owner.affixes;
               for(int j = 0; j < list.size(); j++)
               {
                  RankedPlayer existItem = (RankedPlayer) list.get(j);
                  if(existItem.grade == grade)
                  {
                     item = (RankedPlayer) list.remove(j);
                     break;
                  }
               }
            }

            // With no selected card, or no affix of that grade, the item comes from the inventory
            // by id and type.
            if(item == null)
            {
               item = player.inventory.obtain(updateId, type);
            }

            item.name = itemName;
            item.grade = grade;
            item.stars = power;
            item.power = requiredLevel;
            item.tier = tier;
            item.locked = locked;
            item.losses = losses;
            item.subTier = subTier;
            item.score = score;
            item.index = iconIndex;
            item.rankLevel = rankLevel;
            item.rating = rating;

            // Registers the item under its type so it shows in the bag grid again.
            player.inventory.put(type, item);
         }
      }

      GameScreen.inventoryScreen.refresh();
   }

   /**
    * Opens on the basic tab for the player with this id.
    */
   public final void enterScene(long player)
   {
      switchTab(player, 0);
   }

   /**
    * Makes the screen visible and, only if it really shows, chooses currentPlayer. For yourself
    * this is the live Entity.current(), so packets update the real entity; for anyone else it is
    * the shared emptyPlayer with its id replaced. The equip and item sub-tabs are shown only for
    * yourself. og 0 opens the basic tab and requests info; og 1 to 3 open the battle tab on the
    * attribute, equip or item sub-panel; any other og only shows the screen.
    */
   public final void switchTab(long pid, int og)
   {
      // Calls super.setVisible directly, because this class's setVisible(true) calls switchTab and
      // would loop.
      super.setVisible(true);
      if(isShown())
      {
         boolean isSelf = Entity.current().id == pid;
         this.equipTab.setVisible(isSelf);
         this.itemTab.setVisible(isSelf);

         if(isSelf)
         {
            this.currentPlayer = Entity.current();
         }
         else
         {
            this.currentPlayer = GeneralScreen.emptyPlayer;
            // emptyPlayer is static, so viewing a second player overwrites the first one's fields.
            // onHide clears it.
            this.currentPlayer.id = pid;
         }

         switch(og)
         {
         case 0:
            this.resetPlayerState(this.currentPlayer.id);
            this.tabGroup.selectTab(0);
            this.subGroup.selectTab(0);
            break;

         case 1:
            this.tabGroup.setSelectedIndex(1);
            this.subGroup.showPanel(subPanels[0], null);
            break;

         case 2:
            this.tabGroup.setSelectedIndex(1);
            this.subGroup.selectPanel(subPanels[1]);
            break;

         case 3:
            this.tabGroup.setSelectedIndex(1);
            this.subGroup.selectPanel(subPanels[2]);
            break;

         default:
            break;
         }

      }
   }

   /**
    * Applies storage, cost and command only when the update is for the player on show, then
    * redraws the basic labels.
    */
   @Override
   public final void onGiftUpdate(long player, int storage, int cost, int cmd)
   {
      if(this.currentPlayer.id == player)
      {
         this.currentPlayer.storage = storage;
         this.currentPlayer.cost = cost;
         this.currentPlayer.command = cmd;
         showPlayerInfo(this.currentPlayer);
      }
   }

   /**
    * Routes an item use by its grade. Level rule is inclusive. Items whose stack count (stars)
    * is not 1 and lack flag 2 use the count entered in the number dialog, which
    * MenuActionListener opens before calling here; everything else uses 1.
    */
   public final void useItem(RankedPlayer item)
   {
      if(item != null)
      {
         byte group = item.grade;
         Entity player = Entity.current();

         // Inclusive compare with player.posX: an item with power 30 is usable at posX 30 but not
         // at 29.
         boolean canUse = item.power <= player.posX;
         if(canUse)
         {
            int count = 1;
            if(item.stars != 1 && !CampMatcher.hasFlag(item.rankLevel, (byte) 2))
            {
               NumberInputDialog dialog = NumberInputDialog.INSTANCE;
               count = dialog.getValue();
            }

            // The grade chooses the sender. Grades 22, 27, 28 or 30, 32 and 33 have their own
            // cases. All others fall into default, where 24 to 26 go to the player item sender,
            // items with flag 8 need a selected general, and the rest go out as a counted item
            // request.
            switch(group)
            {
            default:
               if(group >= 24 && group <= 26)
               {
                  ProtocolHandler protocol = ProtocolHandler.INSTANCE;
                  ProtocolHandler.usePlayerItem(player.id, item.id, count);
               }
               else if(CampMatcher.hasFlag(item.rankLevel, (byte) 8))
               {
                  if(this.selectedCard != null)
                  {
                     ItemStack owner = this.selectedCard.owner;
                     switch(group)
                     {
                     case 21:
                        // An experience card is refused when the general is already at or above
                        // the player's posX and its exp is full. For example, a general at level
                        // 40 with exp equal to maxExp under a posX 40 player is refused.
                        if(this.selectedCard.owner.level >= player.posX && this.selectedCard.owner.exp >= this.selectedCard.owner.maxExp)
                        {
                           MessageOverlay.show("副将等级不能超过主将，不能再使用经验卡。");
                        }
                        else if(!owner.item.special)
                        {
                           ProtocolHandler protocol = ProtocolHandler.INSTANCE;
                           ProtocolHandler.useExpCard(owner.item.timestamp, owner.item.special, owner.item.value, item.id, count);
                        }
                        else
                        {
                           MessageOverlay.show("不能用到主将身上！");
                        }
                        break;

                     // Other flag-8 grades apply to the selected general with the chosen count,
                     // with no level or special check.
                     default:
                        ProtocolHandler protocol = ProtocolHandler.INSTANCE;
                        ProtocolHandler.useItemOnGeneral(owner.item.special, owner.item.value, item.id, count);
                     }

                  }
                  else
                  {
                     MessageOverlay.show("请选择一个武将！");
                  }
               } else
               {
                  ItemListPacketHandler handler = ItemListPacketHandler.instance;
                  ItemListPacketHandler.sendCountedRequest(item.id, count);
               }
               break;

            case 22:
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.useRewardItem(player.id, item.id, count);
               break;
            }
            case 27:
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.useSpecialItem(player.id, item.id);
               break;
            }
            case 28:
            case 30:
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.useCapacityItem(player.id, item.id);
               break;
            }
            case 32:
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.useBatchItem(item.id, count);
               break;
            }
            case 33:
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.useTargetItem(item.id);
               break;
            }
            }
         }
         else
         {
            // Fills the message template with the required level from item.power.
            MessageOverlay.show(CampMatcher.format("该#s需要#s级才能#s！", new Object[] {"道具", String.valueOf(item.power), "使用"}));
         }
      }
   }

   /**
    * A leading status byte of 0 is followed by the player fields in fixed order; any other value
    * is followed by an error string, which is shown. The fields go into currentPlayer, which is
    * the live entity when viewing yourself. infoLoaded is set before the fields are read, so a
    * half-read packet still stops further requests.
    */
   public final void onPlayerDataLoaded(DataReader in)
   {
      Entity player = this.currentPlayer;
      if(in.readByte() == 0)
      {
         this.infoLoaded = true;

         player.name = in.readString();
         player.camp = in.readByte();
         player.kind = in.readByte();
         player.posX = in.readShort();
         player.exp = in.readInt();
         player.maxExp = in.readInt();
         player.guildName = in.readString();

         player.type = in.readByte();
         player.merit = in.readInt();
         player.prestige = in.readInt();
         player.command = in.readInt();
         player.storage = in.readInt();
         player.cost = in.readInt();

         this.showPlayerInfo(player);
      }
      else
      {
         MessageOverlay.show(in.readString());
      }
   }

   /**
    * The close button always wins. Otherwise the touch is matched against the widgets of the top
    * tab that is showing. Card buttons and item slots are then matched by exact class, and finally
    * a touch on either top tab button starts that tab's loading.
    */
   @Override
   public final void onHit(Widget component, TouchEvent e)
   {
      if(this.closeButton.equals(component))
      {
         this.setShown(false);
      }
      else
      {
         boolean isSelf = Entity.current().id == this.currentPlayer.id;
         Widget curTab = this.tabGroup.getSelectedPanel().widget;
         if(this.basicInfoTab.equals(curTab))
         {
            if(this.infoFrame == component)
            {
               long player = this.currentPlayer.id;
               // The companion list is requested only when it is not ready, and is reset first so
               // old entries go. It is shown either way, and BattleCompanionPanel fills it when
               // onBuffList runs.
               if(!this.shopList.ready)
               {
                  this.shopList.reset();
                  ProtocolHandler protocol = ProtocolHandler.INSTANCE;
                  ProtocolHandler.requestCompanions(player);
               }
               this.shopList.setShown(true);
            }
            else
            {
               // The arrows act only for yourself. Function 214 and 213 match the unlock ids that
               // setBattleFlag and setStrengthenVisible check for the overlays on these arrows.
               if(isSelf && this.leftArrow == component)
               {
                  ActionDispatcher.triggerFunction((short) 214);
               }
               else if(isSelf && this.rightArrow == component)
               {
                  ActionDispatcher.triggerFunction((short) 213);
               }
               else if(!isSelf && this.equipButton == component)
               {
                  // For another player, the two buttons send the ExchangeConfirm request with true
                  // or false.
                  ExchangeConfirm.INSTANCE.send(this.currentPlayer.id, true, this);
               }
               else if(!isSelf && this.unequipButton == component)
               {
                  ExchangeConfirm.INSTANCE.send(this.currentPlayer.id, false, this);
               }
               else if(isSelf && this.portraitSprite == component)
               {
                  TitleSelectPanel popupLayer = this.popupLayer;
                  // Places the title popup just right of the portrait: screen x plus portrait x
                  // plus portrait width, at 70 px below the screen's top.
                  int x = this.getX() + this.portraitSprite.getX() + this.portraitSprite.getWidth();
                  popupLayer.setPosition(x, this.getY() + 70);
                  this.popupLayer.setShown(true);
               }
            }
         }
         else if(this.battleInfoTab.equals(curTab))
         {
            if(isSelf && this.oneKeyUnequipBtn == component)
            {
               // itemId 0 with unequip true asks for everything; notifyCardState skips the request
               // when nothing is worn.
               this.notifyCardState(0, true);
            }
            else if(isSelf && this.dismissButton == component)
            {
               if(this.selectedCard != null)
               {
                  // Both dialog buttons report back to this screen, so the confirm touch returns
                  // through onHit and is caught by the branch below.
                  this.confirmDialog.setConfirmButton("是", this);
                  this.confirmDialog.setCancelButton("否", this);
                  this.confirmDialog.show("解雇武将", "确实要解雇" + this.selectedCard.owner.item.title + "？", false);
               }
            }
            else if(this.confirmDialog.getConfirmButton() == component)
            {
               if(this.selectedCard != null)
               {
                  // The dismiss request is sent only for a non-special general. A special one is
                  // ignored without a message.
                  if(!this.selectedCard.owner.item.special)
                  {
                     ProtocolHandler protocol = ProtocolHandler.INSTANCE;
                     ProtocolHandler.dismissGeneral(Entity.current().id, this.selectedCard.owner.item.value);
                  }
               }
               else
               {
                  MessageOverlay.show("请选择一个武将！");
               }

            }
            else if(this.equipTab == component)
            {
               // Moves the inventory's equipment grid, 10001, into equipList. removeFromParent
               // comes first so the grid has only one parent. The equip filter is then aimed at
               // the current card. If the inventory has no such grid, nothing changes.
               ItemGridPanel grid = GameScreen.inventoryScreen.getGrid(10001);
               if(grid != null)
               {
                  grid.removeFromParent();
                  this.equipList.add(grid);
                  layoutDialog(grid);

                  updateSelectedStats(this.selectedCard);
               }
            }
            else if(this.itemTab == component)
            {
               // Moves the item grid, 10002, in the same way, with no filter change.
               ItemGridPanel grid = GameScreen.inventoryScreen.getGrid(10002);
               if(grid != null)
               {
                  grid.removeFromParent();
                  this.itemList.add(grid);
                  layoutDialog(grid);
               }
            }
            else
            {
               // A touch on a filled slot shows the item's tip. For yourself the tip has an
               // unequip button wired to unequipCallback; for others it has no action.
               for(int i = 0; i < this.slots.length; ++i)
               {
                  if(this.slots[i] == component && component.userData != null)
                  {
                     RankedPlayer equip = (RankedPlayer) component.userData;
                     this.hoveredItem = equip;

                     short id = equip.getTypeId();
                     if(isSelf)
                     {
                        ItemGridPanel.cellTemplate.show(this.currentPlayer.id, true, id, equip.id, "卸载", this.unequipCallback);
                     }
                     else
                     {
                        ItemGridPanel.cellTemplate.show(this.currentPlayer.id, true, id, equip.id);
                     }
                  }
               }
            }

            // An exact class compare, so subclasses of these widgets do not match.
            Class componentClass = component.getClass();
            if(componentClass == CompanionInfoButton.class)
            {
               // Touching a card makes it the selected card, aims the equip filter at it and loads
               // or redraws its details.
               updateSelectedStats(this.selectedCard = (CompanionInfoButton) component);
               refreshSelected();
            }
            else if(componentClass == ItemSlot.class)
            {
               RankedPlayer item = ((ItemSlot) component).getItem();
               if(item != null)
               {
                  // The sub-tab on show decides the action: an equip tip on the equip sub-tab, the
                  // use menu on the item sub-tab, and nothing on the attribute sub-tab.
                  Widget subTab = this.subGroup.getSelectedPanel().widget;
                  if(subTab == this.equipTab)
                  {
                     if(isSelf)
                     {
                        // When an item of the same grade is already worn, a compare tip with both
                        // equip and unequip actions is shown; otherwise it is a plain equip tip.
                        RankedPlayer equip = this.findSameTypeEquip(item);
                        if(equip != null)
                        {
                           ItemGridPanel.scrollHelper.show(this.currentPlayer.id,
                                 item.getTypeId(), item.id, "装备", this.equipCallback,
                                 equip.id, "卸载", this.unequipCallback);
                        }
                        else
                        {
                           short id2 = item.getTypeId();
                           ItemGridPanel.cellTemplate.show(this.currentPlayer.id, true, id2, item.id, "装备", this.equipCallback);
                        }
                     }
                     else
                     {
                        short id2 = item.getTypeId();
                        ItemGridPanel.cellTemplate.show(this.currentPlayer.id, true, id2, item.id);
                     }
                  }
                  else if(subTab == this.itemTab)
                  {
                     // Ratings 219 and 222 open the item menu with canUse false; every other
                     // rating passes true.
                     boolean canUse = item.rating != 219 && item.rating != 222;
                     GameScreen.inventoryScreen.showItemMenu(item, canUse, this);
                  }

                  // Kept for every touched item, whichever sub-tab was showing.
                  this.selectedItem = item;
               }
            }
         }

         // Checked after the blocks above, so a touch on a tab button is handled whichever tab was
         // on top before.
         if(component.equals(this.basicInfoTab))
         {
            resetPlayerState(this.currentPlayer.id);
         }
         else if(component.equals(this.battleInfoTab))
         {
            long playerId = this.currentPlayer.id;
            // loaded is true after resetScreen and false after loadCards. So the first touch after
            // opening requests the general list, and later touches only reselect the first card.
            if(this.loaded)
            {
               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.requestGenerals(playerId);
            }
            else
            {
               this.selectCard(0);
            }
         }
      }
   }

   /**
    * Showing always goes through switchTab for the logged-in player on the basic tab; hiding goes
    * straight to the base class.
    */
   @Override
   public final void setVisible(boolean shown)
   {
      if(shown)
      {
         this.switchTab(Entity.current().id, 0);
      }
      else
      {
         super.setVisible(shown);
      }
   }

   /**
    * The initialized flag makes the widget tree build happen once. Every call then hides the world
    * when the screen covers the whole display, resets state and centers the screen.
    */
   @Override
   public final void onShow()
   {
      if(this.initialized)
      {
         this.initialized = false;

         // The stat label names must exist before StatsPanel is built below.
         this.initLabels();

         ImageCache.getInstance();
         infoPanel = ImageCache.getDrawable(0x23);
         infoPanel.setPosition(0, 0);

         equipButton = (SpriteWidget) infoPanel.findById(0xDC);
         unequipButton = (SpriteWidget) infoPanel.findById(0xDD);

         infoFrame.setImages(-1, 0x13f0);
         infoFrame.setImageOffsets(-1, 0, 0x123b, 0);

         infoFrame.setPosition(0x23e, 0x166);
         infoPanel.add(infoFrame);

         // The arrow sprites stay in place. ClippedPanel overlays with the same sprite sit at the
         // same position and are toggled by setBattleFlag and setStrengthenVisible.
         leftArrow = (SpriteWidget) infoPanel.findById(0x1a);
         unitPanelLeft.setImage(leftArrow.spriteId);
         unitPanelLeft.setPosition(leftArrow.getX(), leftArrow.getY());
         infoPanel.add(unitPanelLeft);

         rightArrow = (SpriteWidget) infoPanel.findById(0x1b);
         unitPanelRight.setVisible(false);
         unitPanelRight.setImage(rightArrow.spriteId);
         unitPanelRight.setPosition(rightArrow.getX(), rightArrow.getY());
         infoPanel.add(unitPanelRight);

         portraitSprite.setImages(0xB95, 0x1404);
         portraitSprite.setImageOffsets(0x140e, 0, 0x140e, 0);
         portraitSprite.setPosition(0x7d, 0xf3);
         infoPanel.add(portraitSprite);

         final TextButton basicInfoTab = this.basicInfoTab;
         // A Slot pairs a tab button with the panel it shows; tab 0 is basic info, and tab 1,
         // added below, is battle info.
         Slot group1 = new Slot(basicInfoTab, infoPanel);
         this.tabGroup.addTab(group1);

         ImageCache.getInstance();
         this.equipPanel = ImageCache.getDrawable(0x22);
         this.sceneSound = (ImageView) this.equipPanel.findById(0x9);

         this.oneKeyUnequipBtn.setImages(0xa21, 0xcc4);
         this.oneKeyUnequipBtn.setText("一键卸装");
         this.oneKeyUnequipBtn.setSize(0x69, this.oneKeyUnequipBtn.getHeight());
         this.oneKeyUnequipBtn.setPosition(0x181, 0xff);
         this.equipPanel.add(this.oneKeyUnequipBtn);

         this.dismissButton.setImages(0xa21, 0xcc4);
         this.dismissButton.setSize(0x55, this.dismissButton.getHeight());
         this.dismissButton.setText("解雇");
         // The later setSize replaces the width set a few steps earlier.
         this.dismissButton.setSize(0x69, this.dismissButton.getHeight());
         this.dismissButton.setPosition(0x181, 0xff);
         this.equipPanel.add(this.dismissButton);

         this.levelBar = (ImageView) this.equipPanel.findById(0xC8);

         subGroup.setTabBarOffset(512, 80);
         subGroup.setTabSpacing(10);
         equipPanel.add(subGroup);
         equipPanel.setPosition(0, 0);

         tipText.setPosition(0x9E, 0x1A2);
         tipText.setSize(0x136, 0x64);
         equipPanel.add(tipText);

         final TextButton battleInfoTab = this.battleInfoTab;
         Slot group2 = new Slot(battleInfoTab, equipPanel);
         this.tabGroup.addTab(group2);
         add(tabGroup);

         this.equipPanel.add(cardDeck);

         SimpleWidget panelA = new SimpleWidget();
         panelA.hideBackground();
         panelA.setPosition(503, 117);
         panelA.setSize(285, 343);

         progressBar = new StatsPanel(TextMetrics.getDefault(), 140, 33);
         progressBar.setPosition(5, 10);
         panelA.add(progressBar);

         // equipList and itemList take panelA's exact rectangle, so all three sub-panels overlap
         // and only the selected one shows.
         equipList.setPosition(panelA.getX(), panelA.getY());
         equipList.setSize(panelA.getWidth(), panelA.getHeight());

         itemList.setPosition(panelA.getX(), panelA.getY());
         itemList.setSize(panelA.getWidth(), panelA.getHeight());

         attributeTab.setSize(82, attributeTab.getHeight());
         equipTab.setSize(82, equipTab.getHeight());
         itemTab.setSize(82, itemTab.getHeight());

         // The order 0, 1, 2 is the order switchTab uses for og 1, 2 and 3.
         subPanels[0] = new Slot(attributeTab, panelA);
         subPanels[1] = new Slot(equipTab, equipList);
         subPanels[2] = new Slot(itemTab, itemList);

         for(int i = 0; i < subPanels.length; i++)
         {
            subGroup.addTab(subPanels[i]);
         }

         // Slot 0 is the slot that grades 5 to 7 use in refreshCardSlots, and slots 1 to 4 take
         // grades 1 to 4.
         slots[1] = new RankOverlay((SpriteWidget) this.equipPanel.findById(13));
         slots[2] = new RankOverlay((SpriteWidget) this.equipPanel.findById(14));
         slots[3] = new RankOverlay((SpriteWidget) this.equipPanel.findById(11));
         slots[4] = new RankOverlay((SpriteWidget) this.equipPanel.findById(12));
         slots[0] = new RankOverlay((SpriteWidget) this.equipPanel.findById(10));

         // Each experience bar copies the bounds of a placeholder widget (116 on the info panel,
         // 100 on the equip panel), which is then hidden.
         infoExpBar.setBarImage(0x78a);
         SimpleWidget infoPanelZ = (SimpleWidget) infoPanel.findById(116);
         infoExpBar.setPosition(infoPanelZ.getX(), infoPanelZ.getY());
         infoExpBar.setSize(infoPanelZ.getWidth(), infoPanelZ.getHeight());
         infoPanelZ.setVisible(false);
         infoPanel.add(infoExpBar);

         equipExpBar.setBarImage(0x78a);
         SimpleWidget equipZ = (SimpleWidget) equipPanel.findById(100);
         equipExpBar.setPosition(equipZ.getX(), equipZ.getY());
         equipExpBar.setSize(equipZ.getWidth(), equipZ.getHeight());
         equipZ.setVisible(false);
         equipPanel.add(equipExpBar);

         // The screen takes the info panel's size; the close button is an 80 × 80 hit area at the
         // top-right corner.
         setSize(infoPanel.getWidth(), infoPanel.getHeight());
         this.closeButton.setSize(80, 80);
         this.closeButton.setPosition(getWidth() - this.closeButton.getWidth(), 0);
         this.add(closeButton);
      }

      // The world is hidden only when both display dimensions fit inside the screen.
      if(EngineDispatcher.getScreenWidth() <= getWidth() && EngineDispatcher.getScreenHeight() <= getHeight())
      {
         GameScreen.world.setRenderEnabled(false);
      }

      this.resetScreen();
      centerOnScreen();
   }

   /**
    * Clearing the flag forces resetPlayerState to send a fresh request.
    */
   final void reloadPlayerInfo(long playerId)
   {
      this.infoLoaded = false;
      resetPlayerState(playerId);
   }

   public final void setSelectedItem(RankedPlayer item)
   {
      selectedItem = item;
   }

   /**
    * Turns the equip filter off, empties the borrowed grid containers, unloads ImageCache,
    * disposes both panels, clears the shared emptyPlayer and the handler's item list, then resets
    * state and re-enables world rendering.
    */
   @Override
   public final void onHide()
   {
      updateSelectedStats(null);

      this.itemList.clear();
      this.equipList.clear();

      ImageCache.getInstance();
      ImageCache.unload();

      ImageCache.getInstance();
      ImageCache.unload();

      this.infoPanel.dispose();
      this.equipPanel.dispose();

      emptyPlayer.clear();

      ItemListPacketHandler.instance.clearItems();
      this.resetScreen();

      GameScreen.world.setRenderEnabled(true);
   }

   final void initLabels()
   {
      // If any of the three arrays is missing, all three are rebuilt from
      // ProtocolHandler.attributeNames.
      boolean initCardInfoT = this.labelsBasic == null;
      initCardInfoT |= this.labelsBattle == null;
      initCardInfoT |= this.labelsExtra == null;

      if(initCardInfoT)
      {
         IntMap strTableA = ProtocolHandler.attributeNames;
         // Each name is followed by a full-width colon. The basic list has six entries, the last
         // of them empty; the battle list has four and the extra list eight. The attribute ids are
         // picked in a fixed, non-sequential order.
         this.labelsBasic = new String[] {
               (String) strTableA.get(1) + "：",
               (String) strTableA.get(2) + "：",
               (String) strTableA.get(4) + "：",
               (String) strTableA.get(6) + "：",
               (String) strTableA.get(3) + "：",
               "",
         };

         this.labelsBattle = new String[] {
               (String) strTableA.get(7) + "：",
               (String) strTableA.get(8) + "：",
               (String) strTableA.get(9) + "：",
               (String) strTableA.get(10) + "："};

         this.labelsExtra = new String[] {
               (String) strTableA.get(12) + "：",
               (String) strTableA.get(11) + "：",
               (String) strTableA.get(16) + "：",
               (String) strTableA.get(15) + "：",
               (String) strTableA.get(13) + "：",
               (String) strTableA.get(14) + "：",
               (String) strTableA.get(25) + "：",
               (String) strTableA.get(24) + "：",
         };
      }
   }

   /**
    * The flag is forced false until function 214 is unlocked. True also triggers the peerage
    * screen's upgrade hint. It toggles the left arrow overlay and the highlight of feature button
    * 140.
    */
   public final void setBattleFlag(boolean show)
   {
      if(!TaskManager.INSTANCE.isUnlocked((short) 214))
      {
         show = false;
      }

      if(show)
      {
         GameScreen.peerageScreen.showUpgradeHint();
      }

      unitPanelLeft.setVisible(show);

      FeatureButton battleButton = TaskManager.INSTANCE.findWidget((short) 140);
      if(battleButton != null)
      {
         battleButton.setHighlighted(show);
      }
   }

   /**
    * The flag is forced false until function 213 is unlocked. Showing sets the right overlay's
    * offset to 15 each time. This method and setBattleFlag both set button 140's highlight, so the
    * later call decides it.
    */
   public final void setStrengthenVisible(boolean show)
   {
      if(!TaskManager.INSTANCE.isUnlocked((short) 213))
      {
         show = false;
      }

      if(show)
      {
         unitPanelRight.offset = 15;
         unitPanelRight.setVisible(true);
      }
      else
      {
         unitPanelRight.setVisible(false);
      }

      FeatureButton battleButton = TaskManager.INSTANCE.findWidget((short) 140);
      if(battleButton != null)
      {
         battleButton.setHighlighted(show);
      }
   }

   /**
    * Runs only while shown. It sets loaded false so battle-tab touches reselect instead of
    * re-requesting, clears the old cards and currentPlayer.itemList, and builds one card button
    * for each of the first Prize.count entries of Prize.all. It then hides tip dialogs and selects
    * card 0. Prize.count must not exceed the list size.
    */
   public final void loadCards()
   {
      if(isShown())
      {
         this.loaded = false;
         clearCardList();
         this.currentPlayer.itemList.clear();
         List prizes = Prize.all;
         for(int i = 0; i < Prize.count; i++)
         {
            Prize prize = (Prize) prizes.get(i);
            ItemStack card = new ItemStack(prize);
            CompanionInfoButton button = new CompanionInfoButton(card);

            this.cardDeck.add(button);
         }

         TipDialog.hideAll();
         this.selectCard(0);
      }
   }

   /**
    * Hides the screen, reads one record and then a byte count of further records, and opens
    * EquipmentDialog when any were queued. Records with a zero count add nothing.
    */
   public final void onCardList(DataReader in)
   {
      this.setShown(false);
      readPendingRecord(in);

      byte num = in.readByte();
      for(int j = 0; j < num; j++)
      {
         readPendingRecord(in);
      }

      if(this.pendingRecords.size() > 0)
      {
         new EquipmentDialog(this);
      }
   }

   /**
    * After the success flag, each entry is a name and three ints read as quality, rating and
    * level; addCompanion takes level before rating.
    */
   public final void onBuffList(DataReader in)
   {
      if(in.readBoolean())
      {
         byte count = in.readByte();
         for(int i = 0; i < count; ++i)
         {
            String name = in.readString();
            int quality = in.readInt();
            int rating = in.readInt();
            int level = in.readInt();
            this.shopList.addCompanion(name, quality, level, rating);
         }

         this.shopList.refreshList();
      }
      else
      {
         MessageOverlay.show(in.readString());
      }
   }

   /**
    * With no selected card the packet is left unread, and nothing changes.
    */
   public final void onCardUpdate(DataReader in)
   {
      if(this.selectedCard != null)
      {
         ItemStack card = this.selectedCard.owner;
         readCardData(card, in);
         this.showCardInfo(card);
      }
   }

   /**
    * Success reads a new affix list for the selected card and redraws the slots; failure shows the
    * server's message.
    */
   public final void onCardRefreshed(DataReader in)
   {
      if(this.selectedCard != null)
      {
         if(in.readBoolean())
         {
            this.readEquipList(in);
            this.refreshCardSlots(this.selectedCard, false);
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
      }
   }

   /**
    * The reply order is affix list, card data and then an int level icon. Setting selected true
    * lets refreshSelected redraw from cache next time.
    */
   public final void onCardReady(DataReader in)
   {
      if(this.selectedCard != null)
      {
         if(in.readBoolean())
         {
            this.readEquipList(in);
            readCardData(this.selectedCard.owner, in);
            this.selectedCard.owner.levelIcon = in.readInt();

            this.selectedCard.selected = true;

            this.showCardInfo(this.selectedCard.owner);
            this.refreshCardSlots(this.selectedCard, false);
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
      }
   }

   /**
    * Removes the dismissed general's button and selects the card that now sits at its index, or
    * the previous one if it was last. For example, with 3 cards, removing index 2 selects 1, and
    * removing index 0 selects the new card 0. When the only card goes, selectCard(-1) finds the
    * deck empty and does nothing.
    */
   public final void onUnequipResult(DataReader in)
   {
      if(this.isShown())
      {
         if(in.readBoolean())
         {
            if(this.selectedCard != null)
            {
               int index = this.cardDeck.indexOf(this.selectedCard);
               int last = this.cardDeck.getItemCount() - 1;
               this.cardDeck.removeItem(index);
               if(index == last)
               {
                  this.selectCard(index - 1);
               }
               else
               {
                  this.selectCard(index);
               }
            }

            MessageOverlay.show("解雇武将成功！");
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
      }
   }

   /**
    * The equip reply: updates the inventory, redraws the slots with relogin true so worn items
    * leave the item list, and clears pendingEquip.
    */
   public final void onEquipListResult(DataReader in)
   {
      if(in.readBoolean())
      {
         this.readEquipUpdate(in);
         if(this.selectedCard != null)
         {
            this.refreshCardSlots(this.selectedCard, true);
            this.pendingEquip = null;
         }
      }
      else
      {
         MessageOverlay.show(in.readString());
      }
   }

   public final void onPopupData(DataReader in)
   {
      this.popupLayer.loadTitles(in);
   }

   /**
    * A status byte of 0 followed by true applies the title stored by selectTitle: -1 when it was
    * null, otherwise its id. False sends nothing back to the player; a nonzero status shows the
    * error string.
    */
   public final void onTitleResult(DataReader in)
   {
      if(in.readByte() == 0)
      {
         if(in.readBoolean())
         {
            if(this.selectedTitle == null)
            {
               GameSession.currentRoom.titleId = -1;
               MessageOverlay.show("隐藏华丽称号成功！");
            }
            else
            {
               GameSession.currentRoom.titleId = this.selectedTitle.titleId;
               MessageOverlay.show("切换华丽称号成功！");
            }
         }
      }
      else
      {
         MessageOverlay.show(in.readString());
      }
   }

   /**
    * The command picks the layout. ProtocolHandler.readTableUpdates consumes its part of the
    * packet, and its place in each case follows the wire order: 8038 reads the count first, while
    * 8040 reads the updates before the target id.
    */
   public final void onServerMessage(Packet in)
   {
      Entity room = GameSession.currentRoom;
      switch (in.getCommand())
      {
      case 8032:
         if(this.selectedCard != null)
         {
            if(in.readBoolean())
            {
               // The first int after success is read and discarded, to reach the level and exp.
               in.readInt();
               short level = in.readShort();
               int exp = in.readInt();

               ProtocolHandler protocol = ProtocolHandler.INSTANCE;
               ProtocolHandler.readTableUpdates(in);
               this.selectedCard.owner.level = level;
               this.selectedCard.owner.exp = exp;
               this.showCardInfo(this.selectedCard.owner);
            }
            else
            {
               MessageOverlay.show(in.readString());
            }
         }
         break;

      case 8037:
      case 8046:
      case 8047:
         if(in.readBoolean())
         {
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.readTableUpdates(in);
            MessageOverlay.show("使用道具成功！");
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
         break;

      case 8038:
         if(in.readBoolean())
         {
            int count = in.readInt();
            MessageOverlay.show("增加了" + count + "银币！");
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.readTableUpdates(in);
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
         break;

      case 8040:
         if(in.readBoolean())
         {
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.readTableUpdates(in);

            long targetId = in.readLong();
            GameScreen.world.scene.navigator.moveTo(targetId);
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
         break;

      // Matches useCapacityItem grades: type 28 stores the int as the expansion level, and type 30
      // only marks the expansion unlocked.
      case 8044:
         if(in.readBoolean())
         {
            byte type = in.readByte();
            int newSense = in.readInt();

            if(type == 28)
            {
               room.expansionLevel = (short) newSense;
            }
            else if(type == 30)
            {
               room.expansionUnlocked = true;
            }

            MessageOverlay.show("使用道具成功！");
            ProtocolHandler protocol = ProtocolHandler.INSTANCE;
            ProtocolHandler.readTableUpdates(in);
         }
         else
         {
            MessageOverlay.show(in.readString());
         }
         break;

      default:
         break;
      }
   }

   /**
    * The title id is always stored. Only a positive id shows the message with the title image and
    * refreshes the title popup.
    */
   public final void onRankTitle(DataReader in)
   {
      int titleId = in.readInt();
      Entity.current().titleId = titleId;
      if(titleId > 0)
      {
         String title = HtmlTags.toRichText("获得华丽称号：");
         String image = "<png id=" + titleId + ">";
         MessageOverlay.show(title + image);

         this.popupLayer.refreshTitles();
      }
   }

   /**
    * The unequip reply: same update and redraw as the equip reply, but pendingEquip is left alone.
    */
   public final void onEquipAck(DataReader in)
   {
      if(in.readBoolean())
      {
         this.readEquipUpdate(in);
         if(this.selectedCard != null)
         {
            this.refreshCardSlots(this.selectedCard, true);
         }
      }
      else
      {
         MessageOverlay.show(in.readString());
      }
   }

   /**
    * Re-selecting the current sub-tab index makes the sub-group redraw its panel, and only while
    * the battle tab is on top.
    */
   public final void scrollSubGroup()
   {
      if(this.isShown())
      {
         Widget active = this.tabGroup.getSelectedPanel().widget;
         if(this.battleInfoTab.equals(active))
         {
            int index = this.subGroup.getSelectedIndex();
            this.subGroup.setSelectedIndex(index);
         }
      }
   }

   public final long getPlayerId()
   {
      return this.currentPlayer.id;
   }

   /**
    * Indexed by Entity.camp in showPlayerInfo.
    */
   public static final String[] campNames = {"无", "圣殿阵营", "条顿阵营"};

   /**
    * The int passed to MenuActionListener selects which action the listener performs for this
    * screen.
    */
   public final EventListener unequipCallback = new MenuActionListener(this, 1);
   public final EventListener equipCallback = new MenuActionListener(this, 0);

   /**
    * One instance shared by every screen, so it holds only the last viewed other player.
    */
   private static final Entity emptyPlayer = new Entity();

   /**
    * True after resetScreen and false after loadCards; onHit uses it to choose between requesting
    * the general list and reselecting.
    */
   private boolean loaded;
   private StatsPanel progressBar;

   RankedPlayer selectedItem;
   RankedPlayer pendingEquip;
   RankedPlayer hoveredItem;
   TitleItem selectedTitle;
   /**
    * Starts as emptyPlayer, so getPlayerId is safe to call before any switchTab.
    */
   Entity currentPlayer = emptyPlayer;
   /**
    * True until the first onShow builds the widget tree.
    */
   private volatile boolean initialized = true;
   private SpriteWidget closeButton = new SpriteWidget();

   private final FlowGroup tabGroup = new FlowGroup((byte) 1);
   private TextButton basicInfoTab = new TextButton("基本信息");
   private TextButton battleInfoTab = new TextButton("战斗信息");

   private final FlowGroup subGroup = new FlowGroup((byte) 1);
   private Slot[] subPanels = new Slot[3];
   private ProgressBar infoExpBar = new ProgressBar();
   private ProgressBar equipExpBar = new ProgressBar();
   private final TitleSelectPanel popupLayer = new TitleSelectPanel(this, (byte) 0);
   private final BattleCompanionPanel shopList = new BattleCompanionPanel(this);
   private final ClippedPanel unitPanelLeft = new ClippedPanel(this);
   private final ClippedPanel unitPanelRight = new ClippedPanel(this);
   /**
    * Filled in onShow; index 0 is the weapon slot and 1 to 4 follow item grades 1 to 4.
    */
   private final RankOverlay[] slots = new RankOverlay[5];

   IconPanel infoFrame = new IconPanel();
   private TextLabel2 oneKeyUnequipBtn = new TextLabel2();
   private TextLabel2 dismissButton = new TextLabel2();

   private ImageView sceneSound;
   private SpriteWidget leftArrow;
   private SpriteWidget rightArrow;
   private SpriteWidget equipButton, unequipButton;
   private ImageView levelBar;

   private PartContainer infoPanel, equipPanel;

   IconPanel portraitSprite = new IconPanel();
   private GridListView cardDeck = new GridListView();
   private final RichTextView tipText = new RichTextView();
   private ConfirmDialog confirmDialog = new ConfirmDialog();

   public final TextLabel2 attributeTab = new TextLabel2("属性");
   public final TextLabel2 equipTab = new TextLabel2("装备");
   public final TextLabel2 itemTab = new TextLabel2("道具");

   public final Widget equipList = new GridListView();
   public final Widget itemList = new GridListView();

   private Grade currentLevelInfo = Grade.defaultGrade;
   /**
    * The card whose details the battle tab shows; the packet handlers read or skip their data
    * depending on it.
    */
   CompanionInfoButton selectedCard;
   String[] labelsBasic;
   String[] labelsBattle;
   String[] labelsExtra;
   /**
    * Filled by readPendingRecord and consumed by EquipmentDialog.
    */
   ArrayList pendingRecords = new ArrayList(8);
   /**
    * Set when player info arrives and cleared by resetScreen and reloadPlayerInfo; it gates
    * resetPlayerState.
    */
   boolean infoLoaded;

   public final EventListener dismissCallback = new MenuActionListener(this, 2);
   public final EventListener upgradeCallback = new MenuActionListener(this, 3);
   /** Item-use dialogs of the bag: use at once. */
   public final EventListener primaryListener = this.dismissCallback;
   /** Item-use dialogs of the bag: ask for a count first. */
   public final EventListener secondaryListener = this.upgradeCallback;

   /**
    * Static, so every instance shares it; clearCardList empties it alongside the deck.
    */
   static final PartButtonGroup sharedBuffer = new PartButtonGroup();

   // Entry points and spellings used by ActionDispatcher, ProtocolHandler, PacketRouter and the
   // other screens.

   /** Opens the info of player pid on the basic tab. */
   public final void openFor(long pid)
   {
      this.enterScene(pid);
   }

   /** Opens the screen for player pid on view og, as switchTab. */
   public final void openFor(long pid, int og)
   {
      this.switchTab(pid, og);
   }

   /**
    * Same as openFor(pid): basic tab for that player.
    */
   public final void viewPlayerInfo(long pid)
   {
      this.enterScene(pid);
   }

   public final void sendEnterGame(long pid)
   {
      this.enterScene(pid);
   }

   /** Builds the stat label names, which StatsPanel reads. */
   public final void prepare()
   {
      this.initLabels();
   }

   /** The general list (8024) has arrived. */
   public final void refresh()
   {
      this.loadCards();
   }

   /** 7809: the peerage can be upgraded. */
   public final void setTitleUpgradable(boolean show)
   {
      this.setBattleFlag(show);
   }

   /** 7810: the star soul can be upgraded. */
   public final void setStarSoulUpgradable(boolean show)
   {
      this.setStrengthenVisible(show);
   }

   /** PeerageScreen leaves peerage mode when it closes. */
   public final void setPeerageMode(boolean show)
   {
      this.setBattleFlag(show);
   }

   /**
    * Reports base visibility; it does not check whether onShow has run.
    */
   public final boolean isRolePanelOpen()
   {
      return this.isVisible();
   }

   public final long currentRole()
   {
      return this.getPlayerId();
   }

   /**
    * Forces a new info request for playerId.
    */
   public final void refreshRole(long playerId)
   {
      this.reloadPlayerInfo(playerId);
   }

   /** Shows the next pending equipment record, if any. */
   final void showNextRecord()
   {
      if(this.pendingRecords.size() > 0)
      {
         new EquipmentDialog(this);
      }
   }

   /** Player info. */
   public final void handle7805(Packet packet)
   {
      this.onPlayerDataLoaded(packet);
   }

   /** Equip. */
   public final void handle8010(Packet packet)
   {
      this.onEquipListResult(packet);
   }

   /** Unequip. */
   public final void handle8011(Packet packet)
   {
      this.onEquipAck(packet);
   }

   /** Dismiss a general. */
   public final void handle8016(Packet packet)
   {
      this.onUnequipResult(packet);
   }

   /** Details of a general. */
   public final void handle8017(Packet packet)
   {
      this.onCardReady(packet);
   }

   /** Equipment list of the selected general. */
   public final void handle8026(Packet packet)
   {
      this.onCardRefreshed(packet);
   }

   /** Companions in battle. */
   public final void handle8031(Packet packet)
   {
      this.onBuffList(packet);
   }

   /** Card data of the selected general. */
   public final void handle8052(Packet packet)
   {
      this.onCardUpdate(packet);
   }

   /** Equipment records to offer. */
   public final void handle8057(Packet packet)
   {
      this.onCardList(packet);
   }

   /** Item use results 8032, 8037, 8038, 8040, 8044, 8046 and 8047. */
   public final void handleResult(Packet packet)
   {
      this.onServerMessage(packet);
   }

   /** 7825: title list. */
   public final void handleStart(Packet packet)
   {
      this.onPopupData(packet);
   }

   /** 7826: title chosen. */
   public final void handleStop(Packet packet)
   {
      this.onTitleResult(packet);
   }

   /** 7827: title gained. */
   public final void handleReset(Packet packet)
   {
      this.onRankTitle(packet);
   }

   /** 7817: whether gifting (present) is open on the client. */
   boolean presentEnabled;
   /** 7817: whether the day reward is open. */
   boolean dayRewardEnabled;

   public final void setPresentEnabled(boolean enabled)
   {
      this.presentEnabled = enabled;
   }

   public final void setDayRewardEnabled(boolean enabled)
   {
      this.dayRewardEnabled = enabled;
   }

   /** Opens the info of player pid (legion member menu). */
   public final void showInfo(long pid)
   {
      this.enterScene(pid);
   }
}
