/*
 * Every callback does nothing, so a subclass overrides only the events it needs; the class is not
 * final, so it can be extended.
 */
package com.cyvolia.kvm.engine.listener;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 事件监听器的空实现
 *
 * @see EventListener
 */
public class EmptyEventListener implements EventListener {
    @Override
    public void onStop(Widget target) {
    }

    @Override
    public void onHit(Widget target, TouchEvent event) {
    }

    @Override
    public void onRelease(Widget target, TouchEvent event) {
    }
}
