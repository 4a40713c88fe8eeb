/*
 * Callback for a SelectCountScreen; the chosen value comes from getSelectedCount.
 */
package com.solnonia.companion;

public interface SelectListener {
	void onSelected(SelectCountScreen screen);
}
