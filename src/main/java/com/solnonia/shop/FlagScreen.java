package com.solnonia.shop;

import com.cyvolia.kvm.engine.ui.Screen;

/**
 * Screen holding only a selected flag, false at first.
 */
class FlagScreen extends Screen {

    public FlagScreen() {
    }
    boolean selected;
}
