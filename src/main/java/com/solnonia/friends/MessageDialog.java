/*
 * Framed dialog holding an ActionPanel at (10, 39) and a title label kept centered 8px from the
 * top whenever the size or text changes.
 */
package com.solnonia.friends;

import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;

/** Framed box with a centered title label. */
final class MessageDialog extends SimpleWidget {

    MessageDialog() {
        actionPanel = new ActionPanel();
        messageLabel = new TextLabel();
        super.initPlainFrame();
        add(actionPanel);
        actionPanel.setPosition(10, 39);
        messageLabel.color = 16755247;
        add(messageLabel);
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        // Recenters on every resize: a width of 370 with an 80px label gives x 145.
        messageLabel.setPosition((this.width - messageLabel.getWidth()) / 2, 8);
    }

    final void setMessage(String msg) {
        messageLabel.setText(msg);
        // Re-applies the current size only so the label is recentered after its width changes.
        setSize(this.width, this.height);
    }

    ActionPanel actionPanel;
    private TextLabel messageLabel;
}
