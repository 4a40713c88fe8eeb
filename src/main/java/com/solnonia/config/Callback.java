/*
 * Hook that CountdownTimer.tickAll calls once after the timer it was attached to finishes.
 */
package com.solnonia.config;

public interface Callback {
    void onFinish();
}
