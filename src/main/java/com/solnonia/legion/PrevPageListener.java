/*
 * On tap, clears the previous button's selected state. Only when the list could step back from a
 * page above 1 does it load the newly current page.
 */
package com.solnonia.legion;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class PrevPageListener extends EmptyEventListener {
   final LegionScreen screen;

   PrevPageListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      this.screen.prevButton.setSelected(false);
      if(this.screen.legionList.prevPage()) {
         this.screen.legionList.getPage(this.screen.legionList.currentPage).load();
      }
   }
}
