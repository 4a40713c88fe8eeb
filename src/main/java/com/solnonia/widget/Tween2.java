package com.solnonia.widget;

/**
 * 二维点补间，实现从当前位置到目标位置的平滑移动。
 * <p>
 * 支持两种插值方式：
 * </p>
 * <ul>
 *   <li>{@link #stepBy(int)} —— 每步移动量为起止距离除以系数（至少为 1）</li>
 *   <li>{@link #stepToward(int, int)} —— 每步移动量为距离除以系数后的平方根加上固定量</li>
 * </ul>
 * <p>
 * {@link #start} 同时设置当前点和目标点。
 * </p>
 *
 */
public final class Tween2 {

    /** 是否处于动画状态。可通过 {@link #isAnimating()} 查询。 */
    boolean animating;

    /** 当前点（可变）。 */
    TweenPoint current = new TweenPoint(this);

    /** 目标点。 */
    TweenPoint target = new TweenPoint(this);

    /**
     * 检查当前点 X 是否已到达目标点。
     *
     * @return 如果当前 X 与目标 X 相等返回 {@code true}
     */
    private boolean xReached() { return this.current.x == this.target.x; }

    /**
     * 检查当前点 Y 是否已到达目标点。
     *
     * @return 如果当前 Y 与目标 Y 相等返回 {@code true}
     */
    private boolean yReached() { return this.current.y == this.target.y; }

    /**
     * 获取当前点 X 坐标。
     *
     * @return 当前点 X 坐标（像素）
     */
    public final int getX() { return this.current.x; }

    /**
     * 获取当前点 Y 坐标。
     *
     * @return 当前点 Y 坐标（像素）
     */
    public final int getY() { return this.current.y; }

    /**
     * 向目标点移动一步。
     * <p>
     * 每个尚未到达的轴的移动量为
     * {@code Math.sqrt(起止距离 / speed) + freePos}。
     * 移动后越过目标坐标时停在目标坐标上。
     * </p>
     *
     * @param freePos  固定量（像素），加在平方根结果上
     * @param speed    移动速度系数；值为 0 时立即设置为目标位置
     */
    public final void stepToward(int freePos, int speed) {
        // Does not return whether it moved, unlike stepBy; use isAtTarget to check.
        if (this.current.x != this.target.x || this.current.y != this.target.y) {
            if (speed == 0) {
                this.current.x = this.target.x;
                this.current.y = this.target.y;
            } else {
                int hSpeed, vSpeed;

                // 移动 X 轴坐标
                if (!this.xReached()) {
                    // Step size comes from the whole start-to-end distance, not the distance left,
                    // so each step is the same size and the last one is cut off at the target.
                    // Example: distance 100, speed 4, freePos 2 gives sqrt(25)+2=7 before scaling.
                    // With freePos 0 and a short distance the step may be 0, in which case the
                    // axis does not move.
                    hSpeed = CampMatcher.scale((int)(Math.sqrt(Math.abs(this.current.originX - this.target.originX) / speed) + freePos));
                    if (this.current.x < this.target.x) {
                        this.current.x += hSpeed;
                        if (this.current.x >= this.target.x)
                            this.current.x = this.target.x;
                    } else if (this.current.x > this.target.x) {
                        this.current.x -= hSpeed;
                        if (this.current.x <= this.target.x)
                            this.current.x = this.target.x;
                    }
                }

                // 移动 Y 轴坐标
                if (!this.yReached()) {
                    vSpeed = CampMatcher.scale((int)(Math.sqrt(Math.abs(this.current.originY - this.target.originY) / speed) + freePos));
                    if (this.current.y < this.target.y) {
                        this.current.y += vSpeed;
                        if (this.current.y >= this.target.y)
                            this.current.y = this.target.y;
                    } else if (this.current.y > this.target.y) {
                        this.current.y -= vSpeed;
                        if (this.current.y <= this.target.y)
                            this.current.y = this.target.y;
                    }
                }
            }
        }
    }

    /**
     * 设置起止位置并初始化动画状态。
     * <p>
     * 同时设置当前点和目标点坐标。{@code animating} 标志设为 {@code hasAnimation}。
     * </p>
     *
     * @param hasAnimation 是否启用动画状态标志
     * @param startX       当前点 X 坐标
     * @param endX         目标点 X 坐标
     * @param startY       当前点 Y 坐标
     * @param endY         目标点 Y 坐标
     */
    public final void start(boolean hasAnimation, int startX, int endX, int startY, int endY) {
        // Only records the flag; nothing in this class clears it or checks it while stepping.
        this.animating = hasAnimation;
        this.current.set(startX, startY);
        this.target.set(endX, endY);
    }

    /**
     * 按比例向目标点移动一步。
     * <p>
     * 返回值：
     * </p>
     * <ul>
     *   <li>{@code false} —— 已到达目标点，或系数为 0 时直接跳到了目标点</li>
     *   <li>{@code true} —— 本次进行了移动</li>
     * </ul>
     *
     * @param dist 插值系数；越大每步移动量越小（即越慢），为 0 时立即到达目标
     * @return 是否进行了逐步移动
     */
    public final boolean stepBy(int dist) {
        if (this.current.x == this.target.x && this.current.y == this.target.y)
            return false;
        // dist 0 jumps to the target and returns false, the same result as already being there, so
        // callers cannot tell the two apart.
        if (dist == 0) {
            this.current.x = this.target.x;
            this.current.y = this.target.y;
            return false;
        } else {
            int hSpeed, vSpeed;

            // 移动 X 轴坐标
            if (!this.xReached()) {
                // Constant per-step size: start-to-end distance divided by dist, then scaled.
                // Example: distance 100, dist 10 gives 10 before scaling, so about 10 steps.
                hSpeed = CampMatcher.scale(Math.abs(this.current.originX - this.target.originX) / dist);
                // A floor of 1 ensures progress when the distance is shorter than dist or scaling
                // rounds to 0.
                if (hSpeed <= 0) hSpeed = 1;
                if (this.current.x < this.target.x) {
                    this.current.x += hSpeed;
                    if (this.current.x >= this.target.x)
                        this.current.x = this.target.x;
                } else if (this.current.x > this.target.x) {
                    this.current.x -= hSpeed;

                if (this.current.x <= this.target.x)
                    this.current.x = this.target.x;
                }
            }

            // 移动 Y 轴坐标
            if (!this.yReached()) {
                vSpeed = CampMatcher.scale(Math.abs(this.current.originY - this.target.originY) / dist);
                if (vSpeed <= 0) vSpeed = 1;

                if (this.current.y < this.target.y) {
                    this.current.y += vSpeed;
                    if (this.current.y >= this.target.y)
                        this.current.y = this.target.y;
                } else if (this.current.y > this.target.y) {
                    this.current.y -= vSpeed;
                    if (this.current.y <= this.target.y)
                        this.current.y = this.target.y;
                }
            }
        }
        return true;
    }

    /**
     * 检测当前点是否已到达目标点。
     *
     * @return 如果 X、Y 都已等于目标点返回 {@code true}
     */
    public final boolean isAtTarget() {
        return this.current.x == this.target.x
            && this.current.y == this.target.y;
    }

    /**
     * 查询是否处于动画状态。
     *
     * @return 是否处于动画状态标志
     */
    public final boolean isAnimating() {
        return this.animating;
    }
}
