/*
 * Routes a click on a TaskScreen tab label to showTaskList, choosing the cached list by the tag
 * buildTabs assigned, so switching tabs sends nothing to the server.
 */
package com.solnonia.activity2;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class TaskTabListener extends EmptyEventListener
{
	TaskTabListener(TaskScreen screen)
	{
		owner = screen;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent event)
	{
		// Tags other than 0 and 1 are ignored.
		switch (((TextLabel2)widget).getTag())
		{
			case 0:
				owner.showTaskList(owner.acceptedTasks);
				break;
			case 1:
				owner.showTaskList(owner.availableTasks);
				break;
		}
		
	}

	final TaskScreen owner;
}
