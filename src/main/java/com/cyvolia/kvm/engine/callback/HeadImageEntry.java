package com.cyvolia.kvm.engine.callback;

import java.io.File;

/**
 * 头像文件条目
 * 
 */
final class HeadImageEntry {
	/** 图片文件 */
	File file = null;
	/** 排序标识 */
	int order = 0;

}
