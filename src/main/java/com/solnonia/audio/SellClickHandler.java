/*
 * Click handler that does not sell anything itself: it opens a titled three-button Dialog asking
 * whether to sell the item and hands the answer to a SellConfirmHandler, which makes the sale.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class SellClickHandler extends EmptyEventListener
{
    final ItemDetailPanel panel;
    

    SellClickHandler(final ItemDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        final Dialog dialog;
        (dialog = new Dialog()).setTitle("确定出售");
        dialog.showThreeButtons("你确定要出售该道具吗？", "确定", "取消", new SellConfirmHandler(this));
    }
}
