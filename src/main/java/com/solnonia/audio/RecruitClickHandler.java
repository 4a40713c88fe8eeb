/*
 * Click handler for a PartyPanel's recruit button, branching on the label LieutenantSelectHandler
 * set. "招入队伍" sends a cancel request for SoulPanel.selectedId, "唤醒" hides the owning SoulPanel,
 * and nothing happens while the soul list is empty.
 */
package com.solnonia.audio;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class RecruitClickHandler extends EmptyEventListener {
    final SoulPanel screen;
    final PartyPanel lieutenantPanel;

    RecruitClickHandler(final PartyPanel lieutenantPanel, final SoulPanel screen) {
        this.screen = screen;
        this.lieutenantPanel = lieutenantPanel;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        if (!this.lieutenantPanel.owner.soulList.isEmpty()) {
            if (this.lieutenantPanel.recruitButton.getText().equals("招入队伍")) {
                final SoulPanel owner = this.lieutenantPanel.owner;
                SoulPanel.sendCancel(SoulPanel.selectedId);
            }
            if (this.lieutenantPanel.recruitButton.getText().equals("唤醒")) {
                this.lieutenantPanel.owner.setShown(false);
            }
        }
    }
}
