/*
 * On tap, stores the quit label on the screen, clears its selected state and opens a centered
 * confirm/cancel dialog. The quit request itself is left to QuitConfirmListener.
 */
package com.solnonia.legion;

import com.solnonia.session.Dialog;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class QuitLegionListener extends EmptyEventListener {
   final LegionScreen screen;

   QuitLegionListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      // Stores the clicked component, so it must be a TextLabel2.
      this.screen.quitButton = (TextLabel2)component;
      this.screen.quitButton.setSelected(false);
      // A new dialog is built for every tap.
      Dialog dialog = new Dialog();
      dialog.showConfirmCancel("确定要退出军团吗?", new QuitConfirmListener(this));
      dialog.showCentered();
   }
}
