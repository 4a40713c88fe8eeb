package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.companion.PotentialPanel;
import com.solnonia.network.GameScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Potential (J27) of the seeded role against the in-process stand-in: the bottom bar's 潜能
 * (feature 147) opens it with the generals (8080) and the main general's potential (7620);
 * 普通激发 spends silver for potential (7622), five times a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotentialTest {

	@Test
	public void activateWithSilverFiveTimesADay() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(4000);

		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(312, 447);
		host.waitMs(2500);
		assertTrue(GameScreen.musicManager.isShowing());
		assertEquals(5, coinCount());

		// Each 普通激发, confirmed with 是, takes one of the day's five.
		for (int left = 4; left >= 0; left--) {
			host.tap(185, 38);
			host.waitMs(1000);
			host.tap(320, 242);
			host.waitMs(1500);
			assertEquals(left, coinCount());
		}
		MessageOverlay.messages.clear();
		host.tap(185, 38);
		host.waitMs(1000);
		host.tap(320, 242);
		assertEquals("今日银币激发次数已用完", GeneralTest.nextMessage(host));
	}

	private static int coinCount() throws Exception {
		Field f = PotentialPanel.class.getDeclaredField("coinCount");
		f.setAccessible(true);
		return (Integer) f.get(GameScreen.musicManager);
	}
}
