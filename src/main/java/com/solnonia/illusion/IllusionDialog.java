/*
 * Shows a fixed-size panel with a title, a scrollable description and two buttons, and rebuilds
 * its children on every onShow. setDescription writes the text into the shared static field that
 * onShow reads, so the text must be set before the panel is shown for it to appear. Tapping enter
 * asks PacketHandlerK for the current sub-stage. When one is set, it hides the panel, starts the
 * loading overlay, switches the idle dungeon screen and sends the level selection; back only hides
 * the panel.
 */
package com.solnonia.illusion;

import com.solnonia.dispatch.handlers.PacketHandlerK;
import com.solnonia.widget.TextLabel2;
import com.solnonia.session.Dialog;
import com.solnonia.LoadingTransition;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

public final class IllusionDialog extends WidgetNode {
   Dialog dialog = new Dialog();
   /**
    * Static, so every instance shares one text; onShow copies it into the text view, so a later
    * change shows only after the next onShow.
    */
   public static String description = "";
   private String title = "永恒幻境";
   TextLabel2 backButton = new TextLabel2("返回");
   TextLabel2 enterButton = new TextLabel2("进入幻境");

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      if(source == this.enterButton) {
         int level;
         // A sub-stage of zero or below makes the tap do nothing and leaves the panel open.
         if((level = PacketHandlerK.instance.getSubStage()) > 0) {
            this.setShown(false);
            LoadingTransition.INSTANCE.show("正在进入...");
            GameScreen.idleDungeonScreen.dispatch((byte)1, level);
            this.dialog.setShown(false);
            // The request goes out only after both dialogs are hidden and the loading overlay is
            // up.
            PacketSender.sendSelectLevel(level);
         }
      } else if(source == this.backButton) {
         this.setShown(false);
      }

   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int flags) {
      ImageCache.prepare();
      SpriteImage background;
      // If the background image is not in the cache yet, nothing is drawn for this frame.
      if((background = ImageCache.get(2888)) != null) {
         background.drawFrameBasic(renderer, x, y, this.getWidth(), this.getHeight());
      }

   }

   public final void setDescription(String text, boolean show) {
      description = text;
      // With show false the text is only stored, to be used on the next onShow.
      if(show) {
         this.showCentered();
      }

   }

   @Override
   public final void onShow() {
      this.setSize(600, 430);
      this.setPosition(EngineDispatcher.getLoadingX() - this.getWidth() / 2, EngineDispatcher.getLoadingY() - this.getHeight() / 2);
      // Clearing first keeps repeated showings from stacking labels; the two buttons are fields
      // and are added again each time.
      this.removeAllChildren();
      TextLabel titleLabel;
      (titleLabel = new TextLabel()).setText(this.title);
      int titleWidth = titleLabel.getWidth();
      titleLabel.setPosition((this.width - titleWidth) / 2, 10);
      this.addChild(titleLabel);
      ImageView divider;
      (divider = new ImageView()).setImageId(2443);
      divider.setPosition(this.getWidth() / 2 - divider.getWidth() / 2, titleLabel.getHeight() + 20);
      this.addChild(divider);
      GridListView scrollPanel;
      (scrollPanel = new GridListView()).setSize(this.width - 150, 290);
      RichTextView textArea;
      (textArea = new RichTextView()).setText(description, scrollPanel.getWidth() - 10);
      scrollPanel.addChild(textArea);
      scrollPanel.setScrollDirection(1);
      scrollPanel.setPadding(1, 1, 1, 10);
      scrollPanel.setPosition(this.getWidth() / 2 - scrollPanel.getWidth() / 2, titleLabel.getHeight() + 30);
      this.addChild(scrollPanel);
      divider = new ImageView();
      divider.setImageId(2443);
      // The second divider sits at the scroll area's bottom edge: title height plus 30 plus 290.
      divider.setPosition(this.getWidth() / 2 - divider.getWidth() / 2, titleLabel.getHeight() + 30 + scrollPanel.getHeight());
      this.addChild(divider);
      this.enterButton.setFrameIds(2593, 3268);
      this.enterButton.setSize(this.enterButton.getWidth() + 20, this.enterButton.getHeight());
      this.enterButton.setPosition(80, this.getHeight() - this.enterButton.getHeight() - 20);
      this.addChild(this.enterButton);
      this.backButton.setFrameIds(2593, 3268);
      this.backButton.setSize(this.enterButton.getWidth(), this.backButton.getHeight());
      this.backButton.setPosition(this.getWidth() - 80 - this.backButton.getWidth(), this.getHeight() - this.backButton.getHeight() - 20);
      this.addChild(this.backButton);
   }

   public final void apply(String text, boolean show) {
      this.setDescription(text, show);
   }

   public final void onBack() {
      this.showCentered();
   }
}
