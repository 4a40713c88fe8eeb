/*
 * Touch listener shared by every TextField. A hit or release on a field whose visible2 flag is set
 * asks a PartContainer parent to focus it. A hit also registers the field with
 * Platform.setListener. The cast assumes it is attached only to TextField instances.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.TouchEvent;

final class FocusHandler extends EmptyEventListener {
    private FocusHandler() {
    }

    /**
     * Lets TextField create the single instance while the no-argument constructor stays private.
     */
    FocusHandler(byte b) {
        this();
    }

    @Override
    public final void onHit(Widget widget, TouchEvent touchEvent) {
        TextField textField = (TextField) widget;
        if (textField.visible2) {
            Widget parent = widget.getParent();
            if (parent instanceof PartContainer) {
                ((PartContainer) parent).setFocus(textField);
            }

            Platform.setListener(textField);
        }
    }

    @Override
    public final void onRelease(Widget widget, TouchEvent touchEvent) {
        TextField textField = (TextField) widget;
        if (textField.visible2) {
            Widget parent = widget.getParent();
            if (parent != null && parent instanceof PartContainer) {
                ((PartContainer) parent).setFocus(textField);
            }
        }
    }
}
