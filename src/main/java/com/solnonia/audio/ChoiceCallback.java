/*
 * Routes a two-option tip choice for the soul shown in an ItemDetailPanel: choice 0 sends a
 * use-soul request with flag 0, choice 1 puts the shared soul panel into a mode for that soul, and
 * any choice returns true.
 */
package com.solnonia.audio;

import com.solnonia.network.GameScreen;

final class ChoiceCallback implements TipChoiceListener
{
    final ItemDetailPanel panel;

    ChoiceCallback(final ItemDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onChoice(final int choice) {
        if (choice == 0) {
            System.out.println(this.panel.soulId);
            final SoulPanel friendManager = GameScreen.soulPanel;
            SoulPanel.sendUseSoul(this.panel.soulId, (byte)0);
        }
        else if (choice == 1) {
            GameScreen.soulPanel.enterMode(this.panel.soulId);
        }
        return true;
    }
}
