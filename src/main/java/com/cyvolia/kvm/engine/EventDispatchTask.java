/*
 * Delivers one touch event by walking layers from last to first, and each layer's widgets from
 * last to first, so the most recently added entries are asked first. Disabled or hidden layers are
 * skipped. A widget still counting down remainingFrames stops the event, a top-level widget always
 * consumes it, and any other widget stops delivery by returning true.
 */
package com.cyvolia.kvm.engine;

import com.cyvolia.kvm.platform.TouchEvent;

final class EventDispatchTask implements Runnable {
	final RenderTree owner;
	TouchEvent event = null;
	
	public EventDispatchTask(RenderTree owner, TouchEvent event) {
		this.owner = owner;
		this.event = event;
	}
	
	@Override
	public final void run() {
		for (int i = owner.layers.size() - 1; i >= 0; --i) {
			RenderLayer layer;
			// A failed layer lookup abandons the whole event, while a failed widget lookup only
			// moves on to the next layer.
			try {
				layer = (RenderLayer)owner.layers.get(i);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
            //如果是跳过的层
            if (!layer.isEnabled() ||!layer.visible) {
                continue;
            }
			for (int j = layer.widgets.size() - 1; j >= 0; --j) {
				WidgetNode node = null;
				try {
					node = (WidgetNode)layer.widgets.get(j);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if (node.isVisible() && node.isEnabled()) {
	                 //判断是否UI不可接受事件，中断
	                if (node.remainingFrames > 0) {
	                	return;
	                }
	                //判断是否是顶级UI
	                if (node.topLevel) {
	                    // A top-level widget consumes every event it receives, whatever
	                    // dispatchEvent returns.
	                    node.dispatchEvent(event);
	                    return;
	                } else {
	                    //判断是否中断
	                    boolean inhibit = node.dispatchEvent(event);
	                    if (inhibit) {
		                    return;
		                }
	                }
				}
			}
		}
	}
}
