/*
 * Confirmation callback for an appointment: button index 0 sends transferRole with (0, 4) for the
 * stored player id, other indexes do nothing, and true is returned for every index.
 */
package com.solnonia.legion.manage;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class DeputyAppointListener implements DialogCallback
{
    final MemberMenuListener owner;
    /**
     * Id captured when the dialog was opened, not read again on the answer.
     */
    final long               playerId;
    
    DeputyAppointListener( MemberMenuListener owner, final long playerId )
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
        	LegionPacketHandler.instance.transferRole((byte)0,(byte)4,playerId);
        }
        return true;
    }
}
