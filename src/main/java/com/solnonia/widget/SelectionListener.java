/*
 * Callback that receives the index of a chosen entry.
 */
package com.solnonia.widget;

public interface SelectionListener {

    void onSelect(int index);
}
