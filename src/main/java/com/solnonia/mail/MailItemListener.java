/*
 * Shared tap handler for the list's mail cells and its select-all icon; it tells them apart by the
 * widget id.
 */
package com.solnonia.mail;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class MailItemListener
	extends EmptyEventListener
{
	final MailScreen		manager;
	
	MailItemListener(MailScreen mailTabShape)
	{
		super();
		manager = mailTabShape;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent touchevent)
	{
		// Id 10 is the icon: each tap flips showIcon, which NewMailIcon draws, and setAllSelected
		// applies the new value to every cell.
		if(widget.getId() == 10)
		{
			manager.listPanel.showIcon = !manager.listPanel.showIcon;
			manager.setAllSelected(manager.listPanel.showIcon);
		}
		else
		if(widget.getId() >= 100)
		{
			// The cell index is the id minus 100, so id 103 means cell 3; indexes outside
			// mailCells are ignored.
			int i = widget.getId() - 100;
			if(i >= 0 && i < manager.mailCells.length)
			{
				// a tap on the left part of a row toggles its selection, elsewhere opens the mail
				if(touchevent.x < 120)
				{
					manager.mailCells[i].selected = !manager.mailCells[i].selected;
					return;
				}
				manager.selectedMail = manager.mailCells[i].mail;
				// A mail whose attachmentLabel is null goes to requestMarkRead instead of opening
				// in mode 1.
				if(manager.selectedMail != null)
					if(manager.selectedMail.attachmentLabel == null)
						manager.requestMarkRead();
					else
						manager.switchMode((byte)1, manager.selectedMail);
			}
		}
	}
}
