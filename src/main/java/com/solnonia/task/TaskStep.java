package com.solnonia.task;

/** 任务步骤 */
final class TaskStep {

	/** 步骤类型 */
	byte type;

	/** 步骤文本 */
	String text;
}
