package com.solnonia.audio;

import com.cyvolia.kvm.engine.event.ClickListener;
import com.cyvolia.kvm.platform.InputEvent;

final class OneKeyAbsorbListener extends ClickListener
  {
	  final SoulAbsorbPanel panel;
	  final SoulPanel owner;

	  OneKeyAbsorbListener(SoulAbsorbPanel paramSoulAbsorbPanel, SoulPanel paramSoulPanel)
	  {
	    this.panel = paramSoulAbsorbPanel;
	    this.owner = paramSoulPanel;
	  }

	  @Override
	  public final void onClick(com.cyvolia.kvm.engine.ui.Component component, InputEvent event)
	  {
	    // Passes true and no list, so every card is sent for the selected group.
	    SoulPanel.sendCultivate(this.panel.selectedId, true, null);
	  }
  }
