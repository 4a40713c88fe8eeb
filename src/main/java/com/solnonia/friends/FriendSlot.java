package com.solnonia.friends;

import com.cyvolia.kvm.engine.ui.Button;
import com.cyvolia.kvm.engine.ui.Panel;

/**
 * Holds one row's name and level cells and the entry they show.
 */
final class FriendSlot extends Panel {
	Button nameCell;
	Button levelCell;
    SortableEntry entry;
}
