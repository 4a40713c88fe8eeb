/*
 * Acts on taps on the VIP reward panel's button according to the panel's state. State 1 shows an
 * already-claimed message, 2 sends selection 0, and 3 deactivates the sign-in screen and triggers
 * function 178. In every case, including state 0, the tapped button's frame is then switched off.
 */
package com.solnonia.signin;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.SignInPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class VipRewardListener extends EmptyEventListener {

   final VipRewardPanel panel;

   VipRewardListener(final VipRewardPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      switch(this.panel.state) {
      case 1:
         MessageOverlay.show("您已经领取过了今日的VIP奖励");
         break;
      case 2:
         SignInPacketHandler.sendSelection((byte)0);
         break;
      case 3:
         GameScreen.signInScreen.setActive(false);
         ActionDispatcher.triggerFunction((short)178);
      }

      ((TipLabel)component).setShowFrame(false);
   }
}
