/*
 * Builds the scrolling list of activity rows. The static addChildListener parses a packet into a
 * shared entry cache, and allocateId, called when its tab opens, turns the cached entries into
 * laid-out rows stacked 15 pixels apart.
 */
package com.solnonia.activity2;

import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.ArrayList;

public final class ActivityList extends GridListView {

   /**
    * Shared by every list instance and kept until the next packet with a positive count replaces
    * it.
    */
   private static ArrayList entries = new ArrayList<>();


   public static void addChildListener(Packet packet) {
      int count = packet.readInt();
      // A count of zero or below leaves the earlier entries in place.
      if(count > 0) {
         entries.clear();
         for(int i = 0; i < count; ++i) {
            String title = packet.readString();
            int id = packet.readInt();
            String name = packet.readString();
            String subtitle = packet.readString();
            String statusText = packet.readString();
            entries.add(new ActivityEntry(title, id, name, subtitle, statusText));
         }
      }

   }

   final void allocateId() {
      // With no cached entries the existing rows stay as they are.
      if(!TextUtil.isEmpty(entries)) {
         this.removeAllChildren();

         for(ActivityEntry p : (ArrayList<ActivityEntry>)entries) {
            ActivityRow slot = new ActivityRow(this);
            slot.header.setTextWithFont(p.title, 620);
            ActivityIcon icon = slot.icon;
            int iconId = p.id;
            // A new icon starts at id 0, so an entry id of 0 leaves it unsized. A negative id
            // gives a 75 by 75 box, and a positive one takes the sprite's size.
            if(icon.iconId != iconId) {
               icon.iconId = iconId;
               if(icon.iconId > 0) {
                  SpriteImage sprite = ImageCache.getSprite(icon.iconId);
                  icon.setSize(sprite.getImageWidth(), sprite.getImageHeight());
               } else {
                  icon.setSize(75, 75);
               }
            }

            slot.rewardLabel.setTextWithFont(p.name, 620);
            slot.valueLabel.setTextWithFont(p.subtitle, 620);
            slot.countLabel.setTextWithFont(p.status, 620);
            // Row height is the four labels' total unless the icon is taller. Labels 20 high each
            // give 80; a 90-high icon raises the height to 100 and is centred at y 5.
            int h = slot.header.getContentHeight() + slot.rewardLabel.getContentHeight() + slot.countLabel.getContentHeight() + slot.valueLabel.getContentHeight();
            if(slot.icon.getHeight() > h) {
               h = slot.icon.getHeight() + 10;
            }

            slot.setSize(this.width, h);
            slot.icon.setPosition(30, (slot.getHeight() - slot.icon.getHeight()) / 2);
            int left = slot.icon.getWidth() + 30 + 30;

            // the four labels are stacked below each other to the right of the icon
            slot.header.setPosition(left, 0);
            int top = slot.header.getContentHeight() + 0;
            slot.rewardLabel.setPosition(left, top);
            top += slot.rewardLabel.getContentHeight();
            slot.valueLabel.setPosition(left, top);
            top += slot.valueLabel.getContentHeight();
            slot.countLabel.setPosition(left, top);
            this.addChild(slot);
         }

         this.setOrientation(1);
         this.layoutGrid(Integer.MAX_VALUE, 1, 0, 15);
      }
   }
}
