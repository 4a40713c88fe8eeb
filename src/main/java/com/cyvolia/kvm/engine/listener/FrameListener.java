/*
 * Hooks that receive the renderer and drawing origin, before and after drawing.
 */
package com.cyvolia.kvm.engine.listener;

import com.cyvolia.kvm.platform.Renderer;

/** 绘制监听器接口 */
public interface FrameListener {
    void drawBefore(Renderer renderer, int x, int y);

    void drawAfter(Renderer renderer, int x, int y);
}
