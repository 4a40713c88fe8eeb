/*
 * A button that holds child buttons and passes setActive to each child before itself. Its setup
 * and static init do nothing, and clearChildren empties the child list.
 */
package com.solnonia.activity;

import com.solnonia.widget.feature.FeatureButton;

import java.util.ArrayList;

/**
 * 特效面板
 */
public final class EffectPanel extends FeatureButton {

    public final ArrayList<FeatureButton> children;


    public EffectPanel() {
        children = new ArrayList<FeatureButton>(3);
    }

    public static void init() {
    }

    @Override
    public final void setActive(boolean active) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setActive(active);
        }
        super.setActive(active);
    }

    @Override
    public final void setup() {
    }

    public final void clearChildren() {
        children.clear();
    }
}
