package com.solnonia.shop;

import com.cyvolia.kvm.engine.widget.PagedListView;

/**
 * PagedListView holding only a selected flag, false at first.
 */
class FlagScreen extends PagedListView {

    public FlagScreen() {
    }
    boolean selected;

    // Other spellings the shop calls
    /** Pages are numbered from 1. */
    final void showPage(int page) {
        selectIndex(page);
    }

    final void initPages() {
        setClipped();
    }
}
