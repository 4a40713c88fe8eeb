/*
 * Draws one slot of the draw animation and its number, cycling a frame table until the slot has
 * slowed past its final step. start sets step 1, resets divisor and clears idle. update then
 * lowers divisor to 1, switches to step and raises step by one after each random interval of whole
 * seconds. paintSelf turns tick into a frame using those speeds and sets idle once step exceeds
 * finalStep and the matching cycle position comes up. While spinning, the number alternates
 * between the target and random values; when idle it shows the value set by setValue.
 */
package com.solnonia.bonus;

import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.AnimatedWidget;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

// 奖励摇奖显示
final class BonusSlot extends AnimatedWidget {
    private final int slotId;
    private final int[] frameIds;
    /**
     * Step that must be exceeded before the slot may stop; 4 by default, set by configure.
     */
    private int finalStep;
    private int step;
    /**
     * Value that divisor is reset to. Frames advance every divisor ticks until escalated, then
     * every step ticks.
     */
    private int startDivisor;
    private int divisor;
    private boolean idle;
    private int intervalSeconds;
    private int maxRandomInterval;
    private int minInterval;
    private int value;
    private boolean reversed;
    /**
     * False while divisor sets the frame rate; true once divisor has reached 1 and step takes
     * over.
     */
    private boolean escalated;
    private int displayCount;
    /**
     * nanoTime of the start or the last speed change, measured against by update.
     */
    private long lastTickNanos;

    public BonusSlot(int slotId, int[] frameIds) {
        this.finalStep = 4;
        this.step = this.finalStep;
        this.startDivisor = 2;
        this.divisor = this.startDivisor;
        this.idle = true;
        this.maxRandomInterval = 1;
        this.minInterval = 1;
        this.slotId = slotId;
        this.frameIds = frameIds;
        this.setTouchable(false);
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int tick) {
        ImageCache.getInstance();
        SpriteImage slotSprite = ImageCache.peek(this.slotId);
        ImageCache.getInstance();
        SpriteImage numberSprite = ImageCache.peek(3099);
        // Nothing is drawn until both the slot sprite and the number sprite are cached.
        if (slotSprite != null && numberSprite != null) {
            int frameIndex;
            if (!this.escalated) {
                // A higher divisor or step means more ticks per frame and a slower spin; e.g. tick
                // 12 with step 3 gives frame index 4.
                frameIndex = tick / this.divisor;
            } else {
                frameIndex = tick / this.step;
            }

            // The last entry of frameIds is the idle frame; spinning cycles only the entries
            // before it.
            int maxFrame = this.frameIds.length - 1;
            int currentFrame;
            if (this.reversed) {
                // Reversed runs the cycle backwards: with 8 cycling entries, position 0 maps to 7
                // and 7 maps to 0.
                currentFrame = maxFrame - 1 - frameIndex % maxFrame;
            } else {
                currentFrame = frameIndex % maxFrame;
            }

            int drawnFrame = this.frameIds[maxFrame];
            if (!this.idle) {
                // Stopping needs step above finalStep and currentFrame equal to the value at
                // frameIds[maxFrame - 1]. With frameOrder that value is 1, so the spin ends on the
                // paint where cycle position 1 comes up.
                if (this.step > this.finalStep) {
                    int doneFrame = this.frameIds[maxFrame - 1];
                    if (currentFrame == doneFrame) {
                        this.idle = true;
                    }
                }

                drawnFrame = this.frameIds[currentFrame];
                slotSprite.drawFrameFlipped(renderer, x, y, drawnFrame, 0);
            } else {
                slotSprite.drawFrameFlipped(renderer, x, y, this.frameIds[maxFrame], 0);
            }

            int numberWidth = numberSprite.getFrameWidth(0);
            int numberHeight = numberSprite.getFrameHeight(0);
            int slotFrameWidth = slotSprite.getFrameWidth(drawnFrame);
            int slotFrameHeight = slotSprite.getFrameHeight(drawnFrame);
            // The number sits 20 pixels above the slot frame's bottom, less the digit height.
            int numberY = slotFrameHeight - numberHeight - 20;
            if (!this.idle) {
                // The first quarter of each cycle shows the real target (positions 0 and 1 of 8).
                // The rest show random numbers: nextInt(90) + 10 for targets above 9, otherwise
                // nextInt(100).
                if (frameIndex % maxFrame < maxFrame / 4) {
                    this.displayCount = this.value;
                } else if (this.value > 9) {
                    this.displayCount = Geometry.nextInt(90) + 10;
                } else {
                    this.displayCount = Geometry.nextInt(100);
                }

                int numberX = x + slotFrameWidth - 3;
                int cursorY = y + numberY + 15;
                int lastX = numberSprite.drawNumberAligned(renderer, numberX, cursorY, this.displayCount, 8, 0, 2);
                ImageCache.getInstance();
                SpriteImage dotSprite = ImageCache.peek(3746);
                if (dotSprite != null) {
                    int dotFrame = frameIndex % dotSprite.getFrameCount();
                    int remaining = this.displayCount;

                    // Draws one dot per decimal digit of the shown number, each numberWidth
                    // further right: 47 gives two dots and 0 gives none.
                    for(int i = 1; remaining > 0; ++i) {
                        int dotX = lastX + 3 + numberWidth * i;
                        dotSprite.drawFrameFlipped(renderer, dotX, y + numberY, dotFrame, 0);
                        remaining /= 10;
                    }
                }
            } else {
                numberSprite.drawNumberAligned(renderer, x + slotFrameWidth - 3, y + numberY + 15, this.value, 8, 0, 2);
            }

        }
    }

