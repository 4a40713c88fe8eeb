/*
 * One listener shared by the soul card slot, both material slots, the material selector and the
 * two step buttons of a SoulPurifyPanel, telling them apart by widget identity. The soul slot and
 * selector send open and refresh requests, the material slots show an item tip, and the step
 * buttons move the material quantity between 1 and the selector's level and rebuild the
 * success-rate text.
 */
package com.solnonia.audio;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class PurifyClickHandler extends EmptyEventListener {
    final SoulPurifyPanel panel;

    PurifyClickHandler(final SoulPurifyPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onHit(final Widget component, final TouchEvent touchEvent) {
        if (component == this.panel.soulCardSlot) {
            final SoulPanel screen = this.panel.screen;
            SoulPanel.sendOpen();
        }
        else if (component == this.panel.materialSelector) {
            final SoulPanel screen2 = this.panel.screen;
            SoulPanel.sendRefresh();
        }
        else if (component == this.panel.confirmButton) {
            final int quantity = this.panel.materialSelector.getQuantity();
            // Raising is allowed only while the new quantity stays within the selector's level and
            // a material is chosen: quantity 2 with level 3 becomes 3, while at 3 the maximum
            // message shows instead.
            if (quantity + 1 <= this.panel.materialSelector.getLevel() && this.panel.materialSelector.getItemId() > 0) {
                this.panel.materialSelector.setQuantity(quantity + 1);
                // The success rate is the refine item's price times the quantity; a price of 5
                // with quantity 3 shows 15%.
                this.panel.resultText = "当前净化成功率：" + SoulPanel.refineItem.price * this.panel.materialSelector.getQuantity() + "%";
            }
            else if (this.panel.materialSelector.getItemId() > 0) {
                MessageOverlay.show("所选净化材料数量最大为：" + this.panel.materialSelector.getLevel());
            }
        }
        else if (component == this.panel.cancelButton) {
            final int quantity2 = this.panel.materialSelector.getQuantity();
            // Lowering stops at 1: at quantity 1 the minimum message shows instead; with no
            // material chosen, both step buttons do nothing at all.
            if (quantity2 - 1 > 0 && this.panel.materialSelector.getItemId() > 0) {
                this.panel.materialSelector.setQuantity(quantity2 - 1);
                this.panel.resultText = "当前净化成功率：" + SoulPanel.refineItem.price * this.panel.materialSelector.getQuantity() + "%";
            }
            else if (this.panel.materialSelector.getItemId() > 0) {
                MessageOverlay.show("所选净化材料数量最小为：1");
            }
        }
        else if (component == this.panel.materialSlotA) {
            if (this.panel.materialSlotA.getItemId() > 0) {
                // A tip is shown only when the slot holds an item, using the current entity's id.
                ItemGridPanel.cellTemplate.showItemTip(Entity.current().id, false, this.panel.materialSlotA.getItemId(), 0L);
            }
        }
        else if (component == this.panel.materialSlotB && this.panel.materialSlotB.getItemId() > 0) {
            ItemGridPanel.cellTemplate.showItemTip(Entity.current().id, false, this.panel.materialSlotB.getItemId(), 0L);
        }
    }
}
