/*
 * One unhighlighted row showing a member's level, name and status text in fixed columns over the
 * toggle background, centered on the onIconId sprite's height when that sprite is available.
 */
package com.solnonia.legion.apply;

import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class MemberRowPanel extends ToggleIcon
{
    public int level;
    public String playerName;
    public String status;
    
    public MemberRowPanel()
    {
        super(false);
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
        // Columns sit at 10, 60 and 185 px from the left; a null name or status prints as "null".
        canvas.drawText( level+"",x,y,0  );
        x+=50;
        canvas.drawText( playerName+"",x,y,0  );
        x+=125;
        canvas.drawText( status+"",x,y,0  );

    }
}
