/*
 * Row widget for one legion in a list. Public fields filled elsewhere hold its numbers and text,
 * paintSelf draws five of them in fixed columns, and an apply button sends a join request through
 * JoinRequestListener. The button is attached only when refreshApplyButton runs, and its caption
 * follows the applied flag, so setApplied should come before that refresh. The same object also
 * keeps an applicants list and a parallel list of ApplicationPanel rows, which syncApplicantPanels
 * resizes to the same length.
 */
package com.solnonia.legion.apply;

import com.solnonia.config.Record;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.ToggleIcon;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.text.HtmlTags;

import java.util.ArrayList;

public final class MemberEntry extends ToggleIcon
{
    public byte           status;
    public long           legionNumber     = 0;
    public int            memberLevel    = 0;
    public String         memberName        = "";
    public short          contribution      = 0;
    public String         title        = "";
    public short          currentCount     = 0;
    public short          maxCount     = 0;
    public long           joinTime        = 0;
    public long           lastLoginTime   = 0;
    public short          maxMembers      = 0;
    public short          memberCount      = 0;
    public short          eliteCount      = 0;
    public short          deputyCount      = 0;
    public String         notice       = "";
    /**
     * The 3 is only an initial capacity; the list starts empty.
     */
    public ArrayList      slots       = new ArrayList(3);
    public ArrayList      pendingList  = new ArrayList();
    public ArrayList      applicants = new ArrayList();
    /**
     * After syncApplicantPanels runs, this holds one ApplicationPanel per entry of applicants, in
     * the same order.
     */
    public ArrayList      applicantPanels = new ArrayList();
    RichTextView          applyButton     = null;
    /**
     * JoinRequestListener reads this flag to refuse a second request from the same row.
     */
    boolean               applied         = false;
    
    /**
     * Each entry gets its own listener, but the listener takes the row from the hit widget's
     * parent rather than from this reference.
     */
    private final EmptyEventListener applyListener=new JoinRequestListener( this );
    
    public MemberEntry(boolean highlighted )
    {
        super( highlighted );
        applyButton=new RichTextView();
        // The button is not a child yet; refreshApplyButton attaches it.
        applyButton.addEventListener( applyListener );
    }
    
    @Override
    public final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
        // The clip, inset 2 px on each side, limits the base background.
        canvas.clipRect( x+2,  y, width-4, height);
        super.paintSelf( canvas, x, y, mode );
        canvas.clear();
        // Columns start 40, 125, 275, 375 and 505 px from the row's left edge.
        x+=40;
        SpriteImage sprite=ResourceManager.getInstance().getSprite( onIconId );
        if( sprite != null )
        {
            y+=(sprite.getImageHeight()-canvas.getPalette().getLineHeight())/2;
        }
        canvas.setColor( 0xffffff );
        canvas.drawText( memberLevel+"",x,y,0  );
        x+=85;
        canvas.drawText( memberName ,x,y,0  );
        x+=150;
        canvas.drawText( contribution+"",x,y,0  );
        x+=100;
        canvas.drawText( title,x,y,0  );
        x+=130;
        // Drawn as, for example, "3 / 10".
        canvas.drawText( currentCount+" / "+maxCount,x,y,0  );
    }
    
    public final void setApplied( boolean regStatus )
    {
        applied=regStatus;
    }
    
    public final void syncApplicantPanels()
    {
        // The list grows or shrinks only at its end: existing panels keep the records they were
        // first given, and each new panel takes the applicant at its own index.
        int requiredSize=applicants.size();
        int currentSize=applicantPanels.size();
        if( currentSize < requiredSize )
        {
            // This resets to false on every call, so the first panel added in any call is
            // highlighted and the rest alternate; growing from 2 to 5 gives panels 2, 3 and 4 the
            // values true, false and true.
            boolean highlighted=false;
            ApplicationPanel newPanel;
            for( ;currentSize < requiredSize; currentSize++ )
            {
                if( !highlighted )
                {
                    highlighted=true;
                }
                else
                {
                    highlighted=false;
                }
                newPanel=new ApplicationPanel( highlighted );
                newPanel.setIcons( 3496, 3352 );
                newPanel.setApplication( (Record)applicants.get( currentSize ) );
                applicantPanels.add( newPanel );
            }
        }
        else
        if( currentSize > requiredSize )
        {
            // Removes from the end down to requiredSize; with 5 panels and 2 applicants it removes
            // indices 4, 3 and then 2.
            for( --currentSize; currentSize>=requiredSize; currentSize-- )
            {
                applicantPanels.remove( currentSize );
            }
        }
    }
    
    public final void refreshApplyButton()
    {
          this.removeChild(this.applyButton);
        
        // The button is placed and labelled only while loadingFinished is false; otherwise the
        // method leaves the button as it is.
        if (!GameScreen.loadingFinished)
        {
            SpriteImage titleSprite=ImageCache.getSpriteOrLoad( this.onIconId, true );
            // Centers a default text line on the row sprite: a 40 px sprite and a 20 px line give
            // 10.
            final int h=(titleSprite.getImageHeight()-TextMetrics.getDefault().getLineHeight())/2;
            applyButton.setPosition( 650, h );
            this.addChild(this.applyButton);
            
                // The caption text and its red or green color follow the applied flag; both
                // captions are laid out 100 px wide.
                if (this.applied)
                    this.applyButton.setRichText(TextMetrics.getDefault(), HtmlTags.namedColorFont("已申请", "ff0000"), 100);
                else
                    this.applyButton.setRichText(TextMetrics.getDefault(), HtmlTags.namedColorFont("申请", "00ff00"), 100);
           
        }
      
    }

    // Other spellings the legion list and build panel call
    public final void refresh() { refreshApplyButton(); }
    public final void setImages( int onIconId, int offIconId ) { setIcons( onIconId, offIconId ); }
    public final void rebuildEntries() { syncApplicantPanels(); }
}
