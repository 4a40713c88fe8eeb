package com.solnonia.friends;

import com.cyvolia.kvm.engine.widget.LabelButton;
import com.cyvolia.kvm.engine.widget.Panel;

final class InviteItem extends Panel {
    /** Player this row belongs to. */
    SortableEntry entry;
    /** Sends flowers to the player. */
    LabelButton acceptButton;
    /**
     * Clicking this only shows a fixed message text.
     */
    LabelButton declineButton;
    /** Opens the player's info. */
    LabelButton replyButton;
}
