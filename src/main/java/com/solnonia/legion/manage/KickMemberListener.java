/*
 * Confirmation callback created by the removal menu item: button index 0 calls requestRecord with
 * the stored player id, other indexes send nothing, and true is returned for every index.
 */
package com.solnonia.legion.manage;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class KickMemberListener implements DialogCallback
{
    final MemberMenuListener owner;
    /**
     * Id captured from the selected row when the dialog was opened.
     */
    final long               playerId;
    
    KickMemberListener( MemberMenuListener owner, final long playerId )
    {
        super();
        this.owner=owner;
        this.playerId=playerId;
    }
    
    @Override
    public final boolean onResult( Dialog host, int index )
    {
        if( index==0 )
        {
        	LegionPacketHandler.instance.requestRecord(playerId);
        }
        return true;
    }
}
