package com.solnonia.network;

import com.cyvolia.kvm.engine.WidgetNode;

/**
 * The menu GameScreen.loadState shows instead of the world when the function list (7613) asked
 * for it in city mode. While it is shown, loadState only marks the engine ready and skips the
 * world start-up (cutscene, music, kill list).
 */
public final class MenuManager extends WidgetNode
{
	public final boolean isReady()
	{
		return isVisible();
	}
}
