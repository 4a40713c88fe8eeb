/*
 * Handles the close of the sell confirmation dialog. On the first button it sends a sale packet
 * for the owner dialog's item, shows a tip and records the item serial in lastRequestId for
 * removeSoldItem. It then hides the owner.
 */
package com.solnonia.widget;

import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.cyvolia.kvm.engine.net.Message2;

final class ConfirmHandler implements DialogCallback {

    final ItemSaleDialog owner;

    ConfirmHandler(ItemSaleDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onResult(Dialog dialog, int buttonIndex) {
        if (buttonIndex == 0) {
            if (this.owner.hasItem) {
                Message2 sell = PacketSender.newPacket(0x1F61);
                sell.writeLong(Entity.current().id);
                // The 1 is the number of entries that follow; the loop below runs once and writes
                // one count and serial pair.
                sell.writeInt(1);
                int itemId = 0;
                while (itemId <= 0) {
                    sell.writeShort(this.owner.count);
                    sell.writeLong(this.owner.itemSerial);
                    ++itemId;
                }
                ServerManager serverManager = ServerManager.instance;
                ServerManager.sendToGame(sell);
                TipDialog.show();
                // removeSoldItem later removes this serial from the player's inventory and sets
                // lastRequestId back to -1.
                this.owner.lastRequestId = this.owner.itemSerial;
            }
            this.owner.setVisible(false);
        }
        // Returns true for every button index, including those that send nothing.
        return true;
    }
}
