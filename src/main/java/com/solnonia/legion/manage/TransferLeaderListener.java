/*
 * Confirmation callback for one member: button index 0 sends transferRole with (1, 5) and the
 * stored player id, any other index sends nothing, and every call returns true.
 */
package com.solnonia.legion.manage;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class TransferLeaderListener implements DialogCallback
{
    final MemberMenuListener owner;
    /**
     * Id taken from the selected row when the menu item was picked.
     */
    final long               playerId;
    
    TransferLeaderListener( MemberMenuListener owner, final long playerId )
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
        	LegionPacketHandler.instance.transferRole((byte)1,(byte)5,playerId);
        }
        return true;
    }
}
