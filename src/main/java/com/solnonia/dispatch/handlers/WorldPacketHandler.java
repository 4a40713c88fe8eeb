/*
 * Decodes world-scene packets by id and passes each to the screen, session or overlay object that
 * owns it, returning false for any id it does not recognise. Each case reads fields in the exact
 * order they sit in the packet, since every read advances it. A 1860 prompt is parked in a static
 * slot and shown at once unless the arena screen is busy; handlePendingEntry can show it later.
 * sendEnterWorldRequest builds the outgoing 1801 request.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.ActionDispatcher;
import com.solnonia.LoadingTransition;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.actor.ChatBubble;
import com.solnonia.actor.Hero;
import com.solnonia.actor.Monster;
import com.solnonia.actor.chat.PendingMessage;
import com.solnonia.activity.StatusOverlay;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.GameSession;
import com.solnonia.options.SettingsScreen;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.sprite.LayerGroup;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.sprite.SpriteKey;

public final class WorldPacketHandler {
   /**
    * Shared static slot holding at most one deferred prompt; null means nothing is waiting.
    */
   public static PendingEntry pendingEntry = null;

   /**
    * Returns true only when a stored prompt was shown, in a ReloginDialog carrying its code.
    */
   public static boolean handlePendingEntry() {
      boolean shown = false;
      if (pendingEntry != null) {
         shown = true;
         String name = pendingEntry.name;
         int code = pendingEntry.code;
         // The slot is cleared before the dialog is built, so a second call cannot show the same
         // prompt again.
         pendingEntry = null;
         (new ReloginDialog(code)).showMessage(name);
      }

      return shown;
   }

   /**
    * Reordering or skipping any read in a case shifts every later field of that packet, so new
    * fields must be read in wire order even when unused.
    */
   public static boolean handleMessage(Packet message) {
      boolean handled = true;
      switch(message.getId()) {
      case 1800:
         GameScreen.instance.loadState(message);
         break;
      case 1801:
         // Each entry starts with a type byte; a type not listed below reads no fields, so the
         // next byte is taken as the following type.
         byte entryType = message.readByte();
         int count = 0;

         // entries end with -1; at most 50 are read per message
         entries:
         while(entryType != -1) {
            switch(entryType) {
            case 0:
               // A spawn for a level other than the current one ends the whole list, not just this
               // entry, because its remaining fields are left unread.
               if (message.readInt() != GameScreen.getLevel()) {
                  break entries;
               }

               Monster monster = new Monster(message.readByte(), message.readLong());
               monster.name = message.readString();
               monster.level = message.readShort();
               monster.changeToAnimation(message.readShort(), 0, 0);
               monster.targetId = message.readShort();
               monster.mode = message.readInt();
               monster.kind = message.readByte();
               monster.hp = message.readInt();
               monster.setDestination(message.readShort(), message.readShort(), true);
               GameScreen.gameObjects.getLayerGroup().addSprite(monster);
               // Block-players settings are applied only to a monster already reporting ready.
               if (monster.isReady()) {
                  SettingsScreen.applyBlockPlayersState(monster);
               }
               break;
            case 1:
               LayerGroup layerGroup = GameScreen.gameObjects.getLayerGroup();
               byte removedType = message.readByte();
               long removedId = message.readLong();
               // Sprites are keyed by the pair of type byte and id, so both must match for the
               // removal to take effect.
               SpriteKey removedKey = new SpriteKey(removedType, removedId);
               layerGroup.removeSpriteByKey(removedKey);
               break;
            case 3:
               byte movedType = message.readByte();
               long movedId = message.readLong();
               short targetX = message.readShort();
               // The wire Y is shifted down by 50 and clamped 20 short of the layer height: with
               // height 400, a wire value of 380 becomes 430 and is clamped to 380.
               int targetY = message.readShort() + 50;
               if (targetY > GameScreen.gameObjects.getHeight()) {
                  targetY = GameScreen.gameObjects.getHeight() - 20;
               }

               // These fields are read even when no sprite is found, keeping the stream aligned
               // for the next entry.
               int movedMode = message.readInt();
               byte movedKind = message.readByte();
               int movedHp = message.readInt();
               Sprite found = GameScreen.gameObjects.getLayerGroup().findSprite(movedType, movedId);
               if (found != null) {
                  // Any sprite found under the given type and id is assumed to be a Monster.
                  Monster moved = (Monster)found;
                  moved.mode = movedMode;
                  moved.kind = movedKind;
                  moved.hp = movedHp;
                  moved.setDestination(targetX, targetY, false);
               }
               break;
            case 4:
               long monsterId = message.readLong();
               int monsterHp = message.readInt();
               // Hit-point updates look up the sprite with the fixed type 1 rather than a type
               // from the packet.
               Sprite target = GameScreen.gameObjects.getLayerGroup().findSprite((byte)1, monsterId);
               if (target != null) {
                  ((Monster)target).hp = monsterHp;
               }
            }

            // The next type byte is read before counting, so once the 50th entry is processed that
            // byte has been consumed and the loop stops even if more entries remain.
            entryType = message.readByte();
            ++count;
            if (count >= 50) {
               break;
            }
         }
         break;
      case 1802:
         // Fills the current entity's stats in wire order; the step size goes to Hero as a static
         // value.
         Entity entity = Entity.current();
         entity.alpha = message.readInt();
         entity.hitPoints = message.readInt();
         entity.maxHitPoints = message.readInt();
         entity.attack = message.readInt();
         entity.valueSlot3 = message.readInt();
         entity.valueSlot1 = message.readInt();
         entity.valueSlot2 = message.readInt();
         entity.kind = message.readByte();
         entity.rotation = message.readInt();
         entity.endFrame = message.readShort();
         Hero.stepSize = message.readShort();
         byte bonusCount = message.readByte();
         // A zero count leaves the previous bonus-level array in place rather than emptying it.
         if (bonusCount != 0) {
            GameScreen.bonusLevels = new int[bonusCount];

            for(int i = 0; i < bonusCount; ++i) {
               GameScreen.bonusLevels[i] = message.readShort();
            }
         }

         // True activates the dungeon map; false is passed on only when the idle screen reports
         // ready.
         boolean active = message.readBoolean();
         if (active) {
            GameScreen.dungeonScreen.setMapActive(active);
         } else if (GameScreen.dungeonScreen.idleScreen.isReady()) {
            GameScreen.dungeonScreen.idleScreen.setPending(active);
         }

         LoadingTransition.INSTANCE.show("角色进入游戏成功...");
         // A trailing flag says whether a message list follows in the same packet.
         if (message.readBoolean()) {
            GameScreen.messageListScreen.loadMessages(message);
         }
         break;
      case 1805:
         GameScreen.autoPathTask.handle(message);
         break;
      case 1807:
         GameSession.serverDialog.handle(message);
         break;
      case 1810:
         // The byte after the text is read and ignored; the choice button's listener confirms the
         // disconnect.
         Dialog reloginDialog = new Dialog();
         reloginDialog.setFrameId(6);
         String reloginText = message.readString();
         message.readByte();
         reloginDialog.showChoice(reloginText, "返回重新登录", new ReloginConfirmListener());
         break;
      case 1820:
         GameScreen.mapScene.handle(message);
         break;
      case 1821:
         GameScreen.messageListScreen.loadMessages(message);
         break;
      case 1825:
         LoadingTransition.INSTANCE.handle(message);
         break;
      case 1841:
         GameScreen.idleDungeonScreen.handle(message);
         break;
      case 1844:
         GameScreen.idleDungeonScreen.apply(message);
         break;
      case 1845:
         GameScreen.idleDungeonScreen.update(message);
         break;
      case 1846:
         PendingMessage tasks = GameScreen.pendingMessage;
         // Each pair is an int speaker key, looked up as a type-3 sprite, and its speech; a
         // missing speaker still has its speech read, so later pairs stay aligned.
         int bubbleCount = message.readInt();

         for(int i = 0; i < bubbleCount; ++i) {
            int speakerKey = message.readInt();
            String speech = message.readString();
            Sprite speaker = GameScreen.gameObjects.findSprite((byte)3, (long)speakerKey);
            if (speaker != null) {
               ChatBubble bubble = (ChatBubble)((SpriteItem)speaker).getAttachment();
               bubble.say(speech);
            }
         }
         break;
      case 1847:
         GameScreen.pendingMessage.read(message);
         break;
      case 1860:
         // Only the first prompt is kept; while one is waiting, a later 1860's fields are left
         // unread and its prompt is dropped.
         if (pendingEntry == null) {
            pendingEntry = new PendingEntry();
            pendingEntry.name = message.readString();
            pendingEntry.code = message.readInt();
         }

         // While the arena is busy the prompt stays in the slot until handlePendingEntry is called
         // again.
         if (!GameScreen.arenaScreen.isBusy()) {
            handlePendingEntry();
         }
         break;
      case 1861:
         // The notice is read first but shown only when the arena screen is busy.
         String notice = message.readString();
         if (!GameScreen.arenaScreen.isBusy()) {
            LoadingTransition.INSTANCE.show("正在进入战斗，请稍后...");
            // each section starts with a length, a byte and a short
            message.readInt();
            message.readByte();
            message.readShort();
            // True means four sections of battle setup follow; false means a single message string
            // follows instead.
            if (message.readBoolean()) {
               GameScreen.arenaScreen.prepare(message);
               message.readInt();
               message.readByte();
               message.readShort();
               GameScreen.arenaScreen.load(message);
               // The battle payload is sized as the length minus 3, the byte and short just read:
               // a length of 103 copies 100 bytes.
               int battleLength = message.readInt();
               message.readByte();
               message.readShort();
               byte[] battleData = new byte[battleLength - 3];
               message.readBytes(battleData);
               // The copied bytes get their own Packet with id 0, so enterBattle reads them apart
               // from the outer message, which then continues with the last section.
               Packet battlePacket = new Packet(0, 0, battleData);
               GameScreen.arenaScreen.enterBattle(battlePacket);
               message.readInt();
               message.readByte();
               message.readShort();
               GameScreen.arenaScreen.finish(message);
            } else {
               TipDialog.hideAll();
               MessageOverlay.show(message.readString());
               EngineDispatcher.markReady();
            }
         } else {
            MessageOverlay.show(notice);
            TipDialog.hideAll();
         }
         break;
      case 1862:
         StatusOverlay.applyUpdates(message);
         break;
      case 1863:
         GameScreen.militaryMenu.readInfoBar(message);
         break;
      case 1864:
         GameScreen.militaryMenu.updateInfoField(message);
         break;
      case 1865:
         short functionId = message.readShort();
         ActionDispatcher.triggerFunction(functionId);
         break;
      case 1866:
         int actorKey = message.readInt();
         // A key of -1 means no actor; the frame and bubble data are read only when the actor
         // sprite is found.
         if (actorKey != -1) {
            Sprite actor = GameScreen.gameObjects.findSprite((byte)3, (long)actorKey);
            if (actor != null) {
               // The arena controller's rewards-claimed flag is set before the actor's animation
               // and bubble are updated.
               GameScreen.arenaScreen.controller.rewardsClaimed = true;
               actor.setSelected(true);
               int frame = message.readInt();
               SpriteItem actorItem = (SpriteItem)actor;
               actorItem.animation.setFrame(frame);
               actorItem.animation.setMode(3);
               ChatBubble actorBubble = (ChatBubble)actorItem.getAttachment();
               actorBubble.load(message);
            }
         }
         break;
      case 1867:
         String townText = message.readString();
         // The int after the text is read and ignored; choosing the button runs the return-to-city
         // listener.
         message.readInt();
         Dialog townDialog = new Dialog();
         townDialog.showChoice(townText, "回城", new LogoutConfirmListener());
         break;
      case 1868:
         String tileText = message.readString();
         boolean tileFlag = message.readBoolean();
         GameScreen.illusionDialog.apply(tileText, tileFlag);
         TipDialog.hideTip();
         break;
      case 1869:
         String exitText = message.readString();
         // A null or empty text only skips the overlay; the screen state change and readiness mark
         // still happen.
         if (exitText != null && exitText.length() > 0) {
            MessageOverlay.show(exitText);
         }

         GameScreen.instance.setState(2);
         EngineDispatcher.markReady();
         break;
      case 1870:
         GameScreen.dungeonScreen.loadPacket(message);
         break;
      case 1874:
         GameScreen.dungeonScreen.handlePacket(message);
         break;
      case 1875:
         GameScreen.dungeonScreen.reset();
         break;
      case 1876:
         GameScreen.dungeonScreen.readInfo(message);
         break;
      case 1877:
         GameSession.dialog.showMessage(message.readString());
         break;
      case 1899:
         String tipText = message.readString();
         // A null or empty tip skips the overlay, but the current tip is hidden either way.
         if (tipText != null && tipText.length() > 0) {
            MessageOverlay.show(tipText);
         }

         TipDialog.hideTip();
         break;
      default:
         handled = false;
      }

      return handled;
   }

   /**
    * Sends an 1801 request carrying type byte 2, the hero's stage and max level as shorts, then -1
    * to end the list, the same terminator the incoming 1801 entry list uses.
    */
   public static void sendEnterWorldRequest() {
      Message2 request = PacketSender.newPacket(1801);
      request.writeByte(2);
      request.writeShort(GameScreen.hero.getStage());
      request.writeShort(GameScreen.hero.getMaxLevel());
      request.writeByte(-1);
      ServerManager.instance.sendToGame(request);
   }
}
