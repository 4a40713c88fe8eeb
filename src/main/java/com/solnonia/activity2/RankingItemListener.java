/*
 * Shared by every reward button. A tap makes that button the panel's selection and switches
 * GameScreen.activityRankingScreen to state 208, 209 or 210 for button 0, 1 or 2. It then reloads the records
 * through allocateId. A tap on any button past the third changes only the selection and the
 * records.
 */
package com.solnonia.activity2;

import com.solnonia.activity2.gift.GiftSlot;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class RankingItemListener extends EmptyEventListener {

    final RankingListPanel owner;

    RankingItemListener(RankingListPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        this.owner.selectedItem = (GiftSlot) source;
        if (this.owner.selectedItem == this.owner.items.getButton(0)) {
            GameScreen.activityRankingScreen.showState(208);
        } else if (this.owner.selectedItem == this.owner.items.getButton(1)) {
            GameScreen.activityRankingScreen.showState(209);
        } else if (this.owner.selectedItem == this.owner.items.getButton(2)) {
            GameScreen.activityRankingScreen.showState(210);
        }
        this.owner.allocateId();
    }
}
