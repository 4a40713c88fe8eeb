package com.solnonia.legion;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Close button handler. It acts on the button's parent, which must be the LegionScreen.
 */
final class LegionCloseListener extends ClickListener {
   final LegionScreen screen;

   LegionCloseListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(Component component, TouchEvent event) {
      LegionScreen parent = (LegionScreen)component.getParent();
      parent.setShown(false);
      // reset also runs through setShown(false); calling it again here is harmless.
      parent.reset();
   }
}
