/*
 * Keeps a vertical column of feature buttons, 75 wide and 75 per item, that a Tween2 slides on and
 * off near the screen's bottom-right corner. Items are held twice: a map keyed by type id that
 * rejects duplicates, and a sorted list that sets paint, label and touch order. slideIn and
 * slideOut start the tween, onTick advances it while visible, and paint copies its position before
 * stacking the items.
 */
package com.solnonia.activity;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.Tween2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ListPanel extends FeatureButton {
    private final HashMap itemsById = new HashMap(3);
    public final List<FeatureButton> items = new ArrayList(3);
    public final Tween2 layout = new Tween2();

    /**
     * Returns null when the id is absent; otherwise removes it from both collections and shrinks
     * the height, e.g. from 3 items (225) to 2 (150).
     */
    public final FeatureButton removeById(short id) {
        if (!itemsById.containsKey(id)) {
            return null;
        }
        FeatureButton widget = (FeatureButton) itemsById.remove(Short.valueOf(id));
        items.remove(widget);
        setSize(75, items.size() * 75);
        return widget;
    }

    public final void clear() {
        items.clear();
        itemsById.clear();
    }

    /**
     * An item whose type id is already present is ignored, so the first one added stays.
     */
    public final void addItem(FeatureButton widget) {
        if (!itemsById.containsKey(widget.getTypeId())) {
            itemsById.put(widget.getTypeId(), widget);
            items.add(widget);
            // Sorting on every insert keeps the order that paint, drawLabel and handleTouch walk.
            Collections.sort(items);
            setSize(75, items.size() * 75);
        }
    }

    @Override
    public final void paint(Renderer renderer, int i) {
        setPosition(layout.getX(), layout.getY());
        for (int i2 = 0; i2 < items.size(); i2++) {
            FeatureButton widget = (FeatureButton) items.get(i2);
            // Slot i sits at posY plus i times the item height; a pressed item is drawn 5 px
            // higher than its slot.
            if (widget.isPressed()) {
                widget.setPosition(posX, (posY - 5) + (widget.getHeight() * i2));
            } else {
                widget.setPosition(posX, posY + (widget.getHeight() * i2));
            }
            // Items reaching into the bottom 75 px of the screen are positioned but not painted.
            if (widget.getPosY() < EngineDispatcher.getScreenHeight() - 75) {
                widget.paint(renderer, i);
            }
        }
    }

    @Override
    public final void setActive(boolean a) {
        for (int i = 0; i < items.size(); i++) {
            ((FeatureButton) items.get(i)).setActive(a);
        }
        super.setActive(a);
    }

    @Override
    public final void reset() {
        // Both x values sit at the screen width and both y values at the screen height, so the
        // column starts past the right edge.
        layout.start(false, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight(), EngineDispatcher.getScreenHeight());
    }

    @Override
    public final void drawLabel(Renderer renderer, int layerType) {
        for (int i = 0; i < items.size(); i++) {
            FeatureButton item = (FeatureButton) items.get(i);
            if (item.isVisible() && item.isEnabled()) {
                item.drawLabel(renderer, layerType);
            }
        }
    }

    @Override
    public final void onTick(int signal) {
        if (this.visible) {
            this.layout.stepToward(20, 2);
        }
    }

    public final void slideIn() {
        // The x pair stays 75 px from the right edge; the y pair runs from the screen bottom to 75
        // px plus the panel height above it, e.g. 800 and 800-75-225=500 for three items.
        layout.start(true, EngineDispatcher.getScreenWidth() - 75, EngineDispatcher.getScreenWidth() - 75, EngineDispatcher.getScreenHeight(), (EngineDispatcher.getScreenHeight() - 75) - height);
        if (GameScreen.killListPanel.isVisible()) {
            GameScreen.killListPanel.onSlideIn();
        }
    }

    public final void slideOut() {
        layout.start(false, EngineDispatcher.getScreenWidth() - 75, EngineDispatcher.getScreenWidth() - 75, (EngineDispatcher.getScreenHeight() - 75) - height, EngineDispatcher.getScreenHeight());
        if (GameScreen.killListPanel.isVisible()) {
            GameScreen.killListPanel.onSlideOut();
        }
    }

    public final boolean isExpanded() {
        return this.layout.isAtTarget();
    }

    public final boolean isCollapsed() {
        return this.layout.isAnimating();
    }

    @Override
    public final boolean handleTouch(TouchEvent touchEvent) {
        // Touches count only while visible and while the tween reports both isAtTarget and
        // isAnimating; the first item in sorted order that handles it stops the loop.
        if (!this.visible || !this.layout.isAtTarget() || !this.layout.isAnimating()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (((FeatureButton) items.get(i)).handleTouch(touchEvent)) {
                return true;
            }
        }
        return false;
    }

    /*
     * The task registry places and removes the icons of area 3 (right column) through these.
     */

    public final void addIcon(FeatureButton widget) {
        addItem(widget);
    }

    public final FeatureButton removeIcon(short id) {
        return removeById(id);
    }

    /**
     * Re-sorts and resizes without adding an item, since addItem sorts only on insertion.
     */
    public final void updateLayout() {
        Collections.sort(items);
        setSize(75, items.size() * 75);
    }
}
