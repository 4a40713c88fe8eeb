/*
 * Holds one incoming friend-add notice: the adder, whether it was a direct add, the player's name
 * and type byte, and its own new dialog for the prompt.
 */
package com.solnonia.friend;

import com.solnonia.session.Dialog;

final class FriendAddRequest
{
    final FriendAdder owner;
    final boolean direct;
    final String name;
    final byte type;
    final Dialog dialog;

    FriendAddRequest(FriendAdder adder, boolean direct, String name, byte type)
    {
        this.owner = adder;
        this.direct = direct;
        this.name = name;
        this.type = type;
        this.dialog = new Dialog();
    }
}
