/*
 * On tap, stores the tapped label as the screen's createButton, clears its selected state and
 * shows the legion creation dialog.
 */
package com.solnonia.legion;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class CreateLegionListener extends EmptyEventListener {
   final LegionScreen screen;

   CreateLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      // Stores the clicked component, so it must be a TextLabel2.
      this.screen.createButton = (TextLabel2)component;
      this.screen.createButton.setSelected(false);
      this.screen.createDialog.show();
   }
}
