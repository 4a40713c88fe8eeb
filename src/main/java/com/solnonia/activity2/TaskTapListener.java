/*
 * Forwards a touch anywhere on a TaskItem row to its submit, with the same result as touching the
 * row's action label.
 */
package com.solnonia.activity2;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class TaskTapListener extends EmptyEventListener
{
	TaskTapListener(TaskItem taskItem)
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
