/*
 * Button on the chest panel that leaves the arena game when tapped, returning the base label's
 * handled flag unchanged.
 */
package com.solnonia.arena2;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.TouchEvent;

final class ReturnButton extends TextLabel2 {
    final ResultScreen owner;

    ReturnButton(ResultScreen var1, String var2) {
        super(var2);
        this.owner = var1;
    }

    @Override
    public final boolean dispatchEvent(TouchEvent var1) {
        boolean var2 = super.dispatchEvent(var1);
        // Only events the base label handled and whose action is 1 count.
        if (var2 && var1.action == 1) {
            GameScreen.arenaScreen.leaveGame();
        }

        return var2;
    }
}
