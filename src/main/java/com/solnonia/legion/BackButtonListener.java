/*
 * Handles taps on the find label: when its text is "返回", which showSearchResult sets, the current
 * list page is shown again; otherwise the search dialog opens.
 */
package com.solnonia.legion;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class BackButtonListener extends EmptyEventListener {
   final LegionScreen screen;

   BackButtonListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      this.screen.findButton.setSelected(false);
      if(this.screen.findButton.getText().equals("返回")) {
         this.screen.legionList.showPage(this.screen.legionList.currentPage);
      }
      else {
         this.screen.searchDialog.show();
      }
   }
}
