package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The idle battle (挂机) against the in-process stand-in, with the seeded level-30 role: the stage
 * screen's 挂机 tab on the cleared stage 城外 opens the idle screen (1600), a count of 0 is refused
 * by the client, two runs are started (1601) and done one by one (1602, each spending one
 * stamina), and 完成 ends it (1604). One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdleTest {

	@Test
	public void idleRunsOnAClearedStage() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("idle", "idle123");

		// The stage gate, the stage 城外 and its 挂机 tab.
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(150, 265);
		host.waitMs(2500);
		host.tap(145, 195);
		host.tap(180, 445);
		host.waitMs(1500);
		assertTrue(GameScreen.dungeonScreen.idleScreen.isVisible());

		// The count of 10 taken down to 0 is refused; up to 2 it starts.
		for (int i = 0; i < 10; i++) {
			host.tap(495, 100);
			host.waitMs(100);
		}
		host.tap(615, 378);
		host.waitMs(300);
		assertTrue(GameHost.shown("挂机数不能为0！"));
		host.tap(665, 100);
		host.waitMs(100);
		host.tap(665, 100);
		host.waitMs(100);
		int stamina = Entity.current().maxHitPoints;
		host.tap(615, 378);
		host.waitMs(800);
		assertEquals(1, GameScreen.dungeonScreen.idleScreen.state);
		host.waitMs(2500);
		assertEquals(stamina - 2, Entity.current().maxHitPoints);

		// 完成 after the last run: the screen goes back to its first page.
		host.tap(625, 378);
		host.waitMs(1000);
		assertEquals(0, GameScreen.dungeonScreen.idleScreen.state);
	}
}
