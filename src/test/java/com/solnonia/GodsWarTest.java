package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.arena2.ChallengePanel;
import com.solnonia.network.GameScreen;
import java.lang.reflect.Field;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The gods-war challenge (诸神之战) against the in-process stand-in: the NPC 天神使者's entry asks
 * the server (1808), which opens the entry screen (10508); 开始挑战 (10506) offers the bonus
 * (10507), 选择 (10501) the first stage's three rivals (10500); two stages, the first against the
 * third rival, are fought and cleared (10503, 1861, 10505), then the boosts (10502) refuse one
 * dearer than the stars won and take a cheap one (10504). One method, since the engine keeps its
 * world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GodsWarTest {

	@Test
	public void stagesStarsAndBoosts() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The envoy's dialog and its one entry; then 开始挑战 and the first bonus.
		host.tap(480, 180);
		host.waitMs(3000);
		host.tap(410, 250);
		host.waitMs(1500);
		host.tap(400, 428);
		host.waitMs(1500);
		host.tap(400, 445);
		host.waitMs(1500);
		assertTrue(GameScreen.challengePanel.isVisible());

		// The third rival's tab shows its own rival; the first stage is fought against it.
		host.tap(70, 172);
		host.waitMs(500);
		Field selected = ChallengePanel.class.getDeclaredField("selectedTask");
		selected.setAccessible(true);
		Object task = selected.get(GameScreen.challengePanel);
		Field name = task.getClass().getDeclaredField("nameText");
		name.setAccessible(true);
		assertEquals("冥王", name.get(task));

		// Two stages on the 普通 side: each fight, its result and 继续闯关; the second against the
		// first tab's rival, the weakest, since a fight is drawn at random and the tab stays picked.
		for (int stage = 0; stage < 2; stage++) {
			if (stage == 1) {
				host.tap(70, 72);
				host.waitMs(500);
			}
			host.tap(275, 383);
			host.waitMs(1500);
			assertTrue(GameScreen.arenaScreen.isVisible());
			host.waitMs(6500);
			host.tap(400, 240);
			host.waitMs(1500);
			assertFalse(GameScreen.arenaScreen.isVisible());
			host.tap(400, 438);
			host.waitMs(1500);
		}

		// Two stars won: the right boost (5 stars) is refused, the left one (1 star) is taken and
		// the third stage's rivals come back.
		assertFalse(GameScreen.challengePanel.isVisible());
		host.tap(577, 300);
		host.waitMs(800);
		assertTrue(GameHost.shown("星数不足，需要5星"));
		host.tap(197, 300);
		host.waitMs(1500);
		assertTrue(GameScreen.challengePanel.isVisible());
	}
}
