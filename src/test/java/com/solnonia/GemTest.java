package com.solnonia;

import static org.junit.Assert.assertEquals;

import com.solnonia.config.Entity;
import com.solnonia.inventory.RankedPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gem inlay and synthesis of the seeded role against the in-process stand-in: the bottom
 * bar's 宝石 (feature 502) opens GemInlayScreen; a gem set into the sword from its tip (8043,
 * 8035, 8006), the same kind refused, taken out from its slot (8009) and set again, three red
 * gems made into one of the next level (8029, 8005) and a gem short of a synthesis refused. One
 * method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GemTest {

	@Test
	public void inlayAndSynthesis() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The bar's 宝石 opens the screen; 背包 lists the bag's gear, the 镶嵌 tab the bag's gems.
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(462, 447);
		host.waitMs(2500);
		host.tap(75, 257);
		host.waitMs(1500);
		host.tap(225, 95);
		host.waitMs(1000);
		host.tap(365, 26);
		host.waitMs(1500);

		// A blue gem into the sword from its tip's 镶嵌; a second blue one is refused by the client.
		host.tap(430, 315);
		host.waitMs(1500);
		host.tap(150, 153);
		host.waitMs(800);
		assertEquals("镶嵌宝石成功！", GameHost.lastMessage());
		host.tap(430, 315);
		host.waitMs(1500);
		host.tap(150, 153);
		host.waitMs(500);
		assertEquals("不能镶嵌相同的宝石！", GameHost.lastMessage());
		// The set gem's tip 卸载 takes it out (8009); set again, it is no longer the same kind.
		host.tap(422, 93);
		host.waitMs(1000);
		host.tap(149, 154);
		host.waitMs(1200);
		assertEquals("卸载宝石成功！", GameHost.lastMessage());
		host.tap(430, 315);
		host.waitMs(1500);
		host.tap(150, 153);
		host.waitMs(800);
		assertEquals("镶嵌宝石成功！", GameHost.lastMessage());

		// Synthesis: the three red gems make one 二级红宝石; the one blue gem left is too few.
		host.tap(525, 26);
		host.waitMs(1500);
		host.tap(62, 307);
		host.waitMs(1500);
		host.tap(640, 114);
		host.waitMs(800);
		assertEquals("合成宝石成功！", GameHost.lastMessage());
		List gems = Entity.current().inventory.getItemsByType(10003);
		assertEquals(2, gems.size());
		int made = 0;
		for (Object gem : gems) {
			made += ((RankedPlayer) gem).wins == 4011 ? 1 : 0;
		}
		assertEquals(1, made);
		host.tap(62, 307);
		host.waitMs(300);
		host.tap(141, 307);
		host.waitMs(300);
		assertEquals("宝石不足！", GameHost.lastMessage());
	}
}
