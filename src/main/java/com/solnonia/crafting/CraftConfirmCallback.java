/*
 * Handles the answer to the craft confirmation dialog: on button 0 it checks that the selected
 * recipe's materials suffice, then either sends the craft request or shows a message.
 */
package com.solnonia.crafting;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;

final class CraftConfirmCallback implements DialogCallback {
    final CraftScreen owner;

    CraftConfirmCallback(CraftScreen owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onResult(Dialog dialog, int buttonId) {
        if (buttonId == 0) {
            // Null entries are skipped, so an empty or all-null material array counts as ready. A
            // single entry with owned 3 and required 5 makes the result false.
            boolean materialsReady = true;
            for (int i = 0; i < owner.selectedRecipe.materials.length; i++) {
                Ingredient ingredient = owner.selectedRecipe.materials[i];
                if (ingredient != null) {
                    materialsReady &= ingredient.owned >= ingredient.required;
                }
            }
            if (materialsReady) {
                ProtocolHandler.INSTANCE.requestCraft(Entity.current().id, owner.selectedRecipe.template.wins, owner.selectedRecipe.quantity);
            } else {
                MessageOverlay.show("\u6750\u6599\u4e0d\u8db3\uff01");
            }
        }
        // Returns true for every button, including when no request is sent.
        return true;
    }
}
