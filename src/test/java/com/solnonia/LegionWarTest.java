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
 * Camp join (feature 702 in icon 123's list, 7818, a second camp refused), the legion-war menu
 * (shown on the map 1802 lists; garrisons 1608 killed or refused by level through 1611, the
 * stronghold 1610 refused while a garrison stands, a legion skill switched on 1613/1614, the info
 * bar 1863/1864) and the kill list (shown on 7001's map; 1612, a won and a lost kill 1607).
 * One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegionWarTest {

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Opens the world map from the city and picks the tile at x, y (two taps). */
	private static void travel(GameHost host, int x, int y) {
		host.tap(680, 40);
		host.waitMs(2000);
		host.tap(x, y);
		host.waitMs(500);
		host.tap(x, y);
		host.waitMs(3000);
	}

	@Test
	public void campWarMenuAndKillList() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(1000);

		// 功能 -> 阵营 opens the camp dialog; a tap marks 圣殿, a tap on the mark asks, 确定 joins.
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(222, 245);
		host.waitMs(1000);
		assertTrue(GameScreen.formationDialog.isVisible());
		host.tap(310, 245);
		host.waitMs(500);
		host.tap(310, 245);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1000);
		assertTrue(ShopTest.messages().contains("恭喜您加入圣殿阵营成功!"));
		assertFalse(GameScreen.formationDialog.isVisible());
		// A camp is for good: 条顿 is refused.
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(222, 245);
		host.waitMs(1000);
		host.tap(490, 245);
		host.waitMs(500);
		host.tap(490, 245);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1000);
		assertTrue(ShopTest.messages().contains("你已经加入了圣殿阵营"));

		// Join 白虎堂 (it takes applicants at once), close the legion screen.
		host.tap(237, 447);
		host.waitMs(2500);
		host.tap(690, 230);
		host.waitMs(2000);
		host.tap(760, 40);
		host.waitMs(1000);

		// The legion-war map (1003, listed by 1802) shows the menu and its info bar.
		travel(host, 540, 240);
		assertTrue(GameScreen.militaryMenu.isVisible());
		assertFalse(GameScreen.killListPanel.isVisible());
		Object bar = field(GameScreen.militaryMenu, "infoBar");
		assertEquals("军团：白虎堂", field(bar, "leftTop"));
		assertEquals("阵营：圣殿", field(bar, "rightTop"));
		// 击杀驻军: the Lv10 garrison falls, the Lv40 one is out of reach; the stronghold holds.
		host.tap(730, 120);
		host.waitMs(1500);
		host.tap(625, 171);
		host.waitMs(1500);
		assertEquals("击杀：1", field(bar, "leftBottom"));
		host.tap(625, 171);
		host.waitMs(500);
		assertTrue(ShopTest.messages().contains("等级不足，无法击杀镇关大将"));
		host.tap(730, 170);
		host.waitMs(500);
		assertTrue(ShopTest.messages().contains("还有1支驻军，无法抢夺据点"));
		// 军团技能: 铁壁 switched on.
		host.tap(730, 270);
		host.waitMs(1500);
		host.tap(625, 171);
		host.waitMs(500);
		assertTrue(ShopTest.messages().contains("铁壁已开启"));

		// Back to the city (是), then the kill-list map (1004, named by 7001).
		host.tap(680, 40);
		host.waitMs(1000);
		host.tap(320, 242);
		host.waitMs(3000);
		travel(host, 540, 360);
		assertTrue(GameScreen.killListPanel.isVisible());
		assertFalse(GameScreen.militaryMenu.isVisible());
		host.tap(730, 150);
		host.waitMs(1500);
		host.tap(625, 171);
		host.waitMs(500);
		assertTrue(ShopTest.messages().contains("你击杀了敌将甲"));
		host.tap(625, 211);
		host.waitMs(500);
		assertTrue(ShopTest.messages().contains("你被敌将乙击退了"));
	}
}
