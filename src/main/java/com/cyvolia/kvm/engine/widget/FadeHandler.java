/*
 * On start, sets a FadeView's alpha to its parent's child count times scaleForFrameRate(-30). More
 * siblings give a lower start value and a longer fade.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.ActionListener;

final class FadeHandler implements ActionListener {
    private FadeHandler() {
    }

    FadeHandler(byte b) {
        this();
    }

    @Override
    public final void onStart(Widget widget) {
        if (widget.getParent() != null && (widget instanceof FadeView)) {
            FadeView fadeView = (FadeView) widget;
            fadeView.alpha = widget.getParent().getChildCount() * FadeView.scaleForFrameRate(-30);
        }
    }

    @Override
    public final void onEnd(Widget widget) {
    }
}
