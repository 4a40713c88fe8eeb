/*
 * Selectable row for one member record on the member page. paintSelf draws the record's fields in
 * six columns over the toggle background and, while the row is hovered or pressed, stretches
 * sprite 3617 across the whole row on top. The constructor attaches an ApplicantSelectListener, so
 * touching the row makes it the member page's selected entry.
 */
package com.solnonia.legion.apply;

import com.solnonia.config.Record;
import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class ApplyEntry extends ToggleIcon
{
    private Record applicant=null;
    public ApplyEntry()
    {
        super(true);
        addEventListener( new ApplicantSelectListener( this ) );
    }
    
    private void drawApplicantInfo(Renderer canvas, int x, int y)
    {
        // Without a record neither the background nor any text is drawn.
        if( this.applicant != null)
        {
            super.paintSelf( canvas, x, y, 0);
            // Columns start 35, 185, 275, 375, 495 and 605 px from the row's left edge.
            x+=35;
            SpriteImage sprite=ResourceManager.getInstance().getSprite( this.onIconId );
            if( sprite != null )
            {
                y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
            }
            canvas.setColor( 0xffffff );
            canvas.drawText( this.applicant.name+"",x,y,0  );
            x+=150;
            canvas.drawText( this.applicant.level+"",x,y,0  );
            x+=90;
            canvas.drawText( this.applicant.title+"",x,y,0  );
            x+=100;
            canvas.drawText( this.applicant.count+"",x,y,0  );
            x+=120;
            canvas.drawText( ""+this.applicant.total ,x,y,0  );
            x+=110;
            // Shows a fixed label when done is true, otherwise the record's note.
            canvas.drawText( (this.applicant.done ? "现在在线" :this.applicant.note),x,y,0  );
        }
    }
    
    public final void setApplicant( Record record )
    {
        this.applicant=record;
    }
    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        // The text is drawn first in both branches, so the overlay sprite covers it; the mode
        // argument is not passed on, and the base always paints with mode 0.
        if (this.isHovered() || this.isPressed())
        {
            this.drawApplicantInfo(canvas, x, y);
            SpriteImage sprite=ResourceManager.getInstance().getSprite(3617);
            if( sprite != null )
            {
                sprite.drawFrameBasic( canvas, x, y, width, height );
            }
        }
        else
        {
            this.drawApplicantInfo(canvas, x, y);
        }
    }
    
    public final Record getApplicant()
    {
        return applicant;
    }

    // Other spellings the member list calls
    public final Record getInfo() { return applicant; }
    /** Alternate rows use the on and off sprites of the toggle. */
    public final void setAlternate( boolean alternate ) { setSelected( alternate ); }
}
