/*
 * Routes taps on the four tabs. While loadingFinished is false it keeps the first tab selected and
 * shows a message instead of switching. Otherwise it ignores a tap on the tab already selected and
 * opens the panel for ids 100 to 103, which LegionScreen.onShow assigns.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.TouchEvent;

final class TabSelectListener extends EmptyEventListener {
   final LegionScreen screen;

   TabSelectListener(LegionScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void onHit(Widget component, TouchEvent event) {
      if(!GameScreen.loadingFinished) {
         this.screen.selectedTab = this.screen.tabGroup.get(0);
         this.screen.selectedTab.setSelected(true);
         MessageOverlay.show("你还没有军团");
      }
      else if(this.screen.selectedTab == null || this.screen.selectedTab != component) {
         this.screen.selectedTab = (PartButton)component;
         // Any other id still becomes selectedTab but leaves the current panel unchanged.
         switch(this.screen.selectedTab.getId()) {
            case 100:
               this.screen.setCurrentScreen(this.screen.legionList);
               break;
            case 101:
               this.screen.setCurrentScreen(this.screen.buildPanel);
               break;
            case 102:
               this.screen.setCurrentScreen(this.screen.memberPanel);
               break;
            case 103:
               this.screen.setCurrentScreen(this.screen.worshipScreen);
         }
      }

   }
}
