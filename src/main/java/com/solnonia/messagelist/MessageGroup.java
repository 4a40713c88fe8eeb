package com.solnonia.messagelist;

/**
 * <p>
 * 消息分组
 * </P>
 * 
 */
public final class MessageGroup {
}
