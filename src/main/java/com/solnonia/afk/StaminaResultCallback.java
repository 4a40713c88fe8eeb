/*
 * Handles the stamina prompt choice: -1 triggers function 601 through ActionDispatcher, and any
 * other choice is ignored. The byte constructor only forwards to the private one.
 */
package com.solnonia.afk;

import com.solnonia.ActionDispatcher;
import com.solnonia.widget.SelectionListener;

final class StaminaResultCallback implements SelectionListener {
	private StaminaResultCallback() {
	}

	StaminaResultCallback(byte unused) {
		this();
	}

	@Override
	public final void onSelect(int choice) {
		if (choice == -1) {
			short functionId = 601;
			ActionDispatcher.triggerFunction(functionId);
		}

	}
}
