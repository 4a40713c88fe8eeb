package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The limits soul hunting checks: picking up more cards than the soul bag holds (10, three
 * seeded) is refused and keeps them in the grid; a hunt with the grid full (8) asks to sell it,
 * and 确定 sells every card; a hunt the silver does not cover is refused and costs nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulHuntRulesTest {

	private static void huntTo(GameHost host, int count) throws Exception {
		for (int i = 0; i < 20 && SoulHuntTest.cards().size() < count; i++) {
			SoulHuntTest.hunt(host);
		}
		assertEquals(count, SoulHuntTest.cards().size());
	}

	/** 一键处理 -> 全部拾取. */
	private static void pickUpAll(GameHost host) {
		host.tap(189, 436);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1000);
	}

	@Test
	public void fullBagFullGridAndTooLittleSilver() throws Exception {
		GameHost host = SoulHuntTest.openHunt();
		huntTo(host, 4);
		pickUpAll(host);
		assertEquals(0, SoulHuntTest.cards().size());
		huntTo(host, 4);
		pickUpAll(host);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("魂卡背包已满，还能放入3张"));
		assertEquals(4, SoulHuntTest.cards().size());
		huntTo(host, 8);
		long silver = Entity.current().valueSlot1;
		SoulHuntTest.hunt(host);
		assertEquals(silver, Entity.current().valueSlot1);
		// The full grid's question: 确定 sells all eight.
		host.tap(325, 289);
		host.waitMs(1000);
		assertEquals(0, SoulHuntTest.cards().size());
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("出售8张魂卡"));
		// 猎魂四 costs four times as much: hunt until the silver runs short.
		host.tap(575, 40);
		host.waitMs(1000);
		for (int i = 0; i < 20 && !ShopTest.messages().contains("银币不足"); i++) {
			silver = Entity.current().valueSlot1;
			SoulHuntTest.hunt(host);
		}
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("银币不足"));
		assertEquals(silver, Entity.current().valueSlot1);
	}
}
