/*
 * Displays the outcome of a challenge stage as filled in by ChallengePanel's result parsing. Stage
 * 0 shows a message, a title and detail text. Stage 1 adds a row of reward item slots with counts,
 * and stage 2 shows only a title under a different heading. Other stage values draw only the
 * background and frame. The confirm button hides the panel and, unless stage is 3, sends packet
 * 10506 with no body and shows the loading screen; a close hit only hides the panel.
 */
package com.solnonia.arena2;

import com.solnonia.KnightGameLogic;
import com.solnonia.network.ServerManager;
import com.solnonia.network.PacketSender;
import com.solnonia.session.GameSession;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class StageClearPanel extends WidgetNode {
   /**
    * Parallel arrays of reward image ids and counts; both are null when the last result had no
    * rewards.
    */
   int[] itemIds = null;
   int[] itemCounts = null;
   /**
    * Total row width at 85 pixels per reward, used to centre the slots. It is set only when
    * rewards are present.
    */
   int itemsWidth = 0;
   RichTextView titleLabel = new RichTextView();
   RichTextView detailLabel = new RichTextView();
   RichTextView hintLabel = new RichTextView();
   /**
    * Read from the result packet. It selects the paint layout and decides whether confirming sends
    * a request.
    */
   int stage = 0;
   String message = null;
   TextLabel2 confirmButton = new TextLabel2();


   @Override
   public final void onHide() {
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int alpha) {
      super.paintSelf(g, x, y, alpha);
      SpriteImage background = ImageCache.get(4334);
      if(background != null) {
         background.drawFrame(g, x, y, 0);
      }
      SpriteImage frame = ImageCache.get(1852);
      if(frame != null) {
         // Inner frame inset 100 pixels on each side, which gives 600x280 on the 800x480 panel.
         frame.drawFrameBasic(g, x + 100, y + 100, this.width - 200, this.height - 200);
      }
      if(this.stage == 0) {
         CampMatcher.drawCentered(g, "恭喜过关", EngineDispatcher.getScreenWidth() / 2, y + 50, 3);
         CampMatcher.drawSizedText(g, this.message, 24, x + this.width / 2, y + 140, 3);
         this.titleLabel.draw(g, x + (this.width - this.titleLabel.getWidth()) / 2, y + 180, 0);
         this.detailLabel.draw(g, x + (this.width - this.detailLabel.getWidth()) / 2, y + 220, 0);
      } else if(this.stage == 1) {
         CampMatcher.drawCentered(g, "恭喜过关", EngineDispatcher.getScreenWidth() / 2, y + 50, 3);
         CampMatcher.drawSizedText(g, this.message, 24, x + this.width / 2, y + 140, 3);
         this.titleLabel.draw(g, x + (this.width - this.titleLabel.getWidth()) / 2, y + 170, 0);
         if(this.itemIds == null) {
            this.detailLabel.draw(g, x + (this.width - this.detailLabel.getWidth()) / 2, y + 300, 0);
         } else {
            SpriteImage slotImage = ImageCache.get(2104);
            // Centres the reward row: 3 rewards give itemsWidth 255 and a start of (800 - 255) / 2
            // = 272.
            int itemX = (this.width - this.itemsWidth) / 2;

            for(int i = 0; i < this.itemIds.length; ++i) {
               SpriteImage itemImage = ImageCache.get(this.itemIds[i]);
               int slotX = x + itemX + i * 85;
               int slotY = y + 210;
               if(slotImage != null) {
                  slotImage.drawFrame(g, slotX, slotY, alpha);
               }
               if(itemImage != null) {
                  itemImage.drawFrame(g, slotX + 4, slotY + 5, 0);
               }
               // The count text is placed so its line ends 70 pixels below the slot top, using the
               // current palette's line height.
               KnightGameLogic.drawTextOutline(g, "x" + this.itemCounts[i], slotX + 36, slotY + 70 - g.getPalette().getLineHeight(), 0, 0, 16777215);
            }

            this.detailLabel.draw(g, x + (this.width - this.detailLabel.getWidth()) / 2, y + 300, 0);
         }
      } else if(this.stage == 2) {
         CampMatcher.drawCentered(g, "闯关结束", EngineDispatcher.getScreenWidth() / 2, y + 50, 3);
         this.titleLabel.draw(g, x + (this.width - this.titleLabel.getWidth()) / 2, y + 150, 0);
      }

   }

   public StageClearPanel() {
      this.confirmButton.setFrameIds(2920, 2645);
      this.setSize(800, 480);
      this.confirmButton.setTextOnly("确定");
      // Size is set before the position, so the button centres on the 800-pixel width and sits 20
      // pixels above the bottom.
      this.confirmButton.setPosition(this.width / 2 - this.confirmButton.getWidth() / 2, this.height - this.confirmButton.getHeight() - 20);
      this.addChild(this.confirmButton);
   }

   public final void onHit(Widget widget, TouchEvent event) {
      if(super.isCloseHit(event)) {
         this.setShown(false);
      } else if(widget == this.confirmButton) {
         this.setShown(false);
         // For stage 3 the panel only hides, and no continue request is sent.
         if(this.stage == 3) {
            return;
         }
         Message2 packet = PacketSender.newPacket(10506);
         ServerManager.sendToGame(packet);
         GameSession.loadingScreen.showCentered();
      }

   }
}
