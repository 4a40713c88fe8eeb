/*
 * One sprite frame filled in by Sprite.load; the part count is stored both as parts.length and as
 * the last entry of values.
 */
package com.cyvolia.kvm.engine.sprite2;

/**
 * 精灵帧
 * <pre>
 * Type          (1)
 * Count         (1)
 * Values        count * (2)
 * Block Count   (2)
 * Blocks        count * (Block)
 * </pre>
 */
final class Frame {
	/** 动画定义 */
	final Sprite owner;

	/** 帧类型 */
	byte type;

	/** 帧属性值，最后一项为块数量 */
	short[] values;
	/** 精灵帧序列 */
	com.cyvolia.kvm.engine.cache.Frame[] parts;

	Frame(Sprite context) {
		this.owner = context;
		parts = null;
		values = null;
	}
}
