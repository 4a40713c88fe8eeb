/*
 * On tap, clears the next button's selected state. Only when currentPage was below totalPages does
 * it advance and load the new page; on the last page nothing else happens.
 */
package com.solnonia.legion;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class NextPageListener extends EmptyEventListener {
   final LegionScreen screen;

   NextPageListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      this.screen.nextButton.setSelected(false);
      if(this.screen.legionList.nextPage()) {
         this.screen.legionList.getPage(this.screen.legionList.currentPage).load();
      }
   }
}
