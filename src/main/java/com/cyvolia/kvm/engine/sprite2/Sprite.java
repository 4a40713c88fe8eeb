/*
 * Reads a sprite from a DataReader as a list of image IDs followed by frames, each frame holding a
 * type, a few short values and a run of cache Frame parts. For a frame and a direction state,
 * getPartStart gives the first part of the range to play and getPartCount gives its length;
 * SpritePlayer stores both and steps through the range. draw hands the whole image ID array to the
 * part it renders. load must run before any other method, since all of them read frames or
 * frameDurations.
 */
package com.cyvolia.kvm.engine.sprite2;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 游戏精灵类
 * <pre>
 * 精灵数据格式如下：
 *      <2> 图片数量
 *      图片数量 * <2> 图片ID
 *      <1> 帧数量
 *      帧数量 * {
 *          <1> 帧类型
 *          <1> 帧属性个数(N)
 *          N * <2> 各属性
 *          <2> 块数量
 *          块数量 * 块数据
 *      }
 * </pre>
 *
 * @see Frame
 */
public final class Sprite {
	// 精灵ID
	public int playMode;

	public int flags = 0;

	/** 精灵结构 - 帧序列 */
	Frame[] frames = null;

	/** 精灵使用的图片ID */
	private int[] frameDurations = null;

	/**
	 * 取得帧在指定状态下的部分数量
	 *
	 * @param frameIndex 帧ID
	 * @param stateIndex 状态(方向)
	 * @return 部分数量
	 */
	public final int getPartCount(int frameIndex, int stateIndex) {
		// Returns the length of the part range. For types 3 and 4, states other than the two
		// listed give 0. For types 5 and 6, any state besides 1 and 2 uses values[3]. A frame read
		// with one value has the part count in values[1], because load appends it, so the default
		// case then covers every part. Example: type 4, values {2, 3, 5, 9}, state 2 gives 5.
		Frame frame = frames[frameIndex];
		int index = 0;
		switch (frame.type) {
			case 3:
				if (stateIndex == 3) {
					index = frame.values[1];
				} else if (stateIndex == 4) {
					index = frame.values[2];
				}
				break;
			case 4:
				if (stateIndex == 1) {
					index = frame.values[1];
				} else if (stateIndex == 2) {
					index = frame.values[2];
				}
				break;
			case 5:
			case 6:
				if (stateIndex == 1) {
					index = frame.values[1];
				} else if (stateIndex == 2) {
					index = frame.values[2];
				} else {
					index = frame.values[3];
				}
				break;
			default:
				index = frame.values[1];
				break;
		}
		return index;
	}

	/** 载入精灵图片 */
	public final void loadResources() {
		for (int i = 0; i < frameDurations.length; i++) {
			// Only asks ImageCache for each image so it is loaded ahead of drawing; the returned
			// value is discarded.
			ImageCache.getSprite(frameDurations[i]);
		}
	}

	public final int getFrameCount() {
		return frames.length;
	}

	/**
	 * 读取精灵数据
	 *
	 * @param stream 字节流
	 */
	public final void load(DataReader stream) {
		// 精灵图片ID
		frameDurations = new int[stream.readShort()];
		for (int i = 0; i < frameDurations.length; i++) {
			frameDurations[i] = stream.readShort();
		}

		// 帧序列表
		int frameNum = stream.readByte();
		frames = new Frame[frameNum];

		// 读取各帧
		for (int index = 0; index < frameNum; index++) {
			Frame frame = new Frame(this);

			// 帧类型
			frame.type = stream.readByte();
			// 帧数值
			int vNum = stream.readByte();
			// One slot more than the values read, so the part count can be stored last, where
			// getPartCount and getPartStart may index it.
			frame.values = new short[vNum + 1];
			for (int j = 0; j < vNum; j++) {
				frame.values[j] = stream.readShort();
			}

			// 块数量
			int pNum = stream.readShort();
			frame.values[vNum] = (short)pNum;
			// 帧序列
			frame.parts = new com.cyvolia.kvm.engine.cache.Frame[pNum];
			// 读帧
			for (int i = 0; i < pNum; i++) {
				frame.parts[i] = new com.cyvolia.kvm.engine.cache.Frame();
				// Each part reads its own block data from the shared stream, so all parts must be
				// read in order before the next frame header.
				frame.parts[i].load(stream);
			}

			// 添加帧
			frames[index] = frame;
		}
	}

	/**
	 * 绘制各帧
	 *
	 * @param g Renderer
	 * @param x x坐标
	 * @param y y坐标
	 * @param frame 帧ID
	 * @param stateIndex 帧属性数组中的下标，其值为起始部分
	 * @param partIndex 相对起始部分的序号
	 * @param flag 绘制标记
	 */
	final void draw(Renderer g, int x, int y, int frame, int stateIndex, int partIndex, byte flag) {
		Frame kframe = frames[frame];
		// stateIndex selects an entry of values, and that entry is the start part; partIndex is
		// added to it. Example: values[0] = 4 and partIndex 2 draw part 6.
		short index = kframe.values[stateIndex];
		kframe.parts[index + partIndex].draw(g, x, y, flag, frameDurations);
	}

	/**
	 * 取得每帧精灵部分序列号偏移量
	 *
	 * @param frameIndex 帧ID
	 * @param stateIndex 状态(方向)
	 * @return 偏移量
	 */
	public final int getPartStart(int frameIndex, int stateIndex) {
		// Returns the first part of the range. Type 3 with state 4, type 4 with state 2 and types
		// 5/6 with state 2 use values[0]. Types 5/6 with any state other than 1 or 2 use
		// values[1]. Every other case starts at 0. Example: type 5, values {3, 6, 2, 2, 2, 11},
		// state 3 gives start 6 and length values[3] = 2, so parts 6 and 7.
		Frame frame = frames[frameIndex];
		int delta = 0;
		switch (frame.type) {
			case 3:
				if (stateIndex == 4) {
					delta = frame.values[0];
				}
				break;
			case 4:
				if (stateIndex == 2) {
					delta = frame.values[0];
				}
				break;
			case 5:
			case 6:
				if (stateIndex != 1) {
					if (stateIndex == 2) {
						delta = frame.values[0];
					} else {
						delta = frame.values[1];
					}
				}
				break;
			default:
				break;
		}
		return delta;
	}

	/** 释放精灵图片 */
	public final void unloadResources() {
		for (int i = 0; i < frameDurations.length; i++) {
			int sprite = frameDurations[i];
			ImageCache.clearAll();
		}
	}
}
