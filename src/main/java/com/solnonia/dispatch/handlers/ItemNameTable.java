/*
 * Maps currency and point type codes 1 to 7 to display names. A lookup of any other code returns
 * an empty string instead of null.
 */
package com.solnonia.dispatch.handlers;

import com.cyvolia.kvm.engine.util.IntMap;

/**
 * 属性名称表
 */
final class ItemNameTable extends IntMap {

	ItemNameTable() {
		// 属性类型包括银币和礼券
		put(1, "银币");
		put(2, "礼券");
		put(3, "金币");
		put(4, "蓝酒魂");
		put(5, "紫酒魂");
		put(6, "金酒魂");
		put(7, "积分");
	}

	@Override
	public final Object get(int n) {
		String str = (String) super.get(n);
		return str == null ? "" : str;
	}
}
