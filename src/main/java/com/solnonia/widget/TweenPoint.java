package com.solnonia.widget;

/**
 * {@link Tween2} 内部使用的点坐标。
 * <p>
 * 保存当前坐标与起始坐标，用于插值计算。
 * </p>
 *
 */
final class TweenPoint {

    /** 当前 X 坐标值。 */
    int x;
    /** 当前 Y 坐标值。 */
    int y;
    /** 起始 X 坐标值。 */
    int originX;
    /** 起始 Y 坐标值。 */
    int originY;

    /** 所属的 {@link Tween2} 实例（暂未使用的引用）。 */
    final Tween2 owner;

    /**
     * Unused by the point itself.
     */
    TweenPoint(Tween2 tween2) {
        this.owner = tween2;
    }

    /**
     * 同时设置当前坐标与起始坐标。
     *
     * @param newX 新 X 坐标值
     * @param newY 新 Y 坐标值
     */
    final void set(int newX, int newY) {
        // Setting the origin as well makes this point the new start of the interpolation.
        this.x = newX;
        this.y = newY;
        this.originX = newX;
        this.originY = newY;
    }
}
