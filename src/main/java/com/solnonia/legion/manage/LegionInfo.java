/*
 * Legion creation screen built from a resource drawable. onShow fetches or resets that drawable,
 * attaches it, sizes and centers the screen, and adds a create button whose CreateButtonListener
 * reads the name field and opens confirmDialog. paintChildren draws a red cost text over the
 * children, and onTouch hides the screen when the last hit child has id 0x03. Because each step
 * checks before it creates or adds, repeated onShow calls reuse the same panel and button.
 */
package com.solnonia.legion.manage;

import com.solnonia.session.Dialog;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

public final class LegionInfo extends BaseScreen
{
     /**
      * Fetched once from drawable 12 and reused; CreateButtonListener reads its child with id
      * 0x02.
      */
     PartContainer contentPanel=null;
    TextLabel2 createButton =null;
    /**
     * Shared with CreateButtonListener, which uses it for the cost confirmation.
     */
    Dialog            confirmDialog         =new Dialog();
    
    private final EventListener createListener=new CreateButtonListener( this );
    
    public LegionInfo()
    {
        super();
    }
    
    @Override
    public final void onShow()
    {
        if( contentPanel == null )
        {
            contentPanel=ResourceManager.getInstance().getDrawable( 12 );
        }
        else
        {
            // Later shows reset the existing panel instead of fetching a new one.
            contentPanel.resetAll();
        }
        if( indexOfChild(contentPanel) == -1)
        {
            addChild( contentPanel );
            // Sizing and centering happen only when the panel is first attached, so the screen
            // takes on the panel's size.
            setSize( contentPanel.getWidth(),contentPanel.getHeight()  );
            contentPanel.setPosition( 0, 0 );
            this.centerOnScreen();
        }
        if( createButton == null )
        {
            createButton=new TextLabel2();
            createButton.setText( "创建" );
            createButton.setFrameIds( 3704, 2142 );
            // Centers the button horizontally, 5 px above the bottom: a width of 400 and an 80 px
            // button give x = 160. It relies on the width and height set above, so the panel must
            // be attached first.
            createButton.setPosition( width/2-createButton.getWidth()/2,height-createButton.getHeight()-5 );
            createButton.addEventListener( createListener );
        }
        if( contentPanel.indexOfChild( createButton ) == -1 )
        {
            contentPanel.addChild( createButton );
        }
    }
    
    @Override
    public final void onHide()
    {
    }
    
    @Override
    protected final void paintSelf( Renderer canvas, int x, int y, int mode )
    {
    }
    
    @Override
    protected final void paintChildren( Renderer canvas, int x, int y, int mode )
    {
        super.paintChildren( canvas, x, y, mode );
        canvas.setColor( 0xff0000 );
        // Drawn after the children so it stays on top, at a fixed offset from the screen's origin.
        canvas.drawText( "100万", x+200, y+148, 0 );
    }
    
    @Override
    public final boolean dispatchEvent( TouchEvent event )
    {
        boolean handled=false;
        // Only touches the base class reports as handled are examined, and the result is true only
        // when the child with id 0x03 was the last one hit.
        if (super.dispatchEvent(event))
        {
            Widget touched=contentPanel.getLastHitChild();
            if( touched != null )
            {
                switch( touched.getId() )
                {
                    case 0x03:
                        {
                            setShown( false );
                            handled=true;
                            break;
                        }
                     
                    default:
                        {
                            break;
                        }
                }
            }
        }
        return handled;
    }

    /** Opens the creation screen; onShow lays it out and centres it. */
    public final void show()
    {
        setShown( true );
    }
}
