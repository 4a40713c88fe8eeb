/*
 * Callback run by SelectPanel.selectIndex after each valid selection.
 */
package com.cyvolia.kvm.engine.widget;

public interface SelectListener {
    void onSelected(SelectPanel selectPanel);
}
