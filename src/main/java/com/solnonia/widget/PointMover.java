/*
 * Moves an integer point toward a target one step at a time. setTarget records the target and a
 * speed. Each step call scales the speed through CampMatcher.scale, moves the longer axis by that
 * amount and moves the shorter one by a proportional share, so the path stays roughly straight.
 * step returns false once the point sits on the target, and hasTarget reports whether setTarget
 * was ever called.
 */
package com.solnonia.widget;

public final class PointMover {
      private int x;
      private int y;
      private int targetX;
      private int targetY;
      private int speed;
      private boolean hasTargetSet;
      private PointMover() {
        this.setPosition(0, 0);
      }
    public PointMover(byte marker) {
          this();
      }
    public final void setPosition(int x, int y) {
          this.x = x;
          this.y = y;
      }
     public final void setTarget(int targetX, int targetY, int unitCount) {
          this.targetX = targetX;
          this.targetY = targetY;
          this.speed = unitCount;
        hasTargetSet = true;
      }
   /**
     * 执行单次移动步骤
     * @return 是否发生实际移动
     **/
      public final boolean step() {
          if (this.atTarget()) {
              return false;
          } else {
              int step = CampMatcher.scale(this.speed);
              int dx = Math.abs(this.targetX - this.x);
              int dy = Math.abs(this.targetY - this.y);
              int stepX;
              int stepY;
              // Example: dx 30, dy 10 and a scaled step of 6 give stepX 6 and stepY 10 * 6 / 30 =
              // 2.
              if (dx > dy) {
                  stepX = step;
                  stepY = dy * step / (dx == 0 ? 1 : dx);
              } else {
                  stepX = dx * step / (dy == 0 ? 1 : dy);
                  stepY = step;
              }
              this.x = CampMatcher.approach(this.x, this.targetX, stepX);
              this.y = CampMatcher.approach(this.y, this.targetY, stepY);
              return true;
          }
      }
    /**
     * 检查是否到达目标位置
     */
      public final boolean atTarget() {
              return this.x == this.targetX && this.y == this.targetY;
    }
    public final int getX() {
          return this.x;
      }
      public final int getY() {
          return this.y;
      }
       public final boolean hasTarget() {
          return this.hasTargetSet;
      }
  }
