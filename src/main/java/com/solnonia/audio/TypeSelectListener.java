package com.solnonia.audio;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.platform.InputEvent;

  final class TypeSelectListener extends ClickListener
  {
	  final SoulPanel ownerPage;

	  TypeSelectListener(SoulPanel this$0) {
	    ownerPage = this$0;
	  }
	  @Override
	  public final void onClick(com.cyvolia.kvm.engine.ui.Component component, InputEvent event) {
	    // Looks up the clicked button by its position in the sort list, then stores its kind as
	    // the shared static quality filter.
	    int Index = ownerPage.itemSortList.indexOf(component);
	    System.err.println("~~~~~~~~~~~~~~~~" + Index);
	    SoulPanel.selectedQuality = ((ItemButton)ownerPage.itemSortList.getComponent(Index)).getKind();
	    ownerPage.switchTab(SoulPanel.selectedQuality);
	  }
}
