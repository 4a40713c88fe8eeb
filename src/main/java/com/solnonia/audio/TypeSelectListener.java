/*
 * Looks up the tapped component's index in the owner's itemSortList and reads that button's kind.
 * The kind is stored in the static SoulPanel.selectedQuality, and the owner's tab is switched to
 * it.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.Widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

  final class TypeSelectListener extends EmptyEventListener
  {
	  final SoulPanel ownerPage;

	  TypeSelectListener(SoulPanel this$0) {
	    ownerPage = this$0;
	  }
	  @Override
	  public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event) {
	    int Index = ownerPage.itemSortList.indexOf(component);
	    System.err.println("~~~~~~~~~~~~~~~~" + Index);
	    // The component at the found index is cast to ItemButton, so itemSortList must hold only
	    // ItemButtons.
	    SoulPanel.selectedQuality = ((ItemButton)ownerPage.itemSortList.getComponent(Index)).getKind();
	    ownerPage.switchTab(SoulPanel.selectedQuality);
	  }
}
