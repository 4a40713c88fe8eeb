package com.solnonia.widget;

import com.solnonia.KnightGameLogic;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;
import com.solnonia.session.Dialog;
import com.solnonia.config.CountdownTimer;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.sprite2.SpritePlayer;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * Singleton wait panel; it is also the callback for its own reconnect prompt, so the dialog result
 * comes back through onResult.
 */
public final class NetworkWaitPanel extends WidgetNode implements DialogCallback {

    public static final NetworkWaitPanel instance = new NetworkWaitPanel();

    /** Loading animation sprite. */
    private SpritePlayer animation = null;

    /** Optional status message below the animation. */
    private String message;
    /**
     * Restarted by showMessage and by the "keep waiting" button; onTick offers the reconnect
     * prompt once it has finished.
     */
    private final CountdownTimer connection = new CountdownTimer();
    private int state;

    /** Reconnect prompt shown on timeout. */
    Dialog dialog = new Dialog();

    public NetworkWaitPanel() {
        setSize(300, 90);
        dialog.setStyle(0);
    }

    /**
     * Draws the background, the loading animation and the optional message.
     */
    @Override
    protected final void paintSelf(Renderer g, int x, int y, int anchor) {
        // Background drawn at stroke 180, then stroke set to 255 for the animation and text; 255
        // is left in place after painting.
        g.setStrokeWidth(180);
        g.setColor(0);
        g.fillRectEx(x, y, width, height, 10, 10);
        g.setStrokeWidth(255);
        if (animation == null) {
            // Created lazily on the first paint and reused afterwards, so later frames continue
            // the same animation.
            animation = new SpritePlayer(112);
        }
        animation.nextFrame();
        // Horizontal position comes from the engine loading position, not from x, so the sprite
        // ignores where the panel itself sits.
        animation.draw(g, EngineDispatcher.getLoadingX(), animation.getHeight() + y);
        String msg = message;
        if (msg != null) {
            g.setPalette(TextMetrics.getDefault());
            KnightGameLogic.drawTextOutline(g, msg,  x + width / 2,animation.getHeight() + y + 30,3,0,-1);
        }
    }

    /**
     * Shows a message and starts the countdown timer.
     *
     * @param msg status message text
     */
    public final void showMessage(String msg) {
        message = msg;
        // state doubles as the countdown length in seconds: 120, as the loading screen waits.
        state=120;
        // Starting the timer before open() means the first tick already sees a running countdown.
        connection.startSeconds(state);
        open();
    }

    /**
     * Sets visibility and hides the dialog.
     */
    @Override
    public final void setShown(boolean v) {
        super.setShown(v);
        // Hiding or showing the panel always closes the reconnect prompt too, so it cannot outlive
        // a hide.
        dialog.setShown(false);
    }

    @Override
    public final boolean onResult(Dialog d, int buttonIndex) {
        // Button 0 restarts the countdown with the same state; button 1 confirms the disconnect;
        // any other index is ignored. Returning true in every case.
        if (buttonIndex == 0) {
            connection.startSeconds(state);
        } else if (buttonIndex == 1) {
            GameSession.confirmDisconnect();
        }
        return true;
    }

    /**
     * Shows a reconnect dialog when the countdown expires.
     */
    @Override
    protected final void onUpdate(int ticks) {
        CountdownTimer t = connection;
        if (t.isFinished()) {
            Dialog d = dialog;
            // The visibility check stops the prompt from being reopened on every tick while it is
            // already on screen.
            if (!d.isVisible()) {
                d.showThreeButtons("网络超时，可能网络已经中断", "继续等待",
                        "重新登录", this);
                return;
            }
        }
    }

    public final void hide() {
        setShown(false);
    }
}
