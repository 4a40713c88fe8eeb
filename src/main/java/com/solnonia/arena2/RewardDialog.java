/*
 * Shows queued reward items one at a time and lets the player ask for each to be opened. loadItems
 * fills parallel arrays of image ids, names and descriptions and resets the cursor. tryOpenReward
 * shows the dialog only when items are pending and the current entity's posX is at least 26. The
 * open button sends the current item's name in packet 1928, and handleResult then moves the cursor
 * on, hiding the dialog once a successful result arrives for the last item. The close button skips
 * to the next item; after the last one it hides the dialog and calls the result screen's
 * exitResult.
 */
package com.solnonia.arena2;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class RewardDialog extends WidgetNode {
   private TextLabel2 openButton = null;
   private TextLabel2 closeButton = null;
   private int itemIndex = 0;
   private int[] itemIds = null;
   private String[] itemNames = null;
   private String[] itemDescriptions = null;
   private boolean hasItems = false;
   ResultScreen listener = null;

   /**
    * Advances the cursor and undoes the step at the end, so itemIndex stays on the last valid
    * entry. With 3 items, a call at index 2 returns false and leaves the index at 2.
    */
   private boolean nextItem() {
      ++this.itemIndex;
      if(this.itemIndex >= this.itemIds.length) {
         --this.itemIndex;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Wire order is a count byte, then for each item a short id, a name and a description. A count
    * of 0 or less marks the dialog as empty.
    */
   void loadItems(DataReader data) {
      byte count = data.readByte();
      this.itemIndex = 0;
      if(count > 0) {
         this.hasItems = true;
         this.itemIds = new int[count];
         this.itemNames = new String[count];
         this.itemDescriptions = new String[count];

         for(int i = 0; i < count; ++i) {
            // paintSelf and onShow use this id as an image id.
            this.itemIds[i] = data.readShort();
            this.itemNames[i] = data.readString();
            this.itemDescriptions[i] = data.readString();
         }

      } else {
         this.hasItems = false;
         this.itemIds = null;
         this.itemNames = null;
      }
   }


   public RewardDialog(ResultScreen resultScreen) {
      this.setLayerIndex(1);
      this.setSize(254, 364);
      this.openButton = new TextLabel2("打开");
      this.addChild(this.openButton);
      this.closeButton = new TextLabel2("关闭");
      this.addChild(this.closeButton);
      // Centring relies on the size set just above.
      this.centerOnScreen();
      this.listener = resultScreen;
      this.openButton.setPosition(30, this.height - 60);
      this.closeButton.setPosition(this.width - 120, this.height - 60);
   }

   public final void onHit(Widget widget, TouchEvent event) {
      if(widget == this.openButton) {
         Message2 packet = PacketRouter.createBuffer(1928);
         // The item is identified to the server by its name string, not by its id.
         packet.write(this.itemNames[this.itemIndex]);
         ServerManager.sendToGame(packet);
         GameSession.loadingScreen.showCentered();
      } else if(widget == this.closeButton && !this.nextItem()) {
         this.setShown(false);
         this.listener.exitResult();
      }

   }

   protected final void paintSelf(Renderer g, int x, int y, int alpha) {
      SpriteImage background = ImageCache.get(4654);
      if(background != null) {
         background.drawFrame(g, x, y, alpha);
      }
      // Draws the current item's image centred in the 254-pixel width.
      SpriteImage image = ImageCache.get(this.itemIds[this.itemIndex]);
      if(image != null) {
         image.drawFrame(g, x + (this.width - image.getImageWidth()) / 2, y + 120, 0);
      }

      KnightGameLogic.drawTextOutline(g, this.itemDescriptions[this.itemIndex], x + this.width / 2, y + 235, 1, 0, 16777215);
   }

   public final void onHide() {
   }

   public final void onShow() {
      // These lookups only warm the image cache; their results are discarded.
      ImageCache.get(4654);

      for(int i = 0; i < this.itemIds.length; ++i) {
         ImageCache.get(this.itemIds[i]);
      }

   }

   public final void handleResult(DataReader reader) {
      GameSession.loadingScreen.setShown(false);
      boolean success = reader.readBoolean();
      // The cursor advances on a failed result too, so every result moves on to the next item.
      boolean hasNext = this.nextItem();
      if(success && !hasNext) {
         this.hasItems = false;
         this.setShown(false);
      }

   }


   final boolean tryOpenReward() {
      // Both conditions must hold; otherwise the caller gets false and nothing is shown.
      if(this.hasItems && Entity.current().posX >= 26) {
         this.showCentered();
         return true;
      } else {
         return false;
      }
   }

   public final void refresh(DataReader reader) {
      this.handleResult(reader);
   }
}
