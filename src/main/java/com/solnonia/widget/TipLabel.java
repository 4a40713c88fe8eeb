package com.solnonia.widget;

import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;

import java.util.List;

/**
 * Text label that can show a guide bubble next to it.
 */
public class TipLabel extends TextLabel2 {

    /**
     * Whether children are drawn by {@link #paintChildren}.
     */
    private final boolean drawEnabled;

    /**
     * Whether a bubble has been shown.
     */
    private boolean active;

    /**
     * Animation offset for bubble oscillation.
     */
    int offset;

    /**
     * Tip bubble instance, created on demand.
     */
    BubbleItem bubble;

    /**
     * Whether to draw the highlight frame around the label.
     */
    boolean showFrame;

    // ── Constructors ──────────────────────────────────────────

    public TipLabel(String text, boolean guard) {
        // drawEnabled is fixed at construction; when false the bubble is never drawn through
        // paintChildren.
        super(text);
        this.drawEnabled = guard;
    }

    public TipLabel(boolean guard) {
        this.drawEnabled = guard;
    }

    /**
     * Create (if necessary) and position a tip bubble on the given side.
     *
     * @throws NullPointerException if the content is empty
     */
    private void showBubbleAt(int node, String content) {
        if (TextUtil.isEmpty(content)) {
            // An empty bubble text is rejected with NullPointerException, before any state
            // changes.
            throw new NullPointerException("引导内容为空");
        }

        if (this.bubble == null) {
            this.bubble = new BubbleItem();
        }

        // active is reset by hideBubble but not by setShowFrame(false).
        this.active = true;
        this.bubble.layoutContent(node, content);

        // Show frame border
        this.setShowFrame(true);
        // The same bubble is re-added on every call; it is created only once and reused.
        this.add(this.bubble);

        // Position bubble relative to the label (6 cases)
        switch (node) {
            case 0:
                // Right
                this.bubble.setPosition(this.width, (this.height - this.bubble.getHeight()) / 2);
                break;
            case 1:
                // Left
                this.bubble.setPosition(-this.bubble.getWidth(),
                        (this.height - this.bubble.getHeight()) / 2);
                break;
            case 2:
                // Below
                this.bubble.setPosition(0, this.height);
                break;
            case 3:
                // Above
                this.bubble.setPosition(0, -this.bubble.getHeight());
                break;
            case 4:
                // Below, shifted left
                this.bubble.setPosition(-this.bubble.getWidth() / 2, this.height);
                break;
            case 5:
                // Above, shifted left
                this.bubble.setPosition(-this.bubble.getWidth() / 2,
                        -this.bubble.getHeight());
                break;
        }
    }

    /**
     * Show a tip bubble on the given side.
     *
     * @param node    bubble direction (0=right, 1=left, etc.)
     * @param content bubble text
     */
    public final void setBubble(int node, String content) {
        this.showBubbleAt(node, content);
    }

    /**
     * Paints the label, then the highlight frame.
     */
    @Override
    public void paintSelf(Renderer r, int x, int y, int c) {
        super.paintSelf(r, x, y, c);
        this.drawFrame(r, x, y, c);
    }

    /**
     * Set the frame visibility (showFrame field).
     * <p>
     * When false, the bubble is removed.
     *
     * @param show whether to show the frame/border
     */
    public final void setShowFrame(boolean show) {
        this.showFrame = show;
        if (!this.showFrame) {
            // Removes the bubble even if it was never created, passing null to remove.
            this.remove(this.bubble);
        }
    }

    /**
     * Alias for {@link #showBubbleAt(int, String)}.
     *
     * @param node    bubble direction (0=right, 1=left, etc.)
     * @param content bubble text
     */
    public final void showBubble(int node, String content) {
        this.showBubbleAt(node, content);
    }

    /**
     * Draws the children unless the task manager is running or drawing is disabled.
     */
    @Override
    public final void paintChildren(Renderer r, int x, int y, int c) {
        // Children, including the bubble, are hidden while the task manager runs.
        if (!TaskManager.instance.isRunning() && this.drawEnabled) {
            this.drawVisibleChildren(r, x, y, c);
        }
    }

    /**
     * Draw the highlight frame around the label.
     */
    protected void drawFrame(Renderer r, int x, int y, int c) {
        if (this.showFrame) {
            GameScreen.painter.drawGlow(r, x, y, this.width, this.height);
        }
    }

    /**
     * Paint the bubble.
     */
    public final void paintBubble(Renderer r, int x, int y, int c) {
        // Goes through the same checks as drawVisibleChildren, so a null bubble or inactive state
        // draws nothing.
        this.drawBubble(r, this.bubble, x, y, c);
    }

    /**
     * Draws the visible children; bubbles are drawn with their animation offset.
     */
    public final void drawVisibleChildren(Renderer r, int x, int y, int c) {
        for (Widget child : (List<Widget>) this.children) {
            if (child.isVisible()) {
                if (child instanceof BubbleItem) {
                    this.drawBubble(r, (BubbleItem) child, x, y, c);
                } else {
                    child.draw(r, child.getX() + x, child.getY() + y, c);
                }
            }
        }
    }

    /**
     * Query whether the bubble is active and shown.
     */
    public final boolean isBubbleActive() {
        return this.active;
    }

    /**
     * Remove the bubble and hide the frame.
     */
    public final void hideBubble() {
        this.remove(this.bubble);
        this.showFrame = false;
        this.active = false;
    }

    /**
     * Draw the bubble shifted by the animation offset.
     *
     * <p>Every 20 ticks the offset goes 0 → 5 → -5 → 0.
     *
     * <p>Direction mapping:
     * <ul>
     *   <li>0: x minus offset</li>
     *   <li>1: x plus offset</li>
     *   <li>2: y minus offset</li>
     *   <li>3: y plus offset</li>
     *   <li>4: y minus offset</li>
     *   <li>5: y plus offset</li>
     * </ul>
     */
    private void drawBubble(Renderer r, BubbleItem item, int x, int y, int c) {
        // The offset advances only while the bubble is drawn, so it freezes while the task manager
        // runs.
        if (!TaskManager.instance.isRunning() && item != null && this.active) {
            switch (item.direction) {
                // Horizontal bubbles sway along x toward or away from the label, vertical ones
                // along y; directions 4 and 5 match 2 and 3.
                case 0:
                    item.draw(r, item.getX() + x - this.offset, item.getY() + y, c);
                    break;
                case 1:
                    item.draw(r, item.getX() + x + this.offset, item.getY() + y, c);
                    break;
                case 2:
                    item.draw(r, item.getX() + x, item.getY() + y - this.offset, c);
                    break;
                case 3:
                    item.draw(r, item.getX() + x, item.getY() + y + this.offset, c);
                    break;
                case 4:
                    item.draw(r, item.getX() + x, item.getY() + y - this.offset, c);
                    break;
                case 5:
                    item.draw(r, item.getX() + x, item.getY() + y + this.offset, c);
                    break;
                default:
                    break;
            }

            // Update oscillation every 20 ticks
            if (c % 20 == 0) {
                if (this.offset == 0) {
                    this.offset = 5;
                } else if (this.offset == 5) {
                    this.offset = -5;
                } else {
                    this.offset = 0;
                }
            }
        }
    }
}
