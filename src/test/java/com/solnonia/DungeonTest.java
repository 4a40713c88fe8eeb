package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Dungeon copies against the in-process stand-in: the world map's trigger tile loads the copy's
 * first floor, walking into its gate opens the copy's screen (1841), the second difficulty is
 * refused by the client while the first is not cleared, 进入战斗 fights the floor's guardian
 * (1842, 1861) and 再次挑战 on the result (offered above level 21: the seeded level-30 role) walks
 * on to the next floor. The cleared copy offers its reset (1844), which empties the progress, so
 * that the third floor is refused before the first. One method, since the engine keeps its world
 * in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonTest {

	@Test
	public void floorsInTurnThenTheReset() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("idle", "idle123");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);

		// The world map, dragged to its trigger tile 试炼副本; two taps enter the copy (1842, 1804)
		// and the map button (flush right for this role) closes the map over the first floor.
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(680, 40);
		host.waitMs(2000);
		host.drag(600, 400, 100, 100);
		host.waitMs(500);
		host.tap(660, 340);
		host.waitMs(300);
		host.tap(660, 340);
		host.waitMs(3000);
		assertTrue(GameScreen.hero.locked);
		host.tap(760, 40);
		host.waitMs(1000);

		// Walking into the gate asks for the copy's screen.
		host.tap(700, 290);
		host.waitMs(3000);
		assertTrue(GameScreen.idleDungeonScreen.isVisible());
		host.tap(570, 280);
		host.waitMs(300);
		assertTrue(GameHost.shown("一般难度尚未通关！"));

		// Each floor: 进入战斗 beats its guardian, a chest is opened, and 再次挑战 loads the next
		// floor; the last one's 返回主城 reloads it.
		for (int floor = 1; floor <= 3; floor++) {
			if (floor > 1) {
				host.tap(700, 290);
				host.waitMs(3000);
				assertTrue(GameScreen.idleDungeonScreen.isVisible());
			}
			host.tap(685, 379);
			host.waitMs(1500);
			assertFalse(GameScreen.idleDungeonScreen.isVisible());
			assertTrue(GameScreen.arenaScreen.isVisible());
			host.waitMs(6500);
			host.tap(400, 240);
			host.waitMs(1500);
			host.tap(400, 235);
			host.waitMs(1500);
			host.tap(floor < 3 ? 300 : 500, 405);
			host.waitMs(4000);
			assertFalse(GameScreen.arenaScreen.isVisible());
			assertEquals(9000 + Math.min(floor + 1, 3), GameScreen.getLevel());
		}

		// The cleared copy shows 重置副本; confirmed, the progress is gone and the floor the hero
		// stands on is refused before the first.
		host.tap(700, 290);
		host.waitMs(3000);
		host.tap(530, 379);
		host.waitMs(1500);
		host.tap(320, 252);
		host.waitMs(700);
		assertTrue(GameHost.shown("副本已重置"));
		host.waitMs(2000);
		host.tap(685, 379);
		host.waitMs(1000);
		assertTrue(GameHost.shown("请先通过第1层"));
		assertFalse(GameScreen.arenaScreen.isVisible());
	}
}
