/*
 * Click handler that puts the shared SoulPanel.soulItem into a new one-element list and sends it
 * through SoulPanel.sendCultivate, using the capture panel's selectedId and the false flag. The
 * list is cleared after the call returns.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.Widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

final class AbsorbAllListener extends EmptyEventListener
{
	final SoulPanel ownerPage;

	AbsorbAllListener(SoulPanel this$0)
	  {
	    ownerPage = this$0;
	  }
	@Override
	public final void onHit(com.cyvolia.kvm.engine.widget.Widget panel, TouchEvent event)
	{
	    List selectedItem = new ArrayList();
	    selectedItem.add(SoulPanel.soulItem);
	    SoulPanel.sendCultivate(ownerPage.capturePanel.selectedId, false, selectedItem);
	    selectedItem.clear();
	  }
}
