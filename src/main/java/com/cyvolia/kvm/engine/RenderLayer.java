/*
 * One z-ordered bucket of widgets in a RenderTree. enabled gates painting, updating and touch
 * delivery, visible gates only touch delivery, and needsRedraw marks the layer where painting must
 * start.
 */
package com.cyvolia.kvm.engine;

import java.util.ArrayList;

final class RenderLayer { //渲染层
	ArrayList widgets = null;
	boolean needsRedraw = false;
	int zOrder;
	boolean enabled = true;
	boolean visible = true;
	WidgetNode focusedWidget = null;
	final RenderTree owner;
	
	RenderLayer(RenderTree owner) {
		this.owner = owner;
		this.widgets = new ArrayList(5);
		this.needsRedraw = false;
		this.enabled = true;
		this.visible = true;
		this.focusedWidget = null;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
	
}
