package com.solnonia.friends;
import com.cyvolia.kvm.engine.widget.TextLabel;

import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;

final class InviteItem extends SimpleWidget {
    /** Player this row belongs to. */
    SortableEntry entry;
    /** Sends flowers to the player. */
    SpriteWidget acceptButton;
    /**
     * Clicking this only shows a fixed message text.
     */
    SpriteWidget declineButton;
    /** Opens the player's info. */
    SpriteWidget replyButton;
}
