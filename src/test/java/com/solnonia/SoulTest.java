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
 * its 查看副将 opens the soul panel at the party tab, the bag tab lists the cards, and the purify
 * button with no card chosen asks for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulTest {

	static int listSize(String field) throws Exception {
		java.lang.reflect.Field f = GameScreen.friendManager.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((List) f.get(GameScreen.friendManager)).size();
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
		assertTrue(GameScreen.chatManager.isVisible());
		host.tap(589, 436);
		host.waitMs(2500);
		assertTrue(GameScreen.friendManager.isVisible());
		assertEquals(2, listSize("soulList"));
		host.tap(400, 55);
		host.waitMs(2000);
		assertEquals(3, listSize("itemList"));
		host.tap(290, 55);
		host.waitMs(2000);
		host.tap(340, 390);
		host.waitMs(300);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("请选择魂卡！"));
	}
}
