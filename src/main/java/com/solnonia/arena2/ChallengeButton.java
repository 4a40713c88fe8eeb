/*
 * Label button on the chest panel whose tap does one of three things, chosen by game mode and
 * level: cancel the dungeon, ask to retry, or leave the arena game.
 */
package com.solnonia.arena2;

import com.solnonia.afk.StaminaDialog;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.TouchEvent;

final class ChallengeButton extends TextLabel2 {
    final ResultScreen owner;

    ChallengeButton(ResultScreen var1, String var2) {
        super(var2);
        this.owner = var1;
    }

    @Override
    public final boolean dispatchEvent(TouchEvent var1) {
        boolean var2 = super.dispatchEvent(var1);
        // Acts only when the base label handled the event and its action is 1; the handled flag is
        // returned either way.
        if (var2 && var1.action == 1) {
            if (GameScreen.getMode() == 0) {
                GameScreen.dungeonScreen.cancel();
            } else if (GameScreen.getLevel() <= 6000) {
                // A positive Entity.current().maxHitPoints opens the owner's retry confirmation,
                // wired to its ChallengeConfirmListener; zero or less opens the stamina dialog
                // instead.
                if (Entity.current().maxHitPoints > 0) {
                    this.owner.confirmDialog.show("温馨提示", "再次挑战将扣除1点体力，确定继续？", this.owner.confirmListener);
                } else {
                    StaminaDialog.showStaminaDialog();
                }
            } else {
                GameScreen.arenaScreen.leaveGame();
                GameScreen.idleDungeonScreen.flush();
            }
        }

        return var2;
    }
}
