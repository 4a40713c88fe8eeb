/*
 * Click handler for a PartyPanel's dismiss button that picks its action from the button's current
 * label. With "解雇" it asks for confirmation through a three-button Dialog and leaves the request
 * to DismissConfirmHandler. With "驱散" it sends a use-soul request with flag 0 for
 * SoulPanel.selectedId at once.
 */
package com.solnonia.audio;

import com.solnonia.session.Dialog;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class DismissClickHandler extends EmptyEventListener
{
    final PartyPanel lieutenantPanel;
    final SoulPanel screen;

    DismissClickHandler(final PartyPanel lieutenantPanel, final SoulPanel screen) {
        this.lieutenantPanel = lieutenantPanel;
        this.screen = screen;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        // While the owner's soul list is empty a hit does nothing, whatever the button shows.
        if (!this.lieutenantPanel.owner.soulList.isEmpty()) {
            if (this.lieutenantPanel.dismissButton.getText().equals("解雇")) {
                final Dialog dialog;
                (dialog = new Dialog()).setTitle("确定解雇");
                dialog.showThreeButtons("你确定要解雇该武将吗", "确定", "取消", new DismissConfirmHandler(this));
            }
            if (this.lieutenantPanel.dismissButton.getText().equals("驱散")) {
                final SoulPanel owner = this.lieutenantPanel.owner;
                SoulPanel.sendUseSoul(SoulPanel.selectedId, (byte)0);
            }
        }
    }
}
