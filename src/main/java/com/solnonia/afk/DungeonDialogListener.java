/*
 * Callback for the dungeon screen's confirm dialog: confirming sends the copy request for the
 * owner's current copyId, while cancel and deny do nothing.
 */
package com.solnonia.afk;

import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

final class DungeonDialogListener implements ConfirmCallback {
  final DungeonScreen owner;

  DungeonDialogListener(DungeonScreen screen)
  {
    this.owner = screen;
  }

  @Override
  public final void onConfirm(ConfirmDialog dialog) {
    DungeonScreen.sendCopyRequest(this.owner.copyId);
  }

  @Override
  public final void onCancel() {
  }

  @Override
  public final void onDeny() {
  }
}
