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
 * The daily wine-soul panel of the seeded role against the in-process stand-in: the right
 * column's 酒魂 (feature 509) opens it (8704); a draw (8705) costs silver and gives souls (8601);
 * a draw above the role's level is refused; the daily claim (8651) waits for its countdown and
 * is given once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineSoulTest {

	@Test
	public void drawAndDailyClaim() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(762, 297);
		host.waitMs(2000);
		assertTrue(GameScreen.bonusPanel.isShown());
		Entity me = Entity.current();
		assertEquals(40, me.valueSlot4);

		// The claim opens 5 s after the first look today: too early, the client refuses it.
		MessageOverlay.messages.clear();
		host.tap(670, 430);
		assertEquals("耐心等待过冷却时间过后操作！", GeneralTest.nextMessage(host));

		// 小酌 costs 1000 silver and gives 1 to 10 blue souls.
		host.tap(125, 287);
		host.waitMs(6000);
		assertEquals(19000, me.valueSlot1);
		assertTrue(me.valueSlot4 > 40 && me.valueSlot4 <= 50);

		// 豪饮 opens at level 20.
		MessageOverlay.messages.clear();
		host.tap(475, 287);
		assertEquals("需要20级才能开启", GeneralTest.nextMessage(host));
		host.waitMs(1500);

		// The claim gives 20 blue souls once a day.
		long souls = me.valueSlot4;
		host.tap(670, 430);
		host.waitMs(1000);
		assertEquals(souls + 20, me.valueSlot4);
		MessageOverlay.messages.clear();
		host.tap(670, 430);
		assertEquals("今天的奖励已经领完，请明日再来光临吧 →_→", GeneralTest.nextMessage(host));
	}
}
