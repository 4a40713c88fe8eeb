/*
 * Handles the answer from RecommendController's confirm dialog according to its mode. Mode 1 only
 * logs the choice. In mode 2, a confirm (selection 0) sends a disband request for the player whose
 * avatar is checked in the apprentice panel.
 */
package com.solnonia.friend;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.platform.KnightLog;

/** 处理关于师徒的对话框的回调接口实现。 */
final class ConfirmResultCallback implements DialogCallback {

  final RecommendController owner;

  ConfirmResultCallback(RecommendController controller) {
    owner = controller;
  }

  @Override
  public final boolean onResult(Dialog d, int sel) {
    if (owner.mode == 1) {

      if (sel == 0) {
        KnightLog.log("同意建立师徒关系");
      } else {
        KnightLog.log("拒绝建立师徒关系");
      }
    } else if (owner.mode == 2) {

      if (sel == 0) {
        KnightLog.log("同意解除师徒关系");
        long selId = GameScreen.relationScreen.apprenticePanel.selectedId();
        ApprenticePanel.disbandRelation(selId);
      } else {
        KnightLog.log("拒绝解除师徒关系");
      }
    }
    // Returns true for every selection and mode.
    return true;
  }
}
