package com.solnonia.session;

/**
 * Callback interface for Dialog button click events.
 */
public interface DialogCallback {
    /**
     * Called when a dialog button is clicked.
     * @return true to dismiss the dialog
     */
    boolean onResult(Dialog source, int buttonIndex);
}
