package com.solnonia.widget;

/**
 * Moves a point towards a target along the axis with the larger distance,
 * with growing speed.
 */
public final class Tween {

    private int acceleration;
    private int velocity;
    private int currentX;
    private int currentY;
    /**
     * Set once {@code setPosition} has been called.
     */
    boolean started;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;

    /**
     * Reset velocity and acceleration to zero.
     * Called by {@code step()} when the target is reached.
     */
    private void resetMotion() {
        this.acceleration = 0;
        this.velocity = 0;
    }

    /**
     * Getter for current x position.
     */
    public final int getCurrentX() {
        return this.currentX;
    }

    /**
     * Set current position and remember it as the start position.
     */
    public final void setPosition(int x, int y) {
        this.currentX = x;
        this.currentY = y;
        // Since started is set right before the check, the start position is always updated;
        // startX and startY are stored but never read.
        this.started = true;
        if (this.started) {
            this.startX = x;
            this.startY = y;
        }
    }

    /**
     * Getter for current y position.
     */
    public final int getCurrentY() {
        return this.currentY;
    }

    /**
     * Set target position.
     */
    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Check whether current y has reached target y.
     */
    public final boolean isAtTarget() {
        // Only y is compared, so for horizontal motion this may report true before x arrives.
        return this.currentY == this.targetY;
    }

    /**
     * Start the motion with velocity=2 and acceleration=20.
     */
    public final void startMotion() {
        // Without startMotion both values stay 0 and step never moves the point.
        this.velocity = 2;
        this.acceleration = 20;
    }

    // Each tick:
    //   acceleration += acceleration / 1000
    //   velocity += acceleration
    //   current position moves by velocity along the driving axis
    // When the target is reached on that axis, the position is snapped to it
    // and velocity and acceleration are reset.

    /**
     * Advance one frame of animation.
     *
     * @return true if the target is reached this frame
     */
    public final boolean step() {
        // Motion runs along one axis at a time; the other axis does not move until the driving
        // axis changes.
        boolean reached = false;

        if (this.currentX != this.targetX || this.currentY != this.targetY) {
            // Determine tween direction based on larger delta
            int dx = Math.abs(this.targetX - this.currentX);
            int dy = Math.abs(this.targetY - this.currentY);

            // Ties go to the vertical axis; when x and y get close the driving axis can switch in
            // the middle of a movement.
            if (dx > dy) {
                // Horizontal tween (x-axis is the driving axis)
                if (this.currentX < this.targetX) {
                    // Moving right
                    this.acceleration += this.acceleration / 1000;
                    this.velocity += this.acceleration;
                    this.currentX += this.velocity;
                    if (this.currentX >= this.targetX) {
                        // Reached target: snap to exact position
                        this.currentX = this.targetX;
                        // After arriving, velocity and acceleration are 0, so movement on the
                        // other axis needs another startMotion.
                        this.resetMotion();
                        reached = true;
                    }
                } else if (this.currentX > this.targetX) {
                    // Moving left
                    this.acceleration += this.acceleration / 1000;
                    this.velocity += this.acceleration;
                    this.currentX -= this.velocity;
                    if (this.currentX <= this.targetX) {
                        this.currentX = this.targetX;
                        this.resetMotion();
                        reached = true;
                    }
                }
            } else if (dx <= dy) {
                // Vertical tween (y-axis is the driving axis)
                if (this.currentY < this.targetY) {
                    // Moving down
                    this.acceleration += this.acceleration / 1000;
                    this.velocity += this.acceleration;
                    this.currentY += this.velocity;
                    if (this.currentY >= this.targetY) {
                        // Reached target: snap to exact position
                        this.currentY = this.targetY;
                        this.resetMotion();
                        reached = true;
                    }
                } else if (this.currentY > this.targetY) {
                    // Moving up
                    this.acceleration += this.acceleration / 1000;
                    this.velocity += this.acceleration;
                    this.currentY -= this.velocity;
                    if (this.currentY <= this.targetY) {
                        this.currentY = this.targetY;
                        this.resetMotion();
                        reached = true;
                    }
                }
            }
        }

        return reached;
    }
}
