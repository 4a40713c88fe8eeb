/*
 * Vertical list for an entry's description lines; it paints nothing of its own behind them.
 */
package com.solnonia.activity2;

import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;

final class DetailListView extends GridListView {

   final ActivityDetail owner;


   DetailListView(ActivityDetail detail) {
      this.owner = detail;
   }

   @Override
   protected final void paintSelf(Renderer renderer, int x, int y, int w) {
   }
}
