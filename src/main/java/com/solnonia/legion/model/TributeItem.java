/*
 * One row of the tribute panel's left list (reply 2819): a stronghold entry with its name, a text
 * and a tax value, drawn in three columns over the toggle background. The panel alternates the
 * background through setSelected.
 */
package com.solnonia.legion.model;

import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class TributeItem extends ToggleIcon
{
    public int    id;
    public String name  = "";
    public String text  = "";
    public int    value;

    public TributeItem()
    {
        super( false );
    }

    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        super.paintSelf( canvas, x, y, mode );
        x+=10;
        // Centres the text line on the row sprite when it is loaded.
        SpriteImage sprite=ResourceManager.getInstance().getSprite( onIconId );
        if( sprite != null )
        {
            y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
        }
        canvas.setColor( 0xffffff );
        canvas.drawText( name+"",x,y,0  );
        x+=140;
        canvas.drawText( text+"",x,y,0  );
        x+=180;
        canvas.drawText( value+"",x,y,0  );
    }
}
