package com.solnonia.legion;

import com.solnonia.session.Dialog;
import com.solnonia.widget.LabelButton;
import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.engine.ui.Component;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Asks for confirmation before leaving the legion.
 */
final class QuitLegionListener extends ClickListener {
   final LegionScreen screen;

   QuitLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onClick(Component component, TouchEvent event) {
      // Stores the clicked component, so it must be a LabelButton.
      this.screen.quitButton = (LabelButton)component;
      this.screen.quitButton.setSelected(false);
      Dialog dialog = new Dialog();
      // The request is sent only from QuitConfirmListener on confirmation.
      dialog.showConfirmCancel("确定要退出军团吗?", new QuitConfirmListener(this));
      dialog.showCentered();
   }
}
