/*
 * Routes hits on an ApplicationPanel's three children. It first records the row as the build
 * panel's selected entry, then compares the hit widget with the row's headerLabel, approveButton
 * and rejectButton to pick the action, passing either the whole record or only its id.
 */
package com.solnonia.legion.apply;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.legion.LegionBuildPanel;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class ApplyButtonListener extends EmptyEventListener
{
    public ApplyButtonListener()
    {
        super();
    }
    
    @Override
    public final void onHit( Widget widget, TouchEvent event )
    {
        LegionBuildPanel build=GameScreen.legionScreen.getBuildPanel();
        // The cast holds only because the hit widget is a direct child of an ApplicationPanel.
        ApplicationPanel entry=(ApplicationPanel)widget.getParent();
        // The selection is stored before the branch, so it is set even when the hit matches none
        // of the three views.
        build.selectedEntry=entry;
        if( widget == entry.headerLabel )
        {
            GameScreen.relationScreen.applyService.approve(entry.application);
        }
        else
        if( widget==entry.approveButton )
        {
            LegionPacketHandler.instance.approveMember(entry.application.id);
        }
        else
        if( widget==entry.rejectButton )
        {
            LegionPacketHandler.instance.rejectApplicant(entry.application.id);
        }
    }
    
}
