package com.solnonia.activity;

import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class IconGrid extends FeatureButton {
   public final ArrayList items = new ArrayList(20);
   private final HashMap itemsById = new HashMap(20);

   public final FeatureButton removeById(short id) {
      FeatureButton item = null;
      if(this.itemsById.containsKey(new Short(id))) {
         item = (FeatureButton)this.itemsById.remove(new Short(id));
         this.items.remove(item);
      }

      return item;
   }

   public final void clear() {
      this.items.clear();
      this.itemsById.clear();
   }

   public final void add(FeatureButton item) {
      if(!this.itemsById.containsKey(new Short(item.getTypeId()))) {
         this.itemsById.put(new Short(item.getTypeId()), item);
         this.items.add(item);
         Collections.sort(this.items);
         this.setSize(this.items.size() * 75, 75);
      }

   }

   @Override
   public final void paint(Renderer renderer, int nGameTick) {
      if(!this.items.isEmpty()) {
         char startY = '\u0000';
         SpriteImage leftImage = ImageCache.getImage(5301);
         SpriteImage rightImage = ImageCache.getImage(3865);
         int reservedWidth = (leftImage != null?leftImage.getWidth():0) + (rightImage != null?rightImage.getWidth():0);
         int availableWidth = EngineDispatcher.getScreenWidth() - reservedWidth - 200;
         int startX = EngineDispatcher.getScreenWidth() - reservedWidth - 75;
         int pageX = availableWidth / ((FeatureButton)this.items.get(0)).getWidth();

         // icons run from right to left and wrap into rows of pageX
         for(int i = 0; i < this.items.size(); ++i) {
            FeatureButton item = (FeatureButton)this.items.get(i);
            if(item.isPressed()) {
               item.setPosition(startX - i % pageX * item.getWidth(), startY + i / pageX * item.getHeight() - 5);
            } else {
               item.setPosition(startX - i % pageX * item.getWidth(), startY + i / pageX * item.getHeight());
            }

            item.paint(renderer, nGameTick);
         }
      }

   }

   @Override
   public final void drawLabel(Renderer renderer, int nGameTick) {
      for(int i = 0; i < this.items.size(); ++i) {
         FeatureButton item = (FeatureButton)this.items.get(i);
         if(item.isVisible() && item.hasText()) {
            item.drawLabel(renderer, nGameTick);
         }
      }

   }

   @Override
   public final void setActive(boolean b) {
      for(int i = 0; i < this.items.size(); ++i) {
         ((FeatureButton)this.items.get(i)).setActive(b);
      }

      super.setActive(b);
   }

   @Override
   public final boolean handleTouch(TouchEvent touchEvent) {
      if(this.visible) {
         Iterator iterator = this.items.iterator();

         FeatureButton item;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            item = (FeatureButton)iterator.next();
         } while(!item.handleTouch(touchEvent));

         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void layout() {
   }

   /*
    * The task registry places and removes the icons of area 1 (top row) through these.
    */

   public final void addIcon(FeatureButton item) {
      this.add(item);
   }

   public final FeatureButton removeIcon(short id) {
      return this.removeById(id);
   }

   public final void updateLayout() {
      Collections.sort(this.items);
      this.setSize(this.items.size() * 75, 75);
   }
}
