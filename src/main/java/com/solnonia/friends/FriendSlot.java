/*
 * Bare widget holding two button cells and a sortable entry, with no behaviour.
 */
package com.solnonia.friends;

import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.SimpleWidget;

final class FriendSlot extends SimpleWidget {
	PartButton nameCell;
	PartButton levelCell;
    SortableEntry entry;
}
