/*
 * Bottom-right button whose toggle slides the city panel and the message panel together through
 * refreshButtons, drawing one of two images by world mode and showing a selected state when
 * alerted.
 */
package com.solnonia.activity;

import com.solnonia.network.GameScreen;
import com.solnonia.widget.Tween2;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.Renderer;

public final class RefreshPanel extends FeatureButton {

    public static void refreshButtons() {
        Tween2 spriteState = GameScreen.world.cityPanel.layout;
        Tween2 cooldownState = GameScreen.world.messagePanel.layout;
        // Nothing happens while either panel's tween is short of its target, so the two panels
        // start moving together.
        if (spriteState.isAtTarget() && cooldownState.isAtTarget()) {
            // With getMode() false and the city tween reporting isAnimating, both slide out;
            // otherwise both slide in.
            if (!GameScreen.world.getMode() && GameScreen.world.cityPanel.layout.isAnimating()) {
                GameScreen.world.cityPanel.slideOut();
                GameScreen.world.messagePanel.slideOut();
                return;
            }
            GameScreen.world.cityPanel.slideIn();
            GameScreen.world.messagePanel.slideIn();
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Flush with the bottom-right corner: a 480x800 screen and a 75x75 button give (405, 725).
        setPosition(EngineDispatcher.getScreenWidth() - this.width, EngineDispatcher.getScreenHeight() - this.height);
    }

    @Override
    public final void drawImage(Renderer gc, int timeElapsed) {
        this.imageId = GameScreen.world.getMode() ? 4732 : 3724;
        super.drawImage(gc, timeElapsed);
    }

    /**
     * Highlights the button while an icon folded away in the side panels has a pending hint.
     */
    public final void setAlert(boolean alert) {
        if (alert != isSelected()) {
            setSelected(alert);
        }
    }

    public RefreshPanel() {
        super((short) 175);
    }

    /**
     * Feature 175: folds or unfolds the bottom bar and the right column.
     */
    public final void toggle() {
        refreshButtons();
    }
}
