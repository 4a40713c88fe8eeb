package com.solnonia;

import static org.junit.Assert.assertEquals;

import com.solnonia.config.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Batch washes of the seeded VIP2 role wash/wash123 against the in-process stand-in: the
 * 批量淬洗 choice of EnhancePanel's wash tab opens BatchWashDialog; its normal batch washes the
 * sword three times (8018, 3000 silver) and a group of the three is taken (8021); its directed
 * batch washes the chosen attribute three times (8019, 30 gold). One method, since the engine
 * keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchWashTest {

	@Test
	public void batchWash() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("wash", "wash123");

		// 强化, the bag's gear (the role leads no generals), the sword, the wash tab, 批量淬洗.
		host.tap(375, 40);
		host.waitMs(2500);
		host.tap(80, 125);
		host.waitMs(1500);
		host.tap(225, 95);
		host.waitMs(800);
		host.tap(477, 64);
		host.waitMs(800);
		host.tap(595, 400);
		host.waitMs(300);

		// Normal batch: three groups for 3000 silver; the second is taken.
		host.tap(555, 440);
		host.waitMs(1000);
		host.tap(42, 62);
		host.waitMs(300);
		host.tap(190, 166);
		host.waitMs(1500);
		assertEquals(17000, Entity.current().valueSlot1);
		host.tap(200, 225);
		host.waitMs(300);
		host.tap(283, 383);
		host.waitMs(1200);
		assertEquals("替换成功！", GameHost.lastMessage());
		host.tap(717, 87);
		host.waitMs(500);

		// Directed batch: the first attribute washed three times for 30 gold.
		host.tap(555, 440);
		host.waitMs(1000);
		host.tap(42, 112);
		host.waitMs(300);
		host.tap(190, 166);
		host.waitMs(1000);
		host.tap(100, 167);
		host.waitMs(300);
		host.tap(517, 383);
		host.waitMs(1200);
		assertEquals(470, Entity.current().valueSlot3);
	}
}
