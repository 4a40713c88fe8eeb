package com.solnonia.legion;

import com.solnonia.widget.LabelButton;
import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Opens the create-legion dialog.
 */
final class CreateLegionListener extends ClickListener {
   final LegionScreen screen;

   CreateLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(Component component, TouchEvent event) {
      // Stores the clicked component, so it must be a LabelButton.
      this.screen.createButton = (LabelButton)component;
      this.screen.createButton.setSelected(false);
      this.screen.createDialog.show();
   }
}
