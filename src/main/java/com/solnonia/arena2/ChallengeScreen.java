/*
 * Shows an 800x480 challenge lobby with a start button and a list of twelve SlotItem cells laid
 * out by a GridListView. The start button sends an empty message 10506 to the game server. Tapping
 * a slot that has an icon either opens the session dialog with the slot's caption and subject,
 * when its targetId is -1, or opens the item view for that targetId for the current entity. The
 * title field is drawn under the heading text.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.cache.ImageCache;

import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class ChallengeScreen extends com.cyvolia.kvm.engine.WidgetNode {
   final ChallengePanel game;
   com.solnonia.widget.TextLabel2 startButton = new com.solnonia.widget.TextLabel2();
   com.cyvolia.kvm.engine.widget.GridListView slots = new com.cyvolia.kvm.engine.widget.GridListView();
   String title;

   public ChallengeScreen(ChallengePanel panel) {
      this.game = panel;
      this.setSize(800, 480);
      this.startButton.setText("开始挑战");
      this.startButton.setFrameIds(2920, 2645);
      // Centered with the fixed 800x480 size and placed 30 pixels above the bottom edge.
      this.startButton.setPosition((800 - this.startButton.getWidth()) / 2, 480 - this.startButton.getHeight() - 30);
      this.addChild(this.startButton);

      // Six rows of two slots, twelve cells in all, created before the grid layout is configured
      // below.
      for(int row = 0; row < 6; ++row) {
         for(int column = 0; column < 2; ++column) {
            SlotItem slot = new SlotItem(panel);
            this.slots.addChild(slot);
         }
      }

      this.slots.setGrid(2, 6, 25, 25);
      this.slots.setSize(600, 200);
      this.slots.setPosition(113, 150);
      this.addChild(this.slots);
   }

   @Override
   public final void onHit(com.cyvolia.kvm.engine.widget.Widget source, TouchEvent event) {
      if(super.isCloseHit(event)) {
         this.setShown(false);
      } else if(source == this.startButton) {
         com.cyvolia.kvm.engine.net.Message2 packet = com.solnonia.network.PacketSender.newPacket(10506);
         com.solnonia.network.ServerManager manager = com.solnonia.network.ServerManager.instance;
         com.solnonia.network.ServerManager.sendToGame(packet);
      } else if(source instanceof SlotItem) {
         SlotItem slot = (SlotItem)source;
         // An iconId of -1 marks an empty slot, and taps on it do nothing.
         if(slot.iconId != -1) {
            // A targetId of -1 marks a text-only slot whose caption becomes the dialog title and
            // whose subject becomes its content.
            if(slot.targetId == -1) {
               com.solnonia.session.GameSession.dialog.setContent(slot.subject);
               com.solnonia.session.GameSession.dialog.show();
               com.solnonia.session.GameSession.dialog.setTitle(slot.caption);
            } else {
               // Passes the slot's targetId in both id positions, for the current entity.
               com.solnonia.inventory.ItemGridPanel.cellTemplate.openItem(com.solnonia.config.Entity.current().id, false, slot.targetId, slot.targetId);
            }
         }
      }
   }

   @Override
   protected final void paintSelf(Renderer g, int x, int y, int layer) {
      super.paintSelf(g, x, y, layer);
      SpriteImage background = com.cyvolia.kvm.engine.cache.ImageCache.get(4334);
      background.drawFrame(g, x, y, 0);
      // The heading and title are centered on the screen width, not on this node's x.
      CampMatcher.drawTitle(g, "诸神之战", EngineDispatcher.getScreenWidth() / 2, y + 50, 3);
      SpriteImage divider = com.cyvolia.kvm.engine.cache.ImageCache.get(3066);
      divider.drawFrame(g, EngineDispatcher.getScreenWidth() / 2 - divider.getImageWidth() / 2, y + 80, 0);
      g.setColor(16777215);
      g.drawText(this.title, EngineDispatcher.getScreenWidth() / 2, y + 100, 3);
   }

   @Override
   public final void onHide() {
   }
}
