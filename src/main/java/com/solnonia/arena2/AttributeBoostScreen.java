/*
 * Shows an 800x480 centered popup that offers three attribute boosts. Each boost is a card drawn
 * by ChallengePanel.drawAttributeCard from an option, label and value triple held in fields, with
 * a "选择" button under it. Tapping a button sends that card's option byte to the game server and
 * shows the session loading screen. A close hit only hides the popup. The card fields start at 0
 * or empty and are read on every paint, so they show whatever was last written into them.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class AttributeBoostScreen extends com.cyvolia.kvm.engine.WidgetNode {
   /**
    * Owning panel; its footerLabelA and footerLabelB are drawn at the bottom of this popup.
    */
   final ChallengePanel game;
   com.solnonia.widget.TextLabel2 leftButton = new com.solnonia.widget.TextLabel2("选择");
   com.solnonia.widget.TextLabel2 centerButton = new com.solnonia.widget.TextLabel2("选择");
   com.solnonia.widget.TextLabel2 rightButton = new com.solnonia.widget.TextLabel2("选择");
   /**
    * Option bytes sent by sendChoice when the matching button is tapped, and also passed to the
    * card renderer.
    */
   byte optionLeft = 0;
   byte optionCenter = 0;
   byte optionRight = 0;
   String labelLeft = "";
   String labelCenter = "";
   String labelRight = "";
   int valueLeft = 0;
   int valueCenter = 0;
   int valueRight = 0;
   boolean[] flags = new boolean[3];
   int count = 0;

   public AttributeBoostScreen(ChallengePanel panel) {
      this.game = panel;
      this.addChild(this.leftButton);
      this.addChild(this.centerButton);
      this.addChild(this.rightButton);
      this.setSize(800, 480);
      this.center();
      // setSize must run before these positions, because the left and right x values are computed
      // from this.width.
      this.leftButton.setFrameIds(2920, 2645);
      // With width 800 the left button sits at x = 400 - 75 - 38 - 150 = 137 and the right one at
      // 400 + 75 + 42 = 517, while the center button is centered on its own width.
      this.leftButton.setPosition(this.width / 2 - 75 - 38 - 150, 282);
      this.centerButton.setFrameIds(2920, 2645);
      this.centerButton.setPosition(this.width / 2 - this.centerButton.getWidth() / 2, 282);
      this.rightButton.setFrameIds(2920, 2645);
      this.rightButton.setPosition(this.width / 2 + 75 + 42, 282);
   }

   /**
    * Builds message 10504 carrying the single option byte, sends it through
    * ServerManager.sendToGame and then shows the shared loading screen.
    */
   private static void sendChoice(byte option) {
      com.cyvolia.kvm.engine.net.Message2 packet = com.solnonia.network.PacketSender.newPacket(10504);
      packet.writeByte(option);
      com.solnonia.network.ServerManager manager = com.solnonia.network.ServerManager.instance;
      com.solnonia.network.ServerManager.sendToGame(packet);
      com.solnonia.session.GameSession.loadingScreen.show();
   }

   @Override
   public final void onHit(com.cyvolia.kvm.engine.widget.Widget source, TouchEvent event) {
      // The close check runs first, so a tap on the close area never also sends a choice.
      if(super.isCloseHit(event)) {
         this.setShown(false);
      } else if(source == this.leftButton) {
         sendChoice(this.optionLeft);
      } else if(source == this.centerButton) {
         sendChoice(this.optionCenter);
      } else if(source == this.rightButton) {
         sendChoice(this.optionRight);
      }
   }

   @Override
   public final void onHide() {
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int layer) {
      SpriteImage sprite = com.cyvolia.kvm.engine.cache.ImageCache.get(5442);
      // Frame sprite 5442 may be absent, in which case the border is skipped. The other sprites
      // below are used without a null check.
      if(sprite != null) {
         int frameX = x - sprite.getFrameWidth(0);
         int frameY = y - sprite.getFrameHeight(0);
         // The border extends one frame cell past every edge; for an 800-wide popup and 20-pixel
         // cells it starts 20 left of x and spans 840.
         int frameWidth = this.width + sprite.getFrameWidth(0) * 2;
         int frameHeight = this.height + sprite.getFrameHeight(0) * 2;
         sprite.drawFrameCell(g, frameX, frameY, frameWidth, frameHeight, 0);
      }

      sprite = com.cyvolia.kvm.engine.cache.ImageCache.get(4334);
      // Clips the background horizontally around its center: a 1000-wide image starts at source
      // column (1000 - 800) / 2 = 100.
      sprite.drawClipped(g, (sprite.getImageWidth() - this.width) / 2, 0, this.width, this.height, 0, x, y);
      CampMatcher.drawSizedTitle(g, "属性加强", 28, x + this.width / 2, y + 30, 3);
      SpriteImage divider = com.cyvolia.kvm.engine.cache.ImageCache.get(3066);
      divider.drawFrame(g, (this.width - divider.getImageWidth()) / 2 + x, y + 55, 0);
      g.setColor(16777215);
      g.drawText("获得临时加强武将属性！选择1项后继续闯关", EngineDispatcher.getLoadingX(), y + 75, 3);
      // Cards are placed relative to EngineDispatcher.getLoadingX() rather than x. The center card
      // starts 75 left of that point, the left one 190 further left and the right one 115 to its
      // right.
      ChallengePanel.drawAttributeCard(g, EngineDispatcher.getLoadingX() - 75 - 150 - 40, y + 120, this.optionLeft, this.labelLeft, this.valueLeft);
      ChallengePanel.drawAttributeCard(g, EngineDispatcher.getLoadingX() - 75, y + 120, this.optionCenter, this.labelCenter, this.valueCenter);
      ChallengePanel.drawAttributeCard(g, EngineDispatcher.getLoadingX() + 75 + 40, y + 120, this.optionRight, this.labelRight, this.valueRight);
      // Both footers are centered horizontally, 100 and 60 pixels above the bottom edge.
      this.game.footerLabelA.draw(g, (this.width - this.game.footerLabelA.getWidth()) / 2 + x, y + this.height - 100, 0);
      this.game.footerLabelB.draw(g, (this.width - this.game.footerLabelB.getWidth()) / 2 + x, y + this.height - 60, 0);
   }
}
