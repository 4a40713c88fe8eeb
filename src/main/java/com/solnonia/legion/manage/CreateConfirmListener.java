/*
 * Dialog callback for the creation confirmation: button index 0 sends createGuild with the name
 * captured at click time and hides LegionInfo, and any other index does nothing.
 */
package com.solnonia.legion.manage;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class CreateConfirmListener implements DialogCallback
{
    final LegionInfo owner;
    final String     legionName;
    
    CreateConfirmListener( LegionInfo owner, String legionName )
    {
        super();
        this.owner=owner;
        this.legionName=legionName;
    }
    
    @Override
    public final boolean onResult( Dialog host, int index )
    {
        if( index==0 )
        {
            // Checks again for a null or empty name, separately from the check in
            // CreateButtonListener.
            if( legionName != null&&legionName.length()>0 )
            {
                LegionPacketHandler.instance.createGuild(legionName);
                owner.setShown( false );
            }
        }
        // Returns true for every index.
        return true;
    }
}
