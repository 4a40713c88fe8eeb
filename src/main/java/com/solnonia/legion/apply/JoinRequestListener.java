/*
 * Handles a hit on a MemberEntry's apply button. It records the row as the list screen's selected
 * entry, then shows a message if the row is already marked applied. Otherwise it sends a join
 * request for the row's legion number and stores the row in the list screen's pageMap under that
 * number.
 */
package com.solnonia.legion.apply;

import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.legion.PagedListScreen;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.HashMap;

final class JoinRequestListener extends EmptyEventListener
{
    final MemberEntry entry;
    
    JoinRequestListener(MemberEntry entry)
    {
        super();
        this.entry = entry;
    }
    
    @Override
    public final void onHit( Widget widget, TouchEvent event )
    {
        PagedListScreen panel=GameScreen.legionScreen.getListScreen();
        // This local hides the field; the row comes from the hit widget's parent.
        MemberEntry entry=(MemberEntry)widget.getParent();
        panel.selectedEntry=entry;
        HashMap pageMap=GameScreen.legionScreen.getListScreen().entryMap;
        if( entry.applied )
        {
            MessageOverlay.show( "你已经申请过了");
        }
        else
        {
        	LegionPacketHandler.instance.applyToGuild(entry.legionNumber);
            // The key is the legion number boxed as a Long, so a later row with the same number
            // replaces the earlier one; the applied flag is not changed here.
            pageMap.put( entry.legionNumber, entry );
        }
    }
}
