/*
 * A top-right HUD button, feature 177, that holds one navigation target: a function id and
 * optional text. setFunction, or select, stores the target and shows the button only when showText
 * is true. navigate runs on a tap or on toggle. With text it sends a toggle packet for the
 * function; otherwise it sends packet 6004 and opens the tip dialog. In both cases it then ends
 * the guide and hides the button. reset clears the target. Each tick pins the button to the right
 * edge, and paintText draws its text in a centred box.
 */
package com.solnonia.activity;

import com.solnonia.MessageOverlay;
import com.solnonia.Painter;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

public final class NavButton extends FeatureButton {
   /**
    * Set to -1 by reset.
    */
   private int functionId;
   private String text;
   private boolean showText;
   /**
    * Filled by setFunction and cleared by reset; its measured size sets the box drawn in
    * paintText.
    */
   private RichTextView textLabel = new EntryListBase();
   int tick = 0;

   public NavButton() {
      super((short)177);
      this.imageId = 5301;
      this.cacheSize = 329;
      this.setVisible(true);
   }

   private boolean hasFunctionText() {
      return this.text != null && this.text.length() > 0;
   }

   public final int getFunctionId() {
      return this.functionId;
   }

   @Override
   public final void onTick(int nGameTick) {
      if(this.visible) {
         // Keeps the button's right edge on the screen's right edge, 5 px higher while pressed.
         int posX = EngineDispatcher.getScreenWidth() - ImageCache.loadImage(5301, true).getWidth();
         if(this.pressed) {
            this.setPosition(posX, -5);
         } else {
            this.setPosition(posX, 0);
         }
      }

   }

   public final void setFunction(int functionId, String text, boolean showText) {
      this.functionId = functionId;
      this.text = text;
      this.showText = showText;
      this.textLabel.setText(TextMetrics.getDefault(), this.text, Integer.MAX_VALUE);
      // Visibility follows showText, so a target without showText is stored but stays hidden.
      this.setVisible(this.showText);
   }

   @Override
   protected final void drawIcon(Renderer renderer) {
      // The icon animates only while the button is selected, none of the ticket, quest or loading
      // screens is visible and the scene tree is not busy. The stroke width drops to 150 for this
      // draw and returns to 255 afterwards so later drawing is unaffected.
      if(this.selected && this.icon != null && !GameScreen.ticketManager.isVisible() && !GameScreen.questPanel.isVisible() && !GameSession.loadingScreen.isVisible() && !EngineDispatcher.getSceneTree().isBusy()) {
         renderer.setStrokeWidth(150);
         ++this.tick;
         if(this.tick % 1 == 0) {
            this.icon.advanceFrame();
            this.tick = 0;
         }

         this.icon.draw(renderer, this.posX + 48, this.posY + 48);
         renderer.setStrokeWidth(255);
      }

   }

   @Override
   public final void setVisible(boolean visible) {
      // Requests to hide are ignored while the current entity's posX is below 21; requests to show
      // always pass.
      if(visible || Entity.current().posX >= 21) {
         super.setVisible(visible);
      }

   }

   @Override
   public final void layout() {
      SpriteImage spriteInfo = ImageCache.loadImage(5301, true);
      this.setSize(spriteInfo.getWidth(), spriteInfo.getHeight());
      this.setPosition(EngineDispatcher.getScreenWidth() - spriteInfo.getWidth(), 0);
   }

   @Override
   public final void drawLabel(Renderer renderer, int layerID) {
      // The guide arrow appears only while the world is guiding, the button is visible and the
      // task store names this type id as a kind-4 guide target.
      if(GameScreen.world.isGuiding() && this.visible && GameScreen.taskStateStore.isGuideTarget((byte)4, this.typeId)) {
         GameScreen.world.drawGuide(renderer, GameScreen.taskStateStore.getGuideText(), 4, this.posX + this.width - 25, this.posY + this.height - 12);
      }

   }

   public final void navigate() {
      // Nothing happens while the idle screen is pending. Auto-pathing only shows a message, and
      // mode 1 moves the hero without touching the button.
      if(!GameScreen.dungeonScreen.idleScreen.isPending()) {
         if(GameScreen.autoPathTask.isActive()) {
            MessageOverlay.show("寻路中，请不要频繁点击导航！");
         } else if(GameScreen.getMode() == 1) {
            GameScreen.hero.moveTo(GameScreen.hero.getStage() + 500, GameScreen.hero.getMaxLevel(), 0);
         } else {
            // With text, the stored function is toggled on; without it, packet 6004 is sent and
            // the tip dialog shown.
            if(this.hasFunctionText()) {
               TaskPacketHandler.sendToggle(this.functionId, true);
            } else {
               Message2 packet = PacketSender.newPacket(6004);
               ServerManager.instance.sendToGame(packet);
               TipDialog.show();
            }

            // Both server paths end the guide and hide the button, subject to the setVisible
            // condition.
            GameScreen.world.endGuide();
            this.setVisible(false);
         }
      }
   }

   public final void reset() {
      this.functionId = -1;
      this.text = null;
      this.showText = false;
      this.textLabel.clearAll();
      this.setVisible(false);
   }

   public final void paintText(Renderer renderer, int nGameTick) {
      if(this.hasFunctionText() && this.textLabel != null) {
         // Example: a screen 800 wide and text 200 wide give x = 300, with the box from 295 and
         // 210 wide.
         int x = EngineDispatcher.getScreenWidth() / 2 - this.textLabel.getTextWidth() / 2;
         int y = GameScreen.world.hudPanel.getWidth() - 30;
         Painter painter = GameScreen.painter;
         Painter.drawClippedRoundRect(renderer, 150, x - 5, y - 5, this.textLabel.getTextWidth() + 10, this.textLabel.getTextHeight() + 10);
         this.textLabel.update(nGameTick);
         this.textLabel.paint(renderer, x, y, nGameTick);
      }

   }

   /**
    * Feature 177: the same action as tapping the button.
    */
   public final void toggle() {
      // Runs the full navigate logic, including its early returns.
      this.navigate();
   }

   /*
    * The selected task entry as the task replies (TaskPacketHandler) see it: the button's function.
    */

   public final void select(int functionId, String text, boolean showText) {
      // Delegates to setFunction.
      this.setFunction(functionId, text, showText);
   }

   public final int getId() {
      return this.functionId;
   }
}
