/*
 * Runs when the player confirms the dialog opened by InventoryScreen.handleItemAction. It hides
 * the widget that started the action and passes the pending item's rating to
 * ActionDispatcher.triggerFunction.
 */
package com.solnonia.inventory;

import com.solnonia.ActionDispatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 使用确认监听器：玩家确定使用道具时回调
 */
final class UseConfirmListener extends EmptyEventListener {
    final InventoryScreen screen;

    UseConfirmListener(InventoryScreen s) {
        this.screen = s;
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        // Does nothing until handleItemAction has stored an item; the stored values are not
        // cleared here.
        if (this.screen.pendingItem != null) {
            if (this.screen.pendingCallback != null) {
                this.screen.pendingCallback.setShown(false);
            }
            ActionDispatcher.triggerFunction(this.screen.pendingItem.rating);
        }
    }
}
