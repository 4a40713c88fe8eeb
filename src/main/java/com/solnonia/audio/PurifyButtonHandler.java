/*
 * Handles the purify button of a SoulPurifyPanel. With no soul card in the slot (item id 0 or
 * less) it only shows a prompt to pick one. With a card, when the owning screen is busy it opens
 * the panel's confirm dialog, whose PurifyCallback sends the purify request; otherwise it only
 * asks SoulPanel to refresh.
 */
package com.solnonia.audio;

import com.solnonia.MessageOverlay;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

final class PurifyButtonHandler extends EmptyEventListener {
    final SoulPanel screen;
    final SoulPurifyPanel panel;

    PurifyButtonHandler(final SoulPurifyPanel panel, final SoulPanel screen) {
        this.panel = panel;
        this.screen = screen;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        if (this.panel.soulCardSlot.getItemId() > 0) {
            if (this.panel.screen.busy) {
                // The prompt names the chosen material quantity and the refine item's name in
                // ff0000 between the other text parts, so the player sees what will be consumed
                // before confirming.
                this.panel.messageBox.show("温馨提示", HtmlTags.colorize("即将消耗", "26a7c6") + HtmlTags.colorize(this.panel.materialSelector.getQuantity() + "", "ff0000") + HtmlTags.colorize("个", "26a7c6") + HtmlTags.colorize(SoulPanel.refineItem.name, "ff0000") + HtmlTags.colorize("进行净化，是否继续？", "26a7c6"), this.panel.messageCallback);
            }
            else {
                final SoulPanel screen = this.panel.screen;
                SoulPanel.sendRefresh();
            }
        }
        else {
            MessageOverlay.show("请选择魂卡！");
        }
    }

}
