/*
 * Button shown in place of challenge and return when rewards were already claimed; a tap ends the
 * replay and hides the owning arena screen.
 */
package com.solnonia.arena2;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.TouchEvent;

final class ConfirmButton extends TextLabel2 {
    final ResultScreen owner;

    ConfirmButton(ResultScreen var1, String var2) {
        super(var2);
        this.owner = var1;
    }

    @Override
    public final boolean dispatchEvent(TouchEvent var1) {
        boolean var2 = super.dispatchEvent(var1);
        if (var2 && var1.action == 1) {
            this.owner.owner.finishReplay();
            this.owner.owner.setShown(false);
            // Clearing the flag makes the next buildRewardText show the challenge and return
            // buttons instead of this one.
            this.owner.rewardsClaimed = false;
            if (GameScreen.storyScene.isUnlocked(4)) {
                ;
            }
        }

        return var2;
    }
}
