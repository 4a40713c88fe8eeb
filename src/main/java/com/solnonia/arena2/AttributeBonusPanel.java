/*
 * Presents a list of attribute-bonus options supplied by the server and sends the player's choice
 * back. ChallengePanel fills the option list and calls showCentered, and this panel only reacts to
 * taps. The confirm button sends the index of the first selected option as packet 10501 and shows
 * the loading screen. A close hit just hides the panel. The background, titles and banner are
 * painted directly, and the message label is placed through showMessage.
 */
package com.solnonia.arena2;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.MessageOverlay;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

final class AttributeBonusPanel extends WidgetNode {
   /**
    * ChallengePanel passes itself as both owner and returnScreen, and owner is handed to each
    * ToggleItem created for the option list.
    */
   final ChallengePanel owner;
   /**
    * Option widgets are kept across refreshes. ChallengePanel reuses entries by position and
    * appends only when more options arrive, so this list can be longer than the options currently
    * displayed.
    */
   List items = new ArrayList();
   PartButtonGroup itemList = new PartButtonGroup();
   GridListView scrollView = new GridListView();
   TextLabel2 confirmButton = new TextLabel2("选择");
   ChallengePanel returnScreen = null;
   RichTextView messageLabel = new RichTextView();


   @Override
   public final void onHide() {
   }

   public final void onHit(Widget widget, TouchEvent event) {
      if(widget == this.confirmButton) {
         // Stays -1 when nothing is selected. The scan stops at the first selected item, so with
         // several selected the lowest index wins.
         byte index = -1;
         for(int i = 0; i < this.items.size(); ++i) {
            ToggleItem item = (ToggleItem)this.items.get(i);
            if(item.isSelected()) {
               index = (byte)i;
               break;
            }
         }
         if(index == -1) {
            MessageOverlay.show("请选择一项属性加成!");
         } else {
            Message2 packet = PacketSender.newPacket(10501);
            packet.write(index);
            ServerManager.sendToGame(packet);
            GameSession.loadingScreen.showCentered();
         }
      } else if(super.isCloseHit(event)) {
         this.setShown(false);
      }

   }

   protected final void paintSelf(Renderer g, int x, int y, int alpha) {
      SpriteImage background = ImageCache.get(4334);
      if(background != null) {
         background.drawFrame(g, x, y, 0);
      }
      CampMatcher.drawCentered(g, "诸神之战", EngineDispatcher.getScreenWidth() / 2, y + 50, 3);
      SpriteImage banner = ImageCache.get(3066);
      if(banner != null) {
         banner.drawFrame(g, EngineDispatcher.getScreenWidth() / 2 - banner.getImageWidth() / 2, y + 80, 0);
      }
      g.setColor(16777215);
      g.drawText("战前属性加成", EngineDispatcher.getScreenWidth() / 2, y + 100, 3);
   }

   final void showMessage(String message) {
      this.messageLabel.setText(message);
      // Centres the label horizontally using its width after the new text is set, and places it
      // 100 pixels above the bottom edge.
      this.messageLabel.setPosition((this.width - this.messageLabel.getWidth()) / 2, this.height - 100);
   }

   public AttributeBonusPanel(ChallengePanel owner, ChallengePanel returnScreen) {
      this.owner = owner;
      this.returnScreen = returnScreen;
      // Size is set first because the confirm button's position below is derived from width and
      // height: it is centred at (800 - w) / 2 and sits 15 pixels above the bottom.
      this.setSize(800, 480);
      this.addChild(this.messageLabel);
      this.addChild(this.scrollView);
      this.confirmButton.setFrameIds(2920, 2645);
      this.confirmButton.setPosition((this.width - this.confirmButton.getWidth()) / 2, this.height - this.confirmButton.getHeight() - 15);
      this.addChild(this.confirmButton);
   }
}
