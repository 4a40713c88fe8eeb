/*
 * Builds the context menu for a member row. showMenu finds the current player's own entry in the
 * member page's applications, reads its subKind to choose one of four label arrays, and opens
 * menuDialog titled with the selected member's name, with MemberMenuListener handling the picks.
 * onBack, registered as the dialog's back listener, clears the row selection and closes the
 * dialog. The shorter arrays reuse leaderMenu's exact strings, which lets MemberMenuListener match
 * any label against leaderMenu alone.
 */
package com.solnonia.legion.manage;

import com.solnonia.MenuScreen;
import com.solnonia.BackListener;
import com.solnonia.config.Entity;
import com.solnonia.legion.apply.ApplyEntry;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;

import java.util.Iterator;

public final class LegionRecord implements BackListener
{
    /**
     * MemberMenuListener matches labels against indexes 0 to 7 of this array, so reordering or
     * rewording these strings changes which action runs.
     */
    public static final String[] leaderMenu={
                                                 "查看信息",
                                                 "加为好友", "发送邮件", "转让团长", "任命精英", "任命副团长", "任命成员", "驱逐出团"
                                             };
    
    /**
     * These labels must stay identical to the matching leaderMenu strings.
     */
    public static final String[] deputyMenu={
                                                 "查看信息",
                                                 "加为好友", "发送邮件",  "任命精英", "任命成员", "驱逐出团"
                                             };
    
    public static final String[] eliteMenu={
                                                "查看信息",
                                                "加为好友", "发送邮件",  "任命成员", "驱逐出团"
                                            };
    
    public static final String[] memberMenu={
                                                "查看信息",
                                                "加为好友", "发送邮件",
                                            };
    
    MenuScreen          menuDialog   =new MenuScreen();
    /**
     * One listener serves all four menus and hides menuDialog after each pick.
     */
    public final EmptyEventListener   menuListener=new MemberMenuListener( this );
    
    public LegionRecord()
    {
        // Registers this object so that onBack runs when back is pressed.
        menuDialog.setListener( this );
    }
    
    @Override
    public final void onBack()
    {
        // Clears the selected entry, if there is one, when back is pressed.
        ApplyEntry selected=GameScreen.legionScreen.getMemberPage().selectedEntry;
        if( selected != null )
        {
            selected.setSelected(false);
        }
        if( menuDialog != null )
        {
            menuDialog.close();
        }
    }
    
    public final void showMenu()
    {
        ApplyEntry selectedPlayer=GameScreen.legionScreen.getMemberPage().selectedEntry;
        
        // Stays null when nothing is selected, and the menu then opens with a null title.
        String memberName= null;
        if(selectedPlayer != null)
        {
            memberName= selectedPlayer.getApplicant().name;
        }
        
        
        ApplyEntry entry=null;
        
        // find the entry of the current player to decide which menu applies
        for( Iterator iter=GameScreen.legionScreen.getMemberPage().entries.iterator(); iter.hasNext(); )
        {
        	entry=(ApplyEntry)iter.next();
            // The menu is chosen by the viewer's own row, not by the selected member's row.
            if(entry.getApplicant().id==Entity.current().id)
            {
            break;
            }
            // Reset after each miss, so entry is non-null only when a match was found.
            entry=null;
        }
        if(entry!=null)
        {
            // subKind values 5, 4, 3 and 2 choose the leader, deputy, elite and member arrays; any
            // other value, or no own row, shows no menu.
            switch( entry.getApplicant().subKind )
            {
                case 5:
                    {
                        menuDialog.showMenu( memberName, leaderMenu, menuListener );
                        break;
                    }
                case 4:
                    {
                        menuDialog.showMenu( memberName, deputyMenu, menuListener );
                        break;
                    }
                case 3:
                    {
                        menuDialog.showMenu( memberName, eliteMenu, menuListener );
                        break;
                    }
                case 2:
                    {
                        menuDialog.showMenu( memberName, memberMenu, menuListener );
                        break;
                    }
            }
        }
    }
    
}
