/*
 * Forwards a touch on a row's action label to that TaskItem's submit, so the action label and a
 * tap on the row share one path.
 */
package com.solnonia.activity2;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class TaskActionListener extends EmptyEventListener
{
	TaskActionListener(TaskItem taskItem)
	{
		item = taskItem;
	}

	@Override
	public final void onHit(Widget widget, TouchEvent event)
	{
		item.submit();
	}

	final TaskItem item;
}
