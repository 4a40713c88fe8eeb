package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.Widget;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The side task tracker (ranking/TaskPanel) of a level-25 role against the in-process stand-in:
 * its daily list holds the quests the role may take (6026, pushed after entering the world); a
 * tap on its side tab opens it, and its 目标 tab shows the goals it asks for (12001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTrackerTest {

	@Test
	public void trackerListsQuests() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("quest", "quest123");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		for (int i = 0; i < 30 && (GameScreen.gameObjects == null || GameScreen.gameObjects.findSprite((byte) 2, 3001L) == null); i++) {
			host.waitMs(1000);
		}
		host.waitMs(1000);
		assertEquals(2, ((Widget) tracker("dailyList")).getChildCount());
		// The fold button shows the bottom bar and hides it again; the tracker then takes taps again.
		QuestTest.waitUntil(host, () -> GameScreen.world.cityPanel.layout.isAtTarget() && GameScreen.world.messagePanel.layout.isAtTarget());
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(GameScreen.taskPanel.getX() + 20, GameScreen.taskPanel.getY() + 50);
		host.waitMs(1500);
		assertTrue((Boolean) tracker("expanded"));
		Widget goalTab = (Widget) tracker("goalTab");
		host.tap(goalTab.getAbsoluteX() + goalTab.getWidth() / 2, goalTab.getAbsoluteY() + goalTab.getHeight() / 2);
		host.waitMs(1500);
		Widget goals = (Widget) tracker("goalList");
		assertTrue(goals.isVisible());
		assertEquals(2, goals.getChildCount());
	}

	static Object tracker(String field) throws Exception {
		Field f = GameScreen.taskPanel.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(GameScreen.taskPanel);
	}
}
