/*
 * Carries out a member menu pick. It reads the hit label, compares it with each leaderMenu string
 * in turn, and either acts at once (show info, friend request, compose mail, two direct
 * transferRole calls) or opens a confirmation dialog whose callback sends the request for
 * transfer, deputy appointment and removal. Whatever the pick, it then clears the row's selection
 * and hides the menu. It relies on the member page's selectedEntry still holding the row the menu
 * was opened for.
 */
package com.solnonia.legion.manage;

import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class MemberMenuListener extends EmptyEventListener
{
    final LegionRecord menu;
    
    MemberMenuListener( LegionRecord menu )
    {
        super();
        this.menu=menu;
    }
    
    @Override
    public final void onHit( Widget component, TouchEvent event )
    {
        // The cast assumes every menu item is a TextLabel2.
        String operation          =( (TextLabel2)component ).getText();
        String selectedPlayer    =GameScreen.legionScreen.getMemberPage().selectedEntry.getApplicant().name;
        // Captured now, so each dialog acts on this player even if the selection changes later.
        long selectedPlayerId=GameScreen.legionScreen.getMemberPage().selectedEntry.getApplicant().id;
        // Because the other menus reuse these strings, comparing with leaderMenu covers all four
        // menus; a label that matches none goes straight to the cleanup below.
        if( operation.equals( LegionRecord.leaderMenu[0] ) )
        {
            GameScreen.generalScreen.showInfo( GameScreen.legionScreen.getMemberPage().selectedEntry.getApplicant().id );
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[1] ) )
        {
            RelationPacketHandler.INSTANCE.sendRelationRequest((byte)1,selectedPlayer);
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[2] ) )
        {
            MailDispatcher.getInstance().setComposing(true);
            MailDispatcher.getInstance().compose(selectedPlayer);
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[3] ) )
        {
            GameSession.dialog.showThreeButtons("是否确定要转让团长？转让后，你将变成团员。","确定","取消",new TransferLeaderListener(this, selectedPlayerId));
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[4] ) )
        {
        	// Sent directly with no confirmation, unlike the deputy appointment at index 5.
        	LegionPacketHandler.instance.transferRole((byte)0,(byte)3,selectedPlayerId);
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[5] ) )
        {
            GameSession.dialog.showThreeButtons("确定要将"+selectedPlayer+"任命为副团长吗？","确定","取消",new DeputyAppointListener(this, selectedPlayerId));
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[6] ) )
        {
        	LegionPacketHandler.instance.transferRole((byte)0,(byte)2,selectedPlayerId);
        }
        else
        if( operation.equals( LegionRecord.leaderMenu[7] ) )
        {
            GameSession.dialog.showThreeButtons("确定要将"+selectedPlayer+"驱逐出团吗？","确定","取消",new KickMemberListener(this, selectedPlayerId));
        }
        // Runs after every branch, including those that opened a dialog, so the menu closes before
        // the player answers.
        GameScreen.legionScreen.getMemberPage().selectedEntry.setSelected(false);
        menu.menuDialog.setShown( false );
    }
    
}
