/*
 * Makes the touched ApplyEntry the member page's selected entry. Unless its record's id equals the
 * current player's, it also marks the row selected and refreshes the member menu. Touching one's
 * own row still replaces selectedEntry but shows no highlight and refreshes nothing.
 */
package com.solnonia.legion.apply;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ApplicantSelectListener extends EmptyEventListener
{
    final ApplyEntry entry;
    
    ApplicantSelectListener(ApplyEntry entry)
    {
        super();
        this.entry = entry;
    }
    
    @Override
    public final void onHit( Widget widget, TouchEvent event )
    {
    	// The cast assumes only ApplyEntry rows carry this listener.
    	GameScreen.legionScreen.getMemberPage().selectedEntry = (ApplyEntry) widget;
        if( GameScreen.legionScreen.getMemberPage().selectedEntry.getApplicant().id != Entity.current().id )
    	{
    		GameScreen.legionScreen.getMemberPage().selectedEntry.setSelected(true);
       GameScreen.legionScreen.recordDialog.showMenu();
		}
    }
}
