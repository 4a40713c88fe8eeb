/*
 * Maps a tap on one of the owner's first four tab buttons to setMode with the matching index 0–3;
 * taps on any other component are ignored.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.Widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

 final class TabSwitchListener extends EmptyEventListener
 {
	 final SoulPanel ownerPage;
	 
	 TabSwitchListener(SoulPanel this$0) {
		 ownerPage = this$0;
	 }

	 /**
	  * The byte is ignored; it only selects this constructor.
	  */
	 TabSwitchListener(SoulPanel this$0, byte unused) {
		 this(this$0);
	 }
 
	 @Override
	 public final void onHit(com.cyvolia.kvm.engine.widget.Widget component, TouchEvent event) {
	    // Buttons are compared by reference, so only the exact widgets stored in tabButtons match.
	    if (ownerPage.tabButtons[0] == component)
	      ownerPage.setMode((byte)0);
	    else if (ownerPage.tabButtons[1] == component)
	      ownerPage.setMode((byte)1);
	    else if (ownerPage.tabButtons[2] == component)
	      ownerPage.setMode((byte)2);
	    else if (ownerPage.tabButtons[3] == component)
	      ownerPage.setMode((byte)3);
	  }
 }
