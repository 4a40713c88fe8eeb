/*
 * One shared dialog that asks whether to buy stamina; showStaminaDialog passes the prompt and a
 * StaminaResultCallback, which handles the chosen option.
 */
package com.solnonia.afk;

import com.solnonia.widget.Dialog;

public final class StaminaDialog {
	private static final StaminaDialog instance = new StaminaDialog();
	private final Dialog dialogBox = new Dialog();
	private final String staminaPrompt = "体力不足，是否购买体力？";
	private final StaminaResultCallback resultHandler = new StaminaResultCallback((byte) 0);

	private StaminaDialog() {
	}

	public static void showStaminaDialog() {
		StaminaDialog.instance.dialogBox.confirm(instance.staminaPrompt, instance.resultHandler);
	}
}
