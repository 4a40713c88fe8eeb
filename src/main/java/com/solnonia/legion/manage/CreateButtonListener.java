/*
 * Checks a create request before asking for confirmation. It reads the name from text field 0x02,
 * rejects an empty name, and rejects the request when valueSlot1 is below 1000000. Otherwise it
 * shows confirmDialog with a CreateConfirmListener that holds the name.
 */
package com.solnonia.legion.manage;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class CreateButtonListener extends EmptyEventListener
{
    final LegionInfo owner;
    
    CreateButtonListener( final LegionInfo owner )
    {
        super();
        this.owner=owner;
    }
    
    @Override
    public final void onHit( Widget widget, TouchEvent event )
    {
        // The cast requires child 0x02 of the content panel to be a TextField.
        final String name=( (TextField)owner.contentPanel.findChildById( 0x02 ) ).getText();
        if( TextUtil.isEmpty( name ) )
        {
            MessageOverlay.show( "请输入名字" );
        }
        else
        if( Entity.current().valueSlot1<1000000 )
        {
            MessageOverlay.show( "您的银币不足100万" );
        }
        else
        {
            // The name is captured now, so later edits to the field do not change the request.
            owner.confirmDialog.showConfirmCancel( "创建军团需消耗100万银币,是否继续?", new CreateConfirmListener( owner, name ) );
            owner.confirmDialog.showCentered();
        }
    }
}
