package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Equipment enhance of the seeded role against the in-process stand-in: the 强化 icon
 * (feature 146) opens EnhancePanel, whose 背包 entry lists the bag's gear (8014); enhancing
 * (8007) until the silver runs short, a wash taken (8018, 8021), a directed wash (8019) and a
 * weapon skill wash (8020, 8022) for gold, the batch wash refused below VIP2, the transfer's rules
 * (8036, 8008), and an upgrade (8090, 8091). One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceTest {

	@Test
	public void enhanceWashAndTransfer() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The icon opens the panel on the role's generals; the last entry, 背包, lists the bag's gear.
		host.tap(375, 40);
		host.waitMs(2500);
		host.tap(80, 257);
		host.waitMs(1500);
		ItemRepository bag = Entity.current().inventory;
		long sword = 130001;
		long armour = 130002;

		// Two enhances of the sword (5000, then 10000 silver of 20000); the third (20000) is refused.
		host.tap(225, 95);
		host.waitMs(800);
		host.tap(680, 431);
		host.waitMs(1200);
		host.tap(680, 431);
		host.waitMs(1200);
		assertEquals(2, bag.findItem(sword).score);
		host.tap(680, 431);
		host.waitMs(800);
		assertEquals("银币不足，强化需要20000银币", GameHost.lastMessage());
		assertEquals(2, bag.findItem(sword).score);

		// A normal wash of the sword, then its roll taken by 替换.
		host.tap(477, 64);
		host.waitMs(800);
		host.tap(555, 440);
		host.waitMs(1200);
		host.tap(438, 440);
		host.waitMs(1200);
		assertEquals("替换成功！", GameHost.lastMessage());

		// Directed wash (8019): 淬洗 in its panel asks for an attribute first; the first one is
		// washed for 10 gold, and the result taken by 替换 (8021).
		host.tap(595, 358);
		host.waitMs(300);
		host.tap(555, 440);
		host.waitMs(1000);
		host.tap(517, 383);
		host.waitMs(500);
		assertEquals("请选择一个属性粹洗！", GameHost.lastMessage());
		host.tap(100, 167);
		host.waitMs(300);
		host.tap(517, 383);
		host.waitMs(1200);
		assertEquals(490, Entity.current().valueSlot3);
		host.tap(460, 180);
		host.waitMs(300);
		host.tap(283, 383);
		host.waitMs(1200);
		assertEquals("替换成功！", GameHost.lastMessage());
		host.tap(717, 87);
		host.waitMs(500);

		// Weapon skill wash (8020): the new skill's dialog, whose 替换 takes it (8022).
		host.tap(340, 400);
		host.waitMs(300);
		host.tap(555, 440);
		host.waitMs(1200);
		assertEquals(480, Entity.current().valueSlot3);
		host.tap(341, 268);
		host.waitMs(1200);
		assertEquals("替换成功！", GameHost.lastMessage());

		// Batch wash waits for VIP2; the role is VIP1.
		host.tap(595, 400);
		host.waitMs(300);
		host.tap(555, 440);
		host.waitMs(500);
		assertEquals("VIP2以上才可使用！", GameHost.lastMessage());

		// Transfer: gear never enhanced can't be the source; the sword's +2 goes to the armour as +1.
		host.tap(575, 64);
		host.waitMs(800);
		host.tap(225, 175);
		host.waitMs(500);
		assertEquals("旧装备没强化过不能转移！", GameHost.lastMessage());
		host.tap(225, 95);
		host.waitMs(300);
		host.tap(225, 175);
		host.waitMs(500);
		host.tap(448, 416);
		host.waitMs(1200);
		host.tap(341, 291);
		host.waitMs(1200);
		assertEquals(0, bag.findItem(sword).score);
		assertEquals(1, bag.findItem(armour).score);
		// Super transfer waits for a VIP level the role has not.
		host.tap(670, 430);
		host.waitMs(300);
		assertTrue(GameHost.lastMessage().startsWith("VIP3"));

		// Upgrade (8090, 8091): the tab lists the 精铁刀 alone; it becomes 百炼刀 for 3000 of the
		// 4000 silver left, whose next tier (50000) is refused.
		host.tap(673, 64);
		host.waitMs(800);
		host.tap(225, 95);
		host.waitMs(1200);
		host.tap(547, 443);
		host.waitMs(1500);
		host.tap(225, 95);
		host.waitMs(1200);
		host.tap(547, 443);
		host.waitMs(800);
		assertEquals("银币不足，升级需要50000银币", GameHost.lastMessage());
	}
}
