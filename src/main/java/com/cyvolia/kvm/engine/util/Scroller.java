/*
 * Turns pointer samples into scroll motion for list views. track receives each touch sample with
 * its action (0 down, 2 move, 1 up). While the pointer is down, every move is stored as pending
 * travel, and the view collects it on its next frame through applyX or applyY, which add it to the
 * view's offset: dragging up or left lowers the offset, as the views expect. On release the recent
 * pointer speed becomes a fling that keeps adding travel on later frames, slowing at a constant
 * rate until it stops, or until the view stops that axis with stopX or stopY (for example at the
 * end of its content). A new down catches a running fling.
 */
package com.cyvolia.kvm.engine.util;

public final class Scroller {

    /** Touch actions as TouchEvent carries them. */
    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_MOVE = 2;

    /** Release speeds below this many pixels per millisecond do not fling. */
    private static final float MIN_FLING_SPEED = 0.15f;
    /** Fling speeds are capped at this many pixels per millisecond. */
    private static final float MAX_FLING_SPEED = 4.0f;
    /** Fling slow-down in pixels per millisecond, per millisecond. */
    private static final float DECELERATION = 0.004f;
    /** A pointer held still this long before release drops the fling. */
    private static final long REST_MILLIS = 100L;
    /** Longer gaps between frames are counted as this long, so a fling resumes, not jumps. */
    private static final long MAX_FRAME_MILLIS = 50L;

    private final Axis x = new Axis();
    private final Axis y = new Axis();
    private boolean down;
    private int lastX;
    private int lastY;
    private long lastMoveTime;

    /** Motion along one axis: travel waiting for the view, and the fling state. */
    private static final class Axis {
        int pending;
        /** Pointer speed while dragging, then fling speed, in pixels per millisecond. */
        float velocity;
        boolean flinging;
        long lastApplyTime;
        /** Sub-pixel travel carried to the next frame. */
        float remainder;

        void sample(int delta, long elapsed, boolean fresh) {
            pending += delta;
            float speed = delta / (float) Math.max(1L, elapsed);
            velocity = fresh ? speed : velocity * 0.4f + speed * 0.6f;
        }

        void startFling(long now) {
            float v = Math.max(-MAX_FLING_SPEED, Math.min(MAX_FLING_SPEED, velocity));
            if (Math.abs(v) < MIN_FLING_SPEED) {
                velocity = 0f;
                flinging = false;
                remainder = 0f;
                return;
            }
            velocity = v;
            flinging = true;
            remainder = 0f;
            lastApplyTime = now;
        }

        int apply(int position, long now) {
            position += pending;
            pending = 0;
            if (flinging) {
                long elapsed = Math.min(MAX_FRAME_MILLIS, Math.max(0L, now - lastApplyTime));
                lastApplyTime = now;
                float v0 = velocity;
                float v1 = v0 > 0f ? Math.max(0f, v0 - DECELERATION * elapsed)
                        : Math.min(0f, v0 + DECELERATION * elapsed);
                remainder += (v0 + v1) * 0.5f * elapsed;
                int travel = (int) remainder;
                remainder -= travel;
                position += travel;
                velocity = v1;
                if (v1 == 0f) {
                    flinging = false;
                    remainder = 0f;
                }
            }
            return position;
        }

        void stop() {
            pending = 0;
            velocity = 0f;
            flinging = false;
            remainder = 0f;
        }
    }

    /**
     * Feeds one pointer sample. A down starts tracking and stops any fling; it returns true. A
     * move while tracking adds its travel and returns true, and returns false when no down was
     * tracked (after reset, for example). An up adds its last travel, ends tracking and returns
     * whether it started a fling. Other actions are ignored and return false.
     */
    public synchronized boolean track(int action, int px, int py) {
        long now = now();
        switch (action) {
            case ACTION_DOWN:
                x.stop();
                y.stop();
                down = true;
                lastX = px;
                lastY = py;
                lastMoveTime = now;
                return true;
            case ACTION_MOVE:
            case ACTION_UP: {
                if (!down) {
                    return false;
                }
                long elapsed = now - lastMoveTime;
                if (px != lastX || py != lastY) {
                    boolean fresh = elapsed > REST_MILLIS;
                    x.sample(px - lastX, elapsed, fresh);
                    y.sample(py - lastY, elapsed, fresh);
                    lastX = px;
                    lastY = py;
                    lastMoveTime = now;
                    elapsed = 0L;
                }
                if (action == ACTION_MOVE) {
                    return true;
                }
                down = false;
                if (elapsed > REST_MILLIS) {
                    x.velocity = 0f;
                    y.velocity = 0f;
                }
                x.startFling(now);
                y.startFling(now);
                return x.flinging || y.flinging;
            }
            default:
                return false;
        }
    }

    /** Returns position moved by the horizontal travel gathered since the last call. */
    public synchronized int applyX(int position) {
        return x.apply(position, now());
    }

    /** Returns position moved by the vertical travel gathered since the last call. */
    public synchronized int applyY(int position) {
        return y.apply(position, now());
    }

    /** Drops horizontal travel and fling; vertical motion goes on. */
    public synchronized void stopX() {
        x.stop();
    }

    /** Drops vertical travel and fling; horizontal motion goes on. */
    public synchronized void stopY() {
        y.stop();
    }

    /** True while a horizontal fling is running. */
    public synchronized boolean isMovingX() {
        return x.flinging;
    }

    /** True while a vertical fling is running. */
    public synchronized boolean isMovingY() {
        return y.flinging;
    }

    /** Forgets the pointer and all motion on both axes. */
    public synchronized void reset() {
        x.stop();
        y.stop();
        down = false;
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    // Other spellings the game calls
    public synchronized int offsetX(int position) { return applyX(position); }
    public synchronized int updateX(int position) { return applyX(position); }
    public synchronized int offsetY(int position) { return applyY(position); }
    public synchronized int updateY(int position) { return applyY(position); }
    /** The vertical apply, for single-axis (vertical) lists. */
    public synchronized int update(int position) { return applyY(position); }
}
