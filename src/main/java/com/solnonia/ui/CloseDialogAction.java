/*
 * Shared touch listener that hides the hit widget's parent by casting it to WidgetNode and calling
 * setShown(false); a widget with no parent is ignored.
 */
package com.solnonia.ui;

import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

public final class CloseDialogAction extends EmptyEventListener
{
	public static final CloseDialogAction INSTANCE = new CloseDialogAction();
	
	@Override
	public final void onHit(Widget source, TouchEvent event)
	{
		if (source.getParent() != null)
		{
			((WidgetNode)source.getParent()).setShown(false);
		}
	}
}
