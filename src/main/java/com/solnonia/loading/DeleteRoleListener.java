/*
 * Confirmation callback for deleting a role. Button 0 turns on the loading screen and sends a
 * delete request for the entity at the list screen's selectedIndex, the same index
 * RoleListScreen.onResponse later removes. It returns true for every button.
 */
package com.solnonia.loading;

import com.solnonia.config.Entity;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;

final class DeleteRoleListener implements DialogCallback {
    final RoleListScreen owner;

    DeleteRoleListener(RoleListScreen screen) {
        owner = screen;
    }

    @Override
    public final boolean onResult(Dialog dialog, int button) {
        if (button == 0) {
            GameSession.loadingScreen.setLoading(true);
            RoleListScreen.sendRoleDelete(((Entity) Entity.registry.get(owner.selectedIndex)).id);
        }

        return true;
    }
}
