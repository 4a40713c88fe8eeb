package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Soul cards against the in-process stand-in, after entering the world with the seeded role
 * (云中鹤: three soul cards, two lieutenants): the hunting icon (feature 126) opens the hunt screen,
 * its 查看副将 opens the soul panel at the party tab, the bag tab lists the cards, the purify
 * button with no card chosen asks for one; then a card is purified with a material, the cards
 * are absorbed into a lieutenant whose breakthrough takes a point, and the party's two
 * lieutenants are dismissed and recruited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulTest {

	static int listSize(String field) throws Exception {
		java.lang.reflect.Field f = GameScreen.soulPanel.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((List) f.get(GameScreen.soulPanel)).size();
	}

	@Test
	public void soulPanelFromTheHuntScreen() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 372);
		host.waitMs(1500);
		host.tap(558, 160);
		host.waitMs(2000);
		assertTrue(GameScreen.itemDetailPanel.isVisible());
		host.tap(589, 436);
		host.waitMs(2500);
		assertTrue(GameScreen.soulPanel.isVisible());
		assertEquals(2, listSize("soulList"));
		host.tap(400, 55);
		host.waitMs(2000);
		assertEquals(3, listSize("itemList"));
		host.tap(290, 55);
		host.waitMs(2000);
		host.tap(340, 390);
		host.waitMs(300);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("请选择魂卡！"));
		// Purify: the card slot lists the bag, the first card (赤炎魂) is chosen, the material
		// slot's shelf gives 圣魂石 (100%), 灵魂净化 asks and 是 purifies it into 玄冰魂.
		host.waitMs(2000);
		host.tap(283, 179);
		host.waitMs(2000);
		host.tap(275, 186);
		host.waitMs(1500);
		host.tap(393, 289);
		host.waitMs(1500);
		host.tap(248, 368);
		host.waitMs(1500);
		host.tap(358, 395);
		host.waitMs(1000);
		host.tap(320, 242);
		host.waitMs(800);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("净化成功，获得玄冰魂"));
		// Absorb: 一键吸魂 feeds every card to the first lieutenant, which may then break through;
		// one point on 攻击 and 确定 do it.
		host.tap(660, 60);
		host.waitMs(2000);
		host.tap(364, 405);
		host.waitMs(2000);
		assertEquals(0, listSize("itemList"));
		host.tap(562, 405);
		host.waitMs(2000);
		assertTrue(((com.solnonia.audio.PointAllocDialog) SoulHuntTest.field(GameScreen.soulPanel,
				GameScreen.soulPanel.getClass(), "captureDialog")).isVisible());
		host.tap(565, 167);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(800);
		host.tap(299, 363);
		host.waitMs(800);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("潜能突破成功"));
		// Party: 解雇 (confirmed) lets the first lieutenant go, 招入队伍 recruits the other.
		host.waitMs(2000);
		host.tap(535, 60);
		host.waitMs(2000);
		host.tap(364, 397);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1000);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("解雇成功"));
		assertEquals(1, listSize("soulList"));
		host.tap(562, 397);
		host.waitMs(1000);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("招入队伍成功"));
		assertEquals(0, listSize("soulList"));
	}
}
