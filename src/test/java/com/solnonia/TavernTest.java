package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tavern of the seeded role against the in-process stand-in: the bottom bar's 酒馆 (feature
 * 508) opens bonus/GeneralScreen on page 1 with its first candidate's detail; 招募 recruits it, a
 * candidate dearer than the silver left is refused, 解雇 (confirmed) dismisses, and once the role
 * leads tavernMax generals a further recruit is refused. Closed, the same screen opens as 天神下凡
 * (feature 544) from the list of icon 123 (功能) and recruits there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TavernTest {

	private static String recruit(GameHost host) throws Exception {
		MessageOverlay.messages.clear();
		host.tap(594, 407);
		String message = GeneralTest.nextMessage(host);
		host.waitMs(1500);
		return message;
	}

	@Test
	public void recruitDismissAndRefusals() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(800);
		host.tap(537, 447);
		host.waitMs(2500);
		assertTrue(GameScreen.tavernScreen.isShown());

		// 张苞 (5000 silver of 20000) is selected first
		assertEquals("招募武将成功！", recruit(host));
		// 赵云 costs 30000
		host.tap(120, 199);
		host.waitMs(1000);
		assertEquals("银币不足", recruit(host));
		// back to 张苞, now shown with 解雇 at the same place; confirm with 是
		host.tap(120, 103);
		host.waitMs(1000);
		host.tap(594, 407);
		host.waitMs(800);
		MessageOverlay.messages.clear();
		host.tap(320, 272);
		assertEquals("解雇武将成功！", GeneralTest.nextMessage(host));
		host.waitMs(1500);

		// closed (top-right), the same screen opens as 天神下凡 (feature 544) from the list of icon
		// 123 (功能); 3 seeded generals + 张苞 + 徐晃 reach tavernMax 5: 庞统 on page 2 is refused
		host.tap(770, 30);
		host.waitMs(800);
		assertTrue(!GameScreen.tavernScreen.isShown());
		host.tap(762, 372);
		host.waitMs(800);
		host.tap(390, 245);
		host.waitMs(2500);
		assertTrue(GameScreen.tavernScreen.isShown());
		host.tap(120, 103);
		host.waitMs(1000);
		assertEquals("招募武将成功！", recruit(host));
		host.tap(120, 151);
		host.waitMs(1000);
		assertEquals("招募武将成功！", recruit(host));
		host.tap(776, 259);
		host.waitMs(1500);
		assertEquals("武将数量已满", recruit(host));
	}
}
