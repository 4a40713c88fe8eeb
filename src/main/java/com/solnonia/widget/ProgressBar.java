package com.solnonia.widget;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;

/**
 * Progress bar widget.
 *
 * <p>Displays a filled bar with a "current/total(percent%)" label.
 */
public class ProgressBar extends SimpleWidget {
    /**
     * Width of the bar.
     */
    private int width;

    /**
     * Height of the bar.
     */
    private int height;

    /**
     * Total/maximum value.
     */
    private long total = 1L;

    /**
     * Current value.
     */
    private long current;

    /**
     * Frame image ID for the bar fill.
     */
    private int frameId = 0x78A;

    /**
     * Whether to show the progress text label.
     */
    public boolean showLabel = true;

    /**
     * Color for the label text.
     */
    public int labelColor = -1;

    /**
     * Style for the label text.
     */
    public int labelStyle;

    /**
     * Set the dimensions of the progress bar.
     */
    @Override
    public final void setSize(int w, int h) {
        // These fields shadow the panel's own dimensions, so the base class size is not updated.
        this.width = w;
        this.height = h;
    }

    /**
     * Set current progress and total value.
     */
    public final void setProgress(long cur, long total) {
        this.current = cur;
        this.total = total;
    }

    /**
     * Paint the progress bar: clips the frame image to the filled portion,
     * draws the label and restores the default font.
     */
    @Override
    public final void paintSelf(Renderer r, int x, int y, int z) {
        SpriteImage frame = ImageCache.load(this.frameId);
        if (frame != null) {
            // Multiplication happens in long before dividing: width 200, current 30, total 120
            // gives 50; current above total overflows the clip width past the bar.
            int fillWidth = this.total == 0L ? 0 : (int) (this.width * this.current / this.total);
            r.clipRect(x, y, fillWidth, this.height);
            if (this.width == frame.getImageWidth() && this.height == frame.getImageHeight()) {
                frame.drawFrame(r, x, y, 0);
            } else {
                frame.drawFrameBasic(r, x, y, this.width, this.height);
            }
            // The clip is cleared only when the frame loaded, because it is only set in that
            // branch.
            r.clear();
        }
        if (this.showLabel) {
            // Font 14 is used for the label and the default palette is always restored afterwards,
            // even when the label is hidden.
            r.setPalette(TextMetrics.forSize(14));
            KnightGameLogic.drawTextOutline(r, this.describeProgress(),
                    x + this.width / 2,
                    y + this.height / 2 - 2,
                    3, this.labelStyle, this.labelColor);
        }
        // restore palette
        r.setPalette(TextMetrics.getDefault());
    }

    /**
     * Set the frame ID for the bar.
     */
    public final void setFrameId(int id) {
        this.frameId = id;
    }

    /**
     * Get the width.
     */
    @Override
    public final int getWidth() {
        return this.width;
    }

    /**
     * Get the current value.
     */
    public final long getCurrent() {
        return this.current;
    }

    /**
     * Get the height.
     */
    @Override
    public final int getHeight() {
        return this.height;
    }

    /**
     * Get the total value.
     */
    public final long getTotal() {
        return this.total;
    }

    /**
     * Returns the formatted progress text: "current/total(percent%)",
     * with the percentage truncated to one decimal place.
     */
    public String describeProgress() {
        // Truncated to one decimal through integer per-mille; 1 of 3 gives 33.3, total 0 gives
        // 0.0; current * 1000 can overflow for very large values.
        float pct = this.total == 0L ? 0.0f : (int) (this.current * 1000L / this.total) / 10.0f;
        return "" + this.current + "/" + this.total + "(" + pct + "%)";
    }

    /** Callers' name for {@link #setFrameId(int)}: the bar's fill image. */
    public final void setBarImage(int id) {
        this.setFrameId(id);
    }
}
