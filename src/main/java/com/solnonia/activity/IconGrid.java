package com.solnonia.activity;

import com.solnonia.widget.icon.IconWidget;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.resource.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class IconGrid extends IconWidget {
   public final ArrayList items = new ArrayList(20);
   private final HashMap itemsById = new HashMap(20);

   public final IconWidget removeById(short id) {
      IconWidget item = null;
      if(this.itemsById.containsKey(new Short(id))) {
         item = (IconWidget)this.itemsById.remove(new Short(id));
         this.items.remove(item);
      }

      return item;
   }

   public final void clear() {
      this.items.clear();
      this.itemsById.clear();
   }

   public final void add(IconWidget item) {
      if(!this.itemsById.containsKey(new Short(item.getId()))) {
         this.itemsById.put(new Short(item.getId()), item);
         this.items.add(item);
         Collections.sort(this.items);
         this.setSize(this.items.size() * 75, 75);
      }

   }

   @Override
   public final void drawItems(Renderer renderer, int nGameTick) {
      if(!this.items.isEmpty()) {
         char startY = '\u0000';
         int availableWidth = EngineDispatcher.getScreenWidth() - ImageCache.getImage(5301).getWidth() - ImageCache.getImage(3865).getWidth() - 200;
         int startX = EngineDispatcher.getScreenWidth() - ImageCache.getImage(5301).getWidth() - ImageCache.getImage(3865).getWidth() - 75;
         int pageX = availableWidth / ((IconWidget)this.items.get(0)).getIconWidth();

         // icons run from right to left and wrap into rows of pageX
         for(int i = 0; i < this.items.size(); ++i) {
            IconWidget item = (IconWidget)this.items.get(i);
            if(item.isPressed()) {
               item.setPosition(startX - i % pageX * item.getIconWidth(), startY + i / pageX * item.getIconHeight() - 5);
            } else {
               item.setPosition(startX - i % pageX * item.getIconWidth(), startY + i / pageX * item.getIconHeight());
            }

            item.paint(renderer, nGameTick);
         }
      }

   }

   @Override
   public final void paintOverlay(Renderer renderer, int nGameTick) {
      for(int i = 0; i < this.items.size(); ++i) {
         IconWidget item = (IconWidget)this.items.get(i);
         if(item.isHintEnabled() && item.hasTip()) {
            item.paintOverlay(renderer, nGameTick);
         }
      }

   }

   @Override
   public final void setActive(boolean b) {
      for(int i = 0; i < this.items.size(); ++i) {
         ((IconWidget)this.items.get(i)).setActive(b);
      }

      super.setActive(b);
   }

   @Override
   public final boolean dispatchEvent(TouchEvent touchEvent) {
      if(this.visible) {
         Iterator iterator = this.items.iterator();

         IconWidget item;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            item = (IconWidget)iterator.next();
         } while(!item.dispatchEvent(touchEvent));

         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void layout() {
   }
}
