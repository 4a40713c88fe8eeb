package com.cyvolia.kvm.engine.listener;

import com.cyvolia.kvm.engine.widget.Widget;

/**
 * 动作帧监听器接口
 * <li>该接口用于动作帧开始与结束时的回调接口</li>
 *
 * @see Widget
 */
public interface ActionListener {
	/**
	 * 动作开始时回调
	 *
	 * @param widget Widget组件
	 */
	void onStart(Widget widget);

	/**
	 * 动作停止时回调
	 *
	 * @param widget Widget组件
	 */
	void onEnd(Widget widget);
}
