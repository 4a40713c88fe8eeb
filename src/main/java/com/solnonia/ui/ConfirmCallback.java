/*
 * Receives the outcome of a ConfirmDialog: confirmed, denied, or cancelled when it is hidden.
 */
package com.solnonia.ui;

public interface ConfirmCallback
{
	void onConfirm(ConfirmDialog dialog);
	
	void onCancel();
	
	void onDeny();
}
