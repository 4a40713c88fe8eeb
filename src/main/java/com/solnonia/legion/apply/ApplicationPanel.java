/*
 * Row widget for one pending application: it holds a Record, draws that record's level beside its
 * toggle background, and carries three clickable RichTextView children whose hits all go to one
 * shared ApplyButtonListener. The owner calls setApplication before layoutButtons, because
 * layoutButtons reads the record's player name and the onIconId sprite. The listener finds this
 * panel through each child's parent, so the constructor adds all three views as direct children.
 */
package com.solnonia.legion.apply;

import com.solnonia.config.Entity;
import com.solnonia.config.Record;
import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.text.HtmlTags;

public final class ApplicationPanel extends ToggleIcon
{
    /**
     * One static listener serves every panel; it tells the three views apart by comparing the hit
     * widget with the parent panel's fields.
     */
    private static final EventListener buttonListener=new ApplyButtonListener();
    
    RichTextView                       headerLabel    =null;
    RichTextView                       approveButton  =null;
    RichTextView                       rejectButton   =null;
    Record                             application    =null;
    
    public ApplicationPanel(boolean highlighted )
    {
        super( highlighted );
        headerLabel=new RichTextView();
        headerLabel.addEventListener( buttonListener );
        approveButton=new RichTextView();
        approveButton.addEventListener( buttonListener );
        rejectButton=new RichTextView();
        rejectButton.addEventListener( buttonListener );
        addChild( headerLabel );
        addChild( approveButton );
        addChild( rejectButton );
    }
    
    public final void setApplication( Record record )
    {
        application=record;
    }
    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        // With no record set nothing is drawn, not even the base background.
        if( application != null )
        {
            super.paintSelf( canvas, x, y, mode );
            x+=10;
            SpriteImage sprite=ResourceManager.getInstance().getSprite( onIconId );
            if( sprite != null )
            {
                // Centers the text line on the icon: a 40 px sprite and a 20 px line move y down
                // by 10.
                y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
            }
            canvas.setColor( 0xffffff );
            // After the 10 px shift this lands the level 190 px right of the row's left edge.
            canvas.drawText( application.level+"",x+180,y,0  );
        }
    }
    
    public final Entity getApplication()
    {
        return application;
    }
    
    public final void layoutButtons()
    {
        headerLabel.setTextFull( application.name );
        headerLabel.setPosition( 10, 0 );
        approveButton.setRichText( TextMetrics.getDefault() , HtmlTags.namedColorFont( "批准", "00ff00" ), 50 );
        rejectButton.setRichText( TextMetrics.getDefault() , HtmlTags.namedColorFont( "拒绝", "ff0000" ), 50 );
        SpriteImage titleSprite=ImageCache.getSpriteOrLoad( onIconId, true );
        // Vertical offset that centers a default text line on the row sprite; getSpriteOrLoad is
        // asked to load the sprite when it is not cached.
        final int h=titleSprite.getImageHeight()/2-TextMetrics.getDefault().getLineHeight()/2;
        approveButton.setPosition( 290, h );
        rejectButton.setPosition( 360, h );
    }
    

    // Other spellings LegionBuildPanel calls
    public final void refresh() { layoutButtons(); }
    public final Entity getKey() { return application; }
    public final Record getApplicant() { return application; }
}
