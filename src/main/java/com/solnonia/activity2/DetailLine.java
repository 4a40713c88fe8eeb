/*
 * One wrapped line of an entry's description, placed in the detail scroll area and tied to its
 * ActivityDetail.
 */
package com.solnonia.activity2;

import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.platform.Renderer;

final class DetailLine extends EntryListBase {

   final ActivityDetail owner;


   DetailLine(ActivityDetail detail) {
      this.owner = detail;
   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
      this.getParent();
   }
}