    @Override
    public final void update(int frame) {
        if (!this.idle) {
            long currentNanos = System.nanoTime();
            long elapsedNanos = currentNanos - this.lastTickNanos;
            // A negative elapsed time ends the spin at once through reset.
            if (elapsedNanos < 0L) {
                this.reset();
                return;
            }

            long elapsedSeconds = elapsedNanos / 1000000000L;
            // Elapsed time counts only whole seconds. Each interval first lowers divisor toward 1,
            // then sets escalated, then raises step by one. For example, from startDivisor 1 the
            // first interval escalates and the second makes step 2.
            if (elapsedSeconds >= (long)this.intervalSeconds) {
                if (!this.escalated) {
                    if (this.divisor > 1) {
                        --this.divisor;
                    } else {
                        this.escalated = true;
                    }
                } else {
                    ++this.step;
                }

                // A new random interval is drawn after every speed change.
                this.intervalSeconds = Geometry.nextInt(this.maxRandomInterval) + this.minInterval;
                this.lastTickNanos = currentNanos;
            }
        }

    }

    /**
     * Sets both interval bounds to 1 and startDivisor to 1. These take effect at the next start or
     * reset.
     */
    public final void configure(int finalStep) {
        this.maxRandomInterval = 1;
        this.minInterval = 1;
        this.startDivisor = 1;
        this.finalStep = finalStep;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    /**
     * Stops the spin and restores the starting speeds. step equals finalStep, so the stop test
     * step > finalStep stays false until start and update raise step past it.
     */
    public final void reset() {
        this.step = this.finalStep;
        this.divisor = this.startDivisor;
        this.idle = true;
    }

    /**
     * Begins a spin from the fastest step 1 with escalation off. lastTickNanos is stored in
     * nanoseconds here, as update compares it with nanoTime.
     */
    public final void start() {
        this.divisor = this.startDivisor;
        this.step = 1;
        this.lastTickNanos = System.nanoTime();
        this.idle = false;
        this.intervalSeconds = Geometry.nextInt(this.maxRandomInterval) + this.minInterval;
        this.escalated = false;
    }

    /**
     * Makes the frame cycle run forward.
     */
    public final void clearReversed() {
        this.reversed = false;
    }

    public final boolean isIdle() {
        return this.idle;
    }

    public final int getValue() {
        return this.value;
    }
}
