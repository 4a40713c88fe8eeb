package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.widget.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The leaderboards against the in-process stand-in, after entering the world with the seeded role
 * (云中鹤, no energy line: 1200): the right column's 排行 icon (feature 124) opens the energy
 * ranking, whose 12500 rows are the seed's players and the role by energy, with text rows for the
 * rewarded ranks nobody holds; 能量说明 shows 12501; a player's row opens the player menu, a text
 * row none. Then the leaderboard (feature 205, last in icon 123's list): 8302 gives its boards,
 * 8303 the rows of the chosen one, by popularity or silver; a flower for the role's own row is
 * taken once, the second the same day refused; 诸神之战 (8305, 8306) ranks by stage, 猎魔血战
 * (13506) legions by their players' points and players by points; closed and opened again, the
 * leaderboard comes back on the last view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void energyRanking() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(6000);
		host.tap(762, 442);
		host.waitMs(2000);
		host.tap(762, 147);
		host.waitMs(2500);
		assertTrue(GameScreen.rankingScreen.isVisible());
		Widget list = (Widget) field(GameScreen.rankingScreen, "rankList");
		assertEquals(8, list.getChildCount());
		assertEquals("风清扬", field(list.getChild(0), "itemName"));
		assertEquals("云中鹤", field(list.getChild(3), "itemName"));
		assertEquals(-1L, field(list.getChild(4), "itemId"));
		assertTrue(GameHost.textOf(GameScreen.rankingScreen).contains("当前排名：4   骑士能量：1200"));
		// The rows below the list's height are reached by dragging it up.
		host.drag(400, 380, 400, 150);
		host.waitMs(1000);
		host.tap(150, 360);
		host.waitMs(800);
		assertFalse(GameScreen.playerMenu.isVisible());
		host.tap(700, 430);
		host.waitMs(1500);
		assertTrue(GameHost.textOf(GameSession.dialog).contains("你当前的骑士能量：1200"));
		host.tap(400, 300);
		host.waitMs(800);
		host.tap(770, 30);
		host.waitMs(800);
		assertFalse(GameScreen.rankingScreen.isVisible());

		host.tap(762, 372);
		host.waitMs(1500);
		host.tap(305, 245);
		host.waitMs(3000);
		assertTrue(GameScreen.activityRankingScreen.isVisible());
		assertEquals(3, ((com.cyvolia.kvm.engine.widget.PartButtonGroup) field(GameScreen.activityRankingScreen.rankListPanel, "items")).getCount());
		assertEquals("林婉儿", field(GameScreen.activityRankingScreen.rankListPanel.selectedItem.getInfo().records.get(0), "playerName"));
		host.tap(320, 40);
		host.waitMs(2000);
		assertEquals("铁木真", field(GameScreen.activityRankingScreen.rankListPanel.selectedItem.getInfo().records.get(0), "playerName"));
		host.tap(200, 40);
		host.waitMs(1500);
		host.tap(250, 215);
		host.waitMs(1500);
		host.tap(320, 253);
		host.waitMs(2000);
		host.tap(250, 215);
		host.waitMs(1500);
		host.tap(320, 253);
		host.waitMs(800);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("今天已经给云中鹤送过鲜花了"));
		host.tap(550, 40);
		host.waitMs(2500);
		assertEquals("我的排名：第3名", field(GameScreen.activityRankingScreen.sidePanel, "headerText"));
		host.tap(670, 40);
		host.waitMs(2500);
		Widget hunt = (Widget) field(GameScreen.activityRankingScreen.tabs, "listView");
		assertEquals(3, hunt.getChildCount());
		host.tap(78, 240);
		host.waitMs(2000);
		assertEquals(5, hunt.getChildCount());
		host.tap(770, 30);
		host.waitMs(800);
		assertFalse(GameScreen.activityRankingScreen.isVisible());
		host.tap(762, 372);
		host.waitMs(1500);
		host.tap(305, 245);
		host.waitMs(2500);
		assertTrue(GameScreen.activityRankingScreen.isVisible());
		assertEquals(0x2736, field(GameScreen.activityRankingScreen, "currentState"));
	}
}
