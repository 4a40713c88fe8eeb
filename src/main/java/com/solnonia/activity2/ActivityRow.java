/*
 * One row of the activity list, made of a header, an icon and three text labels, all disabled,
 * that ActivityList positions.
 */
package com.solnonia.activity2;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.FadeView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class ActivityRow extends FadeView {

   /**
    * Owning list, which is also handed to the icon.
    */
   final ActivityList list;
   RichTextView header = new EntryListBase();
   ActivityIcon icon;
   RichTextView rewardLabel = new EntryListBase();
   RichTextView valueLabel = new EntryListBase();
   RichTextView countLabel = new EntryListBase();


   ActivityRow(ActivityList parentList) {
      this.list = parentList;
      this.icon = new ActivityIcon(parentList);
      this.header.setEnabled(false);
      this.icon.setEnabled(false);
      this.rewardLabel.setEnabled(false);
      this.valueLabel.setEnabled(false);
      this.countLabel.setEnabled(false);
      this.addChild(this.header);
      this.addChild(this.icon);
      this.addChild(this.rewardLabel);
      this.addChild(this.valueLabel);
      this.addChild(this.countLabel);
   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
      // The sprite is drawn only once loaded, centred across the row and 8 pixels below its bottom
      // edge; a 773-wide row with a 600-wide sprite puts it at x + 86.
      SpriteImage sprite = ImageCache.getSprite(2443);
      if(sprite != null) {
         int w2 = this.width - sprite.getImageWidth();
         byte y2 = 8;
         sprite.drawFrame(renderer, x + w2 / 2, y + this.height + y2, 0);
      }

   }
}
