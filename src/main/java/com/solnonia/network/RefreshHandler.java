package com.solnonia.network;

import com.solnonia.dispatch.handlers.TaskPacketHandler;

/**
 * Asks the server for the task stages again after the city has been entered (6017).
 */
public final class RefreshHandler
{
	public static void refresh()
	{
		TaskPacketHandler.sendRefreshAll();
	}
}
