/*
 * Dialog callback for the "add back" prompt: when the dialog reports result 0, it asks the
 * relation handler to send friend operation 1 with the requesting player's name.
 */
package com.solnonia.friend;

import com.solnonia.dispatch.handlers.RelationPacketHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class FriendAddConfirmListener implements DialogCallback
{
    final FriendAddRequest request;

    FriendAddConfirmListener(FriendAddRequest request)
    {
        this.request = request;
    }

    @Override
    public final boolean onResult(Dialog dialog, int result) {
        // Any other result sends nothing.
        if (result == 0) {
            RelationPacketHandler.instance.sendFriendOpByName((byte)1, this.request.name);
        }
        return true;
    }
}
