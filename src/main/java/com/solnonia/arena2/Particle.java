/*
 * Holds a pooled burst particle's position, frame and flight state. Float copies keep sub-pixel
 * position while allFinished moves it.
 */
package com.solnonia.arena2;

// 活动粒子对象
final class Particle {

    // 粒子所属的爆发控制器
    final Burst owner;
    // 当前坐标
    int x;
    int y;
    // 动画帧索引及状态（0=初始,1=飞行中,2=结束）
    int frame;
    byte state;
    // 每帧移动步长
    int stepX;
    // 浮点精度坐标
    float floatX;
    float stepY;
    float floatY;

    Particle(Burst burst) {
        owner = burst;
        state = 0;
        stepX = 0;
        floatX = 0;
        stepY = 0;
        floatY = 0;
    }
}
