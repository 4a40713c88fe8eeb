/*
 * Reacts to a hit on a PartButton only while the SoulAbsorbPanel's owner is in mode 3, opening a
 * BattleListPanel filled with the owner's soul list.
 */
package com.solnonia.audio;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Opens the owner's list panel when an icon cell is clicked while the owner is in mode 3.
 */
final class PartyReadyListener extends EmptyEventListener {
    final SoulAbsorbPanel panel;

    PartyReadyListener(SoulAbsorbPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onHit(Widget component, TouchEvent event) {
        if (panel.owner.currentMode == 3
                && component instanceof PartButton) {
            // The list panel is created on first use and reused afterwards; the flags are set
            // before setSouls hands over the list.
            if (panel.owner.effectSprite == null) {
                panel.owner.effectSprite = new BattleListPanel();
            }
            panel.owner.showLoading = true;
            panel.owner.effectSprite.setActive(true);
            panel.owner.firstEntry = true;
            panel.owner.effectSprite.setSouls(panel.owner.soulList);
        }
    }
}
