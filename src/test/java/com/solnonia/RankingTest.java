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
 * Leaderboards (feature 205: 8302/8303) opened from the activities hub's 排行榜 entry, against the
 * in-process stand-in. One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {

	@Test
	public void leaderboards() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(4000);

		// The hub's 精彩活动 tab, its fourth entry 排行榜 and its button (feature 205): the board
		// opens on 等级榜 with the server's four seeded roles, best first.
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 90);
		host.waitMs(1500);
		host.tap(200, 40);
		host.waitMs(1500);
		host.tap(120, 265);
		host.waitMs(300);
		host.tap(495, 435);
		host.waitMs(2000);
		assertFalse(GameScreen.missionUI.isShown());
		assertTrue(GameScreen.helpUI.isShown());
		assertEquals("等级榜", GameScreen.helpUI.rankListPanel.selectedItem.getInfo().name);
		assertEquals(4, GameScreen.helpUI.rankListPanel.selectedItem.getInfo().records.size());

		// 新秀榜 ranks only the roles under level 20; the role (12) is second of two.
		host.tap(440, 40);
		host.waitMs(1500);
		assertEquals(2, GameScreen.helpUI.rankListPanel.selectedItem.getInfo().records.size());
		assertEquals("我的排名：第2名", GameScreen.helpUI.rankListPanel.selectedItem.getInfo().message);
	}
}
