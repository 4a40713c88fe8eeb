/*
 * Enters the world with the seeded role and checks its posX, then answers three quiz questions
 * through ActivityTest.tapAnswer. Each answer is confirmed before the next, and the test expects a
 * dialog while the ticket manager stays hidden.
 */
package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reward popup (7004) shows only for a role of level 21 or more: the seeded role 云中鹤 (12)
 * answers the quiz, gets the result message and no popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardLevelTest {

	@Test
	public void noRewardPopupBelowLevel21() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");
		assertEquals(12, Entity.current().posX);
		host.tap(400, 380);
		host.waitMs(3000);
		host.tap(420, 250);
		host.waitMs(2000);
		for (String answer : new String[] {"信用", "长剑", "四个"}) {
			ActivityTest.tapAnswer(host, answer);
			host.tap(620, 400);
			host.waitMs(1500);
		}
		// Polls up to 30 times at 100 ms, so three seconds at most, and stops as soon as the
		// dialog shows; the 500 ms after it give a popup that would follow time to appear before
		// the negative check.
		for (int t = 0; t < 30 && !GameSession.dialog.isShown(); t++) {
			host.waitMs(100);
		}
		host.waitMs(500);
		assertTrue(GameSession.dialog.isShown());
		assertFalse(GameScreen.ticketManager.isShown());
	}
}
