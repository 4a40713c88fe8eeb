/*
 * Result slot that MessagePanel.enqueueResults creates first; setting it inactive hides its
 * details and then calls close, which hides the owning panel.
 */
package com.solnonia.widget;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;

/**
 * First result slot inside {@link MessagePanel}.
 */
final class PrimaryItem extends ItemSaleDialog {

    final MessagePanel owner;

    PrimaryItem(MessagePanel owner, EventListener parentScreen) {
        super(parentScreen);
        this.owner = owner;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.hideDetails();
            this.close();
        }
    }

    /**
     * Acts on the owning panel rather than on this slot alone.
     */
    @Override
    public final void close() {
        this.owner.setShown(false);
    }
}
