/*
 * Handles the activate button in the node dialog. It allows only the node right after the current
 * stage, and sends the upgrade request only when the player's soul covers that node's requirement;
 * otherwise it shows a notice.
 */
package com.solnonia.starmap;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/** Handles the activate button of the node dialog and sends the upgrade request */
final class UpgradeClickListener extends EmptyEventListener {
    final StarMapScreen screen;

    UpgradeClickListener(StarMapScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onHit(Widget source, TouchEvent event) {
        // Nodes must be activated in order: only index currentStage + 1 is accepted.
        if (this.screen.selectedNode != null && this.screen.selectedNode.index == StarNode.currentStage + 1) {
            Entity player = Entity.current();
            // For example, a requirement of 80 with a scale of 50 leaves 30 missing, which is put
            // into the notice. A value of zero or less means the player can afford it.
            int missing = this.screen.selectedNode.requiredSoul - player.scale;
            if (missing <= 0) {
                StarMapScreen.upgradeStar(this.screen.selectedNode.index);
            } else {
                MessageOverlay.show(CampMatcher.format("还差#s魂值就可以升级，继续努力！", new Object[]{String.valueOf(missing)}));
            }
        } else {
            MessageOverlay.show("请按星图顺序修炼,否则走火入魔！");
        }
    }
}
