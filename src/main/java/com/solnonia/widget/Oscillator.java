package com.solnonia.widget;

/**
 * Produces a value that sweeps between 0 and 255 and reverses
 * its direction each time it reaches an end.
 */
public final class Oscillator {
    /**
     * Callback for direction changes.
     */
    public Listener listener;

    private int counter;
    private boolean flipped;

    /**
     * Advance the oscillator by {@code speed} units.
     *
     * @param speed step size; above 255 yields 255, 0 yields 128, negative yields 0
     * @return current value (0-255)
     */
    public final int advance(int speed) {
        // Compute eased value based on current phase
        int easedValue = 0;
        // Only speeds 1..255 advance the phase; out-of-range speeds return a constant and leave
        // state unchanged.
        if (speed > 0 && speed <= 255) {
            int trig = counter % 255;
            // flipped: ascending, otherwise descending
            easedValue = this.flipped
                    ? trig
                    : 255 - trig;
            // Check if we are close enough to 255 to trigger flip
            if (trig >= 255 - speed) {
                // Reversal resets the counter to 0, so the value jumps to the other end; with
                // speed 100 the sequence is 255, 155, 55, then 0.
                this.flipped = !this.flipped;
                this.counter = 0;
                // The listener is read but never invoked.
                if (this.listener != null) {
                    Listener l = this.listener;
                    boolean currentState = this.flipped;
                }
            }
            this.counter += speed;
        } else if (speed >= 0) {
            // Speeds above 255 return 255 and speed 0 returns 128; negative speeds fall through
            // and return 0.
            easedValue = speed > 255 ? 255 : 128;
        }
        return easedValue;
    }
}
