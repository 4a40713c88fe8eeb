/*
 * Click handler for the one-key button. It calls SoulPanel.sendCultivate with the absorb panel's
 * selectedId, the flag set to true and a null list, where the batch and single handlers pass
 * explicit lists.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.Widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

final class OneKeyAbsorbListener extends EmptyEventListener
  {
	  final SoulAbsorbPanel panel;
	  final SoulPanel owner;

	  OneKeyAbsorbListener(SoulAbsorbPanel paramSoulAbsorbPanel, SoulPanel paramSoulPanel)
	  {
	    this.panel = paramSoulAbsorbPanel;
	    this.owner = paramSoulPanel;
	  }

	  @Override
	  public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event)
	  {
	    SoulPanel.sendCultivate(this.panel.selectedId, true, null);
	  }
  }
