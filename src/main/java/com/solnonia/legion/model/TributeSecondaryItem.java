/*
 * One row of the tribute panel's right list (reply 2820): a name and a text in two columns over
 * the toggle background. The panel alternates the background through setSelected.
 */
package com.solnonia.legion.model;

import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class TributeSecondaryItem extends ToggleIcon
{
    public int    id;
    public String name = "";
    public String text = "";

    public TributeSecondaryItem()
    {
        super( false );
    }

    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        super.paintSelf( canvas, x, y, mode );
        x+=10;
        SpriteImage sprite=ResourceManager.getInstance().getSprite( onIconId );
        if( sprite != null )
        {
            y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
        }
        canvas.setColor( 0xffffff );
        canvas.drawText( name+"",x,y,0  );
        x+=100;
        canvas.drawText( text+"",x,y,0  );
    }
}
