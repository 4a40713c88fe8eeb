/*
 * A row of shortcut buttons, unique by type id and sorted, that slides in from the right edge 75
 * pixels above the bottom. The row is sized at 75 pixels per item. showPanel and hidePanel start
 * the slide and, alongside it, move the message bar and disable or enable the task panel. Both
 * keep this panel in the scene list through showCity. After a hide has settled, onTick calls
 * showEffects once so the effect panel takes this panel's place.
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

/**
 * 快捷按钮列
 */
public final class WidgetPanel extends FeatureButton {

    public final Tween2 layout;
    public final List<FeatureButton> items;
    /**
     * Index by type id, used by addItem to reject duplicates; it must stay in step with items.
     */
    private final HashMap<Short, FeatureButton> itemsById;
    /**
     * False only from hidePanel until onTick sees the hide settled. It starts true so nothing
     * fires before a hide.
     */
    private boolean cityShown;

    public WidgetPanel() {
        cityShown = true;
        items = new ArrayList<FeatureButton>(7);
        layout = new Tween2();
        itemsById = new HashMap<Short, FeatureButton>(7);
    }

    public final FeatureButton removeItem(short id) {
        if (itemsById.containsKey(id)) {
            FeatureButton item = itemsById.remove(id);
            items.remove(item);
            // Width is 75 per remaining item, so 4 items give 300.
            setSize(items.size() * 75, 75);
            return item;
        } else {
            return null;
        }
    }

    public final void clearAll() {
        items.clear();
        itemsById.clear();
    }

    @Override
    public final void onTick(int tick) {
        if (enabled) {
            layout.stepToward(20, 2);
            if (layout.isAtTarget() && !layout.isAnimating() && !cityShown) {
                cityShown = true;
                GameScreen.world.showEffects();
            }
        }
    }

    public final void addItem(FeatureButton item) {
        // A later item with a type id that is already present is ignored.
        if (!itemsById.containsKey(item.getTypeId())) {
            itemsById.put(item.getTypeId(), item);
            items.add(item);
            Collections.sort(items);
            setSize(items.size() * 75, 75);
        }
    }

    @Override
    public final void paint(Renderer g, int tick) {
        setPosition(layout.getX(), layout.getY());
        // Items are laid out only while the effect panel is out of the scene list, but the row's
        // own position follows the tween every frame.
        if (!GameScreen.world.isCityShown()) {
            for (int i = 0; i < items.size(); i++) {
                FeatureButton w = items.get(i);
                if (w.isPressed()) {
                    // Item i sits at posX + i times its width and is raised 5 pixels while
                    // pressed. Items whose x is not below screen width - 75 are not painted, so
                    // the row appears to enter from the edge.
                    w.setPosition(posX + w.getWidth() * i, posY - 5);
                } else {
                    w.setPosition(posX + w.getWidth() * i, posY);
                }
                if (w.getPosX() < EngineDispatcher.getScreenWidth() - 75) {
                    w.paint(g, tick);
                }
            }
        }
    }

    @Override
    public final void setActive(boolean active) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setActive(active);
        }
        super.setActive(active);
    }

    @Override
    public final boolean handleTouch(TouchEvent evt) {
        // Items receive touches only while enabled and while the layout reports both isAtTarget
        // and isAnimating; otherwise the touch is not consumed.
        if (enabled && layout.isAtTarget() && layout.isAnimating()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).handleTouch(evt)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void setup() {
        // The tween starts and ends at the screen's bottom-right corner, which keeps the row off
        // screen until showPanel.
        layout.start(false, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenWidth(),
                EngineDispatcher.getScreenHeight(), EngineDispatcher.getScreenHeight());
    }

    @Override
    public final void drawLabel(Renderer g, int tick) {
        for (int i = 0; i < items.size(); i++) {
            FeatureButton w = items.get(i);
            if (w.isVisible()) {
                w.drawLabel(g, tick);
            }
        }
    }

    public final void showPanel() {
        GameScreen.world.showCity();
        // Slides x from the screen edge to screenWidth - 75 - width, at y = screenHeight - 75. For
        // example, screen 800 with 4 items (width 300) ends at x 425.
        layout.start(true, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenWidth() - 75 - width,
                EngineDispatcher.getScreenHeight() - 75, EngineDispatcher.getScreenHeight() - 75);
        // While the row is out, the message bar moves down off screen and the task panel is
        // disabled; hidePanel undoes both.
        GameScreen.world.msgBox.showFrame();
        GameScreen.taskPanel.setEnabled(false);
    }

    public final void hidePanel() {
        GameScreen.world.showCity();
        // Arms onTick to call showEffects once this slide settles.
        cityShown = false;
        layout.start(false, EngineDispatcher.getScreenWidth() - 75 - width, EngineDispatcher.getScreenWidth(),
                EngineDispatcher.getScreenHeight() - 75, EngineDispatcher.getScreenHeight() - 75);
        GameScreen.world.msgBox.layoutFrame();
        GameScreen.taskPanel.setEnabled(true);
    }

    public final void slideIn() {
        showPanel();
    }

    public final void slideOut() {
        hidePanel();
    }

    public final boolean isShownFlag() {
        return layout.isAtTarget();
    }

    public final boolean isAnimating() {
        return layout.isAnimating();
    }

    /*
     * The task registry places and removes the icons of area 2 (bottom bar) through these.
     */

    public final void addIcon(FeatureButton item) {
        addItem(item);
    }

    public final FeatureButton removeIcon(short id) {
        return removeItem(id);
    }

    public final void updateLayout() {
        // Re-sorts after items changed order and recomputes the 75-per-item width.
        Collections.sort(items);
        setSize(items.size() * 75, 75);
    }
}
