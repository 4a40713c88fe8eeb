package com.solnonia.network;

/**
 * Keeps the id of the level entered outside the city (set by GameScreen.loadState).
 */
public final class LevelIdHandler
{
	private static int levelId = 0;

	public static void setLevelId(int id)
	{
		levelId = id;
	}

	public static int getLevelId()
	{
		return levelId;
	}
}
