/*
 * Turns ServerDialog button clicks into server requests: index 0 sends the primary link and index
 * 1 the secondary one, each only when its code is non-zero. It always returns true, so the dialog
 * hides after any click.
 */
package com.solnonia.session;

import com.solnonia.ActionDispatcher;

final class ChannelLinkHandler implements DialogCallback {
    final ServerDialog owner;

    ChannelLinkHandler(final ServerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onResult(final Dialog dialog, final int n) {
        if (n == 0) {
            if (this.owner.primaryChannel.code != 0) {
                ActionDispatcher.sendRequestWithText(this.owner.primaryChannel.code, this.owner.primaryChannel.message);
            }
        }
        else if (n == 1 && this.owner.secondaryChannel.code != 0) {
            ActionDispatcher.sendRequestWithText(this.owner.secondaryChannel.code, this.owner.secondaryChannel.message);
        }
        return true;
    }
}
