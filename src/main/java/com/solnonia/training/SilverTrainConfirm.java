/*
 * Decides whether a silver training batch of owner.selectedCount can be sent. It uses
 * GameScreen.difficulty as the free allowance and Entity.current().valueSlot1 as the silver
 * balance. startTraining runs the check at once when the dialog's check box is ticked; otherwise
 * it shows the dialog with title as its text, and onConfirm runs the same check.
 * SpiritTrainScene.showMessage sets title.
 */
package com.solnonia.training;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * 银币培养确认
 * 
 */
final class SilverTrainConfirm implements ConfirmCallback {
	final FreeTrainScene owner;
	final ConfirmDialog dialog;
	String title;
	
	

	SilverTrainConfirm(FreeTrainScene scene) {
		this.owner = scene;
		this.dialog = new ConfirmDialog();
		// Stays empty until SpiritTrainScene.showMessage supplies the dialog text.
		this.title = "";
	}

	@Override
	public final void onConfirm(ConfirmDialog dialog) {
		// When the free allowance covers the whole batch, the request is sent without checking
		// silver.
		if ((GameScreen.difficulty - owner.selectedCount) >= 0) {
			MountController.trainMount((byte) 0, owner.selectedCount);
			TipDialog.show();
		} else {
			// Only the trainings beyond the free allowance are charged; with a cost of 100, a
			// batch of 5 and 2 free, 300 silver is needed.
			int _trainValue = GameScreen.spiritTrainScene.trainState.silverCost
					* owner.selectedCount - (GameScreen.spiritTrainScene.trainState.silverCost * GameScreen.difficulty);
			// With too little silver, only a message is shown and no request is sent.
			boolean flag = (Entity.current().valueSlot1 >= _trainValue);

			if (!flag) {
				MessageOverlay.show("您没有足够的银币!");
			} else {
				MountController.trainMount((byte) 0, owner.selectedCount);
				TipDialog.show();
			}
		}
	}

	final boolean startTraining() {
		if (dialog.isChecked()) {
			if ((GameScreen.difficulty - owner.selectedCount) >= 0) {
				MountController.trainMount((byte) 0, owner.selectedCount);
				TipDialog.show();
			} else {
				int _trainValue = GameScreen.spiritTrainScene.trainState.silverCost
						* owner.selectedCount - (GameScreen.spiritTrainScene.trainState.silverCost * GameScreen.difficulty);
				boolean flag = (Entity.current().valueSlot1 >= _trainValue);

				if (!flag) {
					MessageOverlay.show("您没有足够的银币!");
				} else {
					MountController.trainMount((byte) 0, owner.selectedCount);
					TipDialog.show();
				}
			}
		} else {
			dialog.show("银币培养", title, this);
			// Returning true means the request now waits for the player to answer the dialog.
			return true;
		}

		return false;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onDeny() {
	}
}
