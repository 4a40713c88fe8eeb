/*
 * One unhighlighted ranking row whose public fields are set by its owner; paintSelf draws rank,
 * name, title and power in fixed columns over the toggle background, vertically centered on the
 * onIconId sprite when that sprite is loaded.
 */
package com.solnonia.legion.apply;

import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class RankRowPanel extends ToggleIcon
{
    public int                 rank;                  
    public String              playerName;                
    public String              title;               
    public int                 power;                 
    public RankRowPanel()
    {
        super(false);
    }
    
    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        super.paintSelf( canvas, x, y, mode );
        x+=10;
        // If the sprite is not cached, the text stays at the row's top edge.
        SpriteImage sprite=ResourceManager.getInstance().getSprite( onIconId );
        if( sprite != null )
        {
            y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
        }
        canvas.setColor( 0xffffff );
        // Columns sit at 10, 90, 210 and 370 px from the left; joining with "" prints a null
        // string field as "null".
        canvas.drawText( rank+"",x,y,0  );
        x+=80;
        canvas.drawText( playerName+"",x,y,0  );
        x+=120;
        canvas.drawText( title +"",x,y,0  );
        x+=160;
        canvas.drawText( power +"",x,y,0  );
       
    }
}
