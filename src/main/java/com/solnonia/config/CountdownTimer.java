/*
 * Millisecond countdown timers that all read one shared clock. tickAll stores System.nanoTime in a
 * static field, and each query (totalSeconds, isFinished, toString) recomputes a timer's remaining
 * time against that stored value, so time only moves between tickAll calls. start takes the last
 * stored value as the timer's origin. Given a callback, start also enters the timer into a static
 * registry keyed by id. Each tickAll fires and unregisters the callbacks of registered timers that
 * have finished.
 */
package com.solnonia.config;

import java.util.HashMap;
import java.util.Iterator;

public final class CountdownTimer {
    private static int nextId;
    /**
     * Only tickAll writes this. tickAll must run once before start; otherwise the origin is 0 and
     * the first elapsed time is nanoTime's arbitrary value.
     */
    private static long lastNanos;
    /**
     * Maps the boxed int id to its timer and holds only timers with an attached callback, which
     * are the only ones tickAll checks.
     */
    protected static final HashMap registry = new HashMap();

    protected int remaining;
    protected int duration;
    private long startNanos;
    private Callback callback;
    private boolean running = true;
    private StringBuilder buffer = new StringBuilder();
    protected boolean showHours;
    protected boolean showMinutes;
    private final int id;

    public CountdownTimer() {
        this(true, true);
    }

    public CountdownTimer(boolean showHours, boolean showMinutes) {
        this.showHours = showHours;
        // Hours imply minutes, so new CountdownTimer(true, false) still gets showMinutes true.
        this.showMinutes = showMinutes | showHours;
        this.id = nextId();
    }

    /**
     * A non-null callback replaces any earlier one and puts the timer in the registry again. Null
     * drops the callback and unregisters the timer, and does nothing when no callback was
     * attached.
     */
    private void attach(final Callback newCallback) {
        if (newCallback != null) {
            this.callback = newCallback;
            registry.put(id, this);
        } else if (this.callback != null) {
            final Callback previous = callback;
            callback = null;
            registry.remove((Object) id);
        }
    }

    /**
     * Pads to two digits: 7 gives "07", and 0 or a negative value gives "00". Values over 99 are
     * written in full, so 120 hours print as "120".
     */
    private void appendTwoDigits(final int value) {
        if (value > 0) {
            if (value > 9) {
                buffer.append(value);
            } else {
                buffer.append('0').append(value);
            }
        } else {
            buffer.append('0').append('0');
        }
    }

    private void setDurationMillis(final long millis) {
        // Negative input clamps to 0, which leaves the timer already finished; remaining and
        // duration start out equal.
        remaining = (int) (duration = (int) ((millis < 0L) ? 0L : millis));
    }

    // Refreshes the shared clock and fires the callbacks of finished timers.
    public static void tickAll() {
        lastNanos = java.lang.System.nanoTime();
        if (registry.size() > 0) {
            final Object[] timers = registry.values().toArray();
            for (int i = 0; i < timers.length; i++) {
                final CountdownTimer timer = (CountdownTimer) timers[i];
                final Callback fired = timer.callback;
                if (fired != null && timer.isFinished()) {
                    // Iterating a snapshot and detaching before firing lets the callback
                    // register timers, including this one, without being undone.
                    timer.callback = null;
                    registry.remove((Object) timer.id);
                    fired.onFinish();
                }
            }
        }
    }

    private static synchronized int nextId() {
        return nextId++;
    }

    private void updateRemaining() {
        if (running && remaining > 0) {
            // Elapsed time is the last tick minus the origin, in whole milliseconds. For example,
            // duration 5000 with ticks 3.2 s apart gives remaining 1800. At 0 running turns false,
            // so later queries keep it at 0.
            final int elapsedMillis = (int) ((lastNanos - startNanos) / 1000000L);
            remaining = duration - elapsedMillis;
            if (remaining <= 0) {
                remaining = 0;
                running = false;
            }
        }
    }

    /**
     * Zeroes the time but leaves any callback registered, so the next tickAll fires it because the
     * timer now counts as finished.
     */
    public final void reset() {
        setDurationMillis(0L);
    }

    public final void startSeconds(final int seconds) {
        // Multiplying by 1000L widens to long first, so large second counts do not overflow int
        // before the call.
        start(seconds * 1000L, null);
    }

    public final void startMillis(final long millis) {
        start(millis, null);
    }

    public final void start(final long millis, final Callback onFinish) {
        setDurationMillis(millis);
        startNanos = lastNanos;
        running = true;
        attach(onFinish);
    }

    public final int secondsPart() {
        return this.totalSeconds() % 60;
    }

    public final int minutesPart() {
        return this.totalSeconds() / 60 % 60;
    }

    public final int hoursPart() {
        return this.totalSeconds() / 3600;
    }

    public final int totalSeconds() {
        this.updateRemaining();
        return this.remaining / 1000;
    }

    public final void pause() {
        // Freezes remaining at the value the last query computed; only start sets running again.
        this.running = false;
    }

    /**
     * Unlike reset, stop also detaches the callback, so the callback never fires.
     */
    public final void stop() {
        this.remaining = 0;
        this.duration = 0;
        this.running = false;
        this.attach(null);
    }

    public final String display() {
        return this.toString();
    }

    public final boolean isFinished() {
        this.updateRemaining();
        // A timer that was never started has remaining 0 and counts as finished.
        return this.remaining <= 0;
    }

    @Override
    public final String toString() {
        this.updateRemaining();
        String text;
        if (this.remaining > 0) {
            // Rounds to the nearest second while totalSeconds truncates: 1500 ms shows 2 but
            // totalSeconds returns 1. For example, 3725400 ms gives 3725 s, shown as "01:02:05"
            // with hours, "62:05" with minutes only, else "3725".
            final int seconds = (this.remaining + 500) / 1000;
            this.buffer.setLength(0);
            if (this.showHours) {
                this.appendTwoDigits(seconds / 3600);
                this.buffer.append(':');
                this.appendTwoDigits(seconds / 60 % 60);
                this.buffer.append(':');
                this.appendTwoDigits(seconds % 60);
                text = this.buffer.toString();
            } else if (this.showMinutes) {
                this.appendTwoDigits(seconds / 60);
                this.buffer.append(':');
                this.appendTwoDigits(seconds % 60);
                text = this.buffer.toString();
            } else {
                text = this.buffer.append(seconds).toString();
            }
        } else {
            text = this.showHours ? "00:00:00" : (this.showMinutes ? "00:00" : "0");
        }
        return text;
    }

    // Other spellings callers use

    public final void setSeconds(final int seconds) {
        this.startSeconds(seconds);
    }

    public final boolean isReady() {
        return this.isFinished();
    }
}
