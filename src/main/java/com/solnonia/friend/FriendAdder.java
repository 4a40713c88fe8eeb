/*
 * Shows another player's friend-add notice. addFriend wraps the data in a FriendAddRequest. For a
 * direct add it only shows an overlay message with the name coloured from the type's table entry.
 * Otherwise it opens a confirm/cancel dialog whose FriendAddConfirmListener can send the add back,
 * centres it, and hides the auto-path task and the hero.
 */
package com.solnonia.friend;

import com.solnonia.MessageOverlay;
import com.solnonia.network.GameScreen;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.text.HtmlTags;

public final class FriendAdder
{
    /** 7101: another player added this one; the reply reads the flag, the status and the name. */
    public final void showRequest(boolean directAdd, String name, byte occupation)
    {
        addFriend(directAdd, name, occupation);
    }

    public final void addFriend(boolean directAdd, String name, byte occupation)
    {
        FriendAddRequest req = new FriendAddRequest(this, directAdd, name, occupation);
        if (req.direct)
        {
            // The type needs an entry in intTable: a missing entry yields null, and intValue()
            // then throws NullPointerException.
            MessageOverlay.show(HtmlTags.colorize(req.name, ((Integer) ProtocolHandler.intTable.get(req.type)).intValue())
                    + HtmlTags.colorize("添加您为好友", 16777215));
        }
        else
        {
            req.dialog.showConfirmCancel(HtmlTags.colorize(req.name, ((Integer) ProtocolHandler.intTable.get(req.type)).intValue())
                    + HtmlTags.colorize("添加您为好友,是否也加他为好友?", 16777215), new FriendAddConfirmListener(req));
            req.dialog.showCentered();
            GameScreen.autoPathTask.hide();
            GameScreen.hero.hide();
        }
    }
}
