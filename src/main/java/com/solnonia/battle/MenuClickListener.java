/*
 * Sends BossBattle's buff requests: the two boss buttons call sendBuyBuffDisplay with 0 and 1, and
 * the clear-cooldown button calls it with 2.
 */
package com.solnonia.battle;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class MenuClickListener extends EmptyEventListener {
   private MenuClickListener(BossBattle menu) {
      this.menu = menu;
   }

   /**
    * The byte argument is ignored; this only passes the menu on.
    */
   MenuClickListener(BossBattle menu, byte unused) {
      this(menu);
   }

   @Override
   public final void onHit(Widget source, TouchEvent event) {
      super.onHit(source, event);
      if(this.menu.bossButton0 == source) {
         BossBattle.sendBuyBuffDisplay(Byte.valueOf((byte)0));
      } else if(this.menu.bossButton1 == source) {
         BossBattle.sendBuyBuffDisplay(Byte.valueOf((byte)1));
      } else if(this.menu.clearCooldownButton == source) {
         // The challenge state is reset before request 2 is sent.
         this.menu.resetChallengeState();
         BossBattle.sendBuyBuffDisplay(Byte.valueOf((byte)2));
      }
   }

   final BossBattle menu;
}
