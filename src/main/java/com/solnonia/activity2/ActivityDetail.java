/*
 * Two-part panel for server-fed activities: a narrow list of entries on the left and, on the
 * right, an info panel with the selected entry's description lines and optional image.
 * ActivityScreen fills the list and sizes the parts, then calls showInfo for the chosen entry.
 */
package com.solnonia.activity2;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class ActivityDetail extends SimpleWidget {

   GridListView itemList = new GridListView();
   PartButtonGroup tabBar = new PartButtonGroup();
   SimpleWidget infoPanel = new SimpleWidget();
   DetailListView scrollArea = new DetailListView(this);
   ActivityInfo2 selectedInfo;
   /**
    * Set once the entries have been received, and cleared when the screen hides so they are
    * requested again.
    */
   boolean loaded;


   public ActivityDetail() {
      this.addChild(this.itemList);
      this.addChild(this.infoPanel);
   }

   final void showInfo(ActivityInfo2 info) {
      if(info != null) {
         // Clearing infoPanel also detaches scrollArea, which is why it is added back after the
         // image.
         this.infoPanel.removeAllChildren();
         this.scrollArea.removeAllChildren();

         for(int p = 0; p < info.lines.length; ++p) {
            String line = info.lines[p];
            DetailLine label = new DetailLine(this);
            label.setTextWithFont(line, this.scrollArea.getWidth() - 5);
            this.scrollArea.addChild(label);
         }

         if(info.image != null) {
            this.infoPanel.addChild(info.image);
            // The image is centred horizontally and rests on the info panel's bottom edge.
            info.image.setPosition((this.infoPanel.getWidth() - info.image.getWidth()) / 2, this.infoPanel.getHeight() - info.image.getHeight());
         }

         this.infoPanel.addChild(this.scrollArea);
         this.scrollArea.setOrientation(1);
         this.scrollArea.layoutGrid(2147483647, 1, 0, 5);
         int index = this.itemList.indexOfChild(info);
         if(index != -1) {
            this.tabBar.getButton(index).setSelected(true);
         }
      }

   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
      byte x2 = 100;
      byte y2 = 58;
      SpriteImage sprite = ImageCache.getSprite(2443);
      sprite.drawFrame(renderer, x + (this.width - sprite.getImageWidth()) / 2 + x2, y + this.height - y2, 0);
      // Until entries arrive, the empty-data text is drawn over the centre.
      if(this.itemList.getChildCount() <= 0) {
         KnightGameLogic.drawTextOutline(renderer, "暂无数据", x + this.width / 2, y + this.height / 2, 3, 0, -1);
      }

   }
}
