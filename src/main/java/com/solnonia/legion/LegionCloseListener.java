/*
 * Hides the legion screen and resets it when the close button is tapped. The tapped widget's
 * parent is cast to LegionScreen, so this listener only works on a direct child of that screen,
 * such as the close button added in onShow.
 */
package com.solnonia.legion;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class LegionCloseListener extends EmptyEventListener {
   final LegionScreen screen;

   LegionCloseListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      LegionScreen parent = (LegionScreen)component.getParent();
      parent.setShown(false);
      parent.reset();
   }
}
