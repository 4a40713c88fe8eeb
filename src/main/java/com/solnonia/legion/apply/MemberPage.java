/*
 * Holds the member page's list of rows and an update throttle; submitApplication uses both to
 * reload the list screen and to send a packet to the server.
 */
package com.solnonia.legion.apply;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.network.GameScreen;
import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.widget.TextUtil;
import com.solnonia.legion.PagedListScreen;

import java.util.ArrayList;

public final class MemberPage
{
    public ArrayList applications = new ArrayList(7);
    
    public UpdateThrottle autoJoinSettings = new UpdateThrottle();
    
    public final boolean submitApplication()
    {
        // The page count is cast to short, so values above 32767 wrap around.
        short targetPage=(short)GameScreen.legionScreen.getListScreen().currentPage;
        PagedListScreen screen=GameScreen.legionScreen.getListScreen();
        
        // The page at pageCount is reloaded only when applications is not empty.
        if( !TextUtil.isEmpty( applications ) )
            screen.loadPage( targetPage );
        
        boolean submitted=false;
        
        // The packet carries the throttle's version and goes out only when shouldCheck allows it;
        // the return value tells the caller whether it was sent.
        if( autoJoinSettings.shouldCheck() )
        {
            LegionPacketHandler.instance.sendRankSetting(targetPage,
                    autoJoinSettings.getVersion());
            submitted = true;
        }
        
        return submitted;
    }
    

    // Other spellings the legion screens call to load this page
    public final boolean load() { return submitApplication(); }
    public final boolean open() { return submitApplication(); }
}
