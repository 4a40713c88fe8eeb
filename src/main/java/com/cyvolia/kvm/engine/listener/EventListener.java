package com.cyvolia.kvm.engine.listener;

import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 事件监听器接口
 * <li><tt>onStop()</tt>: 组件因结束被动，停止工作时被回调。</li>
 * <li><tt>onHit</tt>: 组件被点击时回调</li>
 * <li><tt>onRelease</tt>: 组件被放开时回调</li>
 *
 * @see Widget
 */
public interface EventListener {
    /**
     * 当前组件因结束而停止工作时被回调
     *
     * @param widget 组件
     */
    void onStop(Widget widget);

    /**
     * 当前组件被点击时回调
     *
     * @param widget Widget
     * @param event 按键信号
     */
    void onHit(Widget widget, TouchEvent event);

    /**
     * 当前组件释放按键时回调
     *
     * @param widget Widget
     * @param event 按键信号
     */
    void onRelease(Widget widget, TouchEvent event);
}
