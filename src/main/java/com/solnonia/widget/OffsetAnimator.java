/*
 * Produces a back-and-forth jitter offset. start picks one of five directions, a step count and an
 * amplitude. Each call to step moves offsetX and offsetY, which the caller reads. The offset first
 * moves half the stored step size away from zero, then swings the full size across zero on each
 * call, and the last call returns it to 0,0.
 */
package com.solnonia.widget;

public final class OffsetAnimator {

    public int offsetX = 0;
    public int offsetY = 0;
    private int remainingSteps;
    private int direction;
    private int stepSize;

    /**
     * Example: start(0, 2, 3) sets remainingSteps to 3 and stepSize to 6. The calls then give
     * offsetY -3, then +3, then 0, and later calls do nothing. Modes outside 0 to 4 move nothing
     * but still count down.
     */
    public final void step() {
        if (this.remainingSteps == 0) {
            return;
        }
        if (this.remainingSteps == 1) {
            this.remainingSteps = 0;
            this.offsetY = 0;
            this.offsetX = 0;
            return;
        }
        // Mode 0 moves along Y starting negative, 1 along X starting negative, 2 on both axes
        // negative first, 3 with X positive and Y negative first, and 4 along Y starting positive.
        switch (this.direction) {
            case 0: {
                if (this.offsetX == 0 && this.offsetY == 0) {
                    this.offsetY -= this.stepSize / 2;
                    break;
                }
                // The remaining count changes parity on every call, so even counts swing one way
                // by the full step and odd counts swing back.
                if (this.remainingSteps % 2 == 0) {
                    this.offsetY += this.stepSize;
                    break;
                }
                this.offsetY -= this.stepSize;
                break;
            }
            case 1: {
                if (this.offsetX == 0 && this.offsetY == 0) {
                    this.offsetX -= this.stepSize / 2;
                    break;
                }
                if (this.remainingSteps % 2 == 0) {
                    this.offsetX += this.stepSize;
                    break;
                }
                this.offsetX -= this.stepSize;
                break;
            }
            case 2: {
                if (this.offsetX == 0 && this.offsetY == 0) {
                    this.offsetX -= this.stepSize / 2;
                    this.offsetY -= this.stepSize / 2;
                    break;
                }
                if (this.remainingSteps % 2 == 0) {
                    this.offsetX += this.stepSize;
                    this.offsetY += this.stepSize;
                    break;
                }
                this.offsetX -= this.stepSize;
                this.offsetY -= this.stepSize;
                break;
            }
            case 3: {
                if (this.offsetX == 0 && this.offsetY == 0) {
                    this.offsetX += this.stepSize / 2;
                    this.offsetY -= this.stepSize / 2;
                    break;
                }
                if (this.remainingSteps % 2 == 0) {
                    this.offsetX -= this.stepSize;
                    this.offsetY += this.stepSize;
                    break;
                }
                this.offsetX += this.stepSize;
                this.offsetY -= this.stepSize;
                break;
            }
            case 4: {
                if (this.offsetX == 0 && this.offsetY == 0) {
                    this.offsetY += this.stepSize / 2;
                    break;
                }
                if (this.remainingSteps % 2 == 0) {
                    this.offsetY -= this.stepSize;
                    break;
                }
                this.offsetY += this.stepSize;
                break;
            }
        }
        --this.remainingSteps;
    }

    /**
     * The step count is raised to an odd total: plus 1 if even, plus 2 if odd. stepSize is doubled
     * so the first half move equals step. Example: steps 3 and step 3 give 5 calls producing -3,
     * 3, -3, 3, 0.
     */
    public final void start(int mode, int steps, int step) {
        this.direction = mode;
        this.remainingSteps = (steps % 2 == 0) ? 1 : 2;
        this.remainingSteps += steps;
        this.stepSize = step * 2;
        this.offsetY = 0;
        this.offsetX = 0;
    }
}
