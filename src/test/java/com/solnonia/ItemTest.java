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
 * The items of the seeded role against the in-process stand-in: the bag opened from its HUD icon
 * (feature 145, tabs from 8053), equipping from an item's tip, the level rule of use, the sale
 * rules and the expansion's price. One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemTest {

	@Test
	public void bagEquipSellAndExpand() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The bag icon opens the bag on its equipment tab (four pieces, the last the upgradable 精铁刀), with the bag's size (8034).
		host.tap(450, 40);
		host.waitMs(2500);
		ItemRepository bag = Entity.current().inventory;
		assertEquals(4, bag.getItemsByType(10001).size());
		assertEquals(10, bag.sortMode);
		assertEquals(30, bag.capacity);

		// A Lv10 sword: its tip's 装备 button equips it (8049), and 8051 takes it out of the bag.
		host.tap(300, 115);
		host.waitMs(1500);
		host.tap(69, 153);
		host.waitMs(1500);
		assertEquals(3, bag.getItemsByType(10001).size());
		assertEquals(9, bag.sortMode);

		// The Lv30 sword is refused by the client's level rule; nothing goes out.
		host.tap(225, 115);
		host.waitMs(1500);
		host.tap(69, 153);
		host.waitMs(300);
		assertEquals("该道具需要30级才能使用！", GameHost.lastMessage());
		assertEquals(3, bag.getItemsByType(10001).size());

		// Batch sale on the materials tab: a bound item can't be picked; the ore is sold (8033).
		host.tap(600, 440);
		host.tap(138, 295);
		host.waitMs(1500);
		host.tap(300, 115);
		host.waitMs(300);
		assertEquals("此道具不能出售！", GameHost.lastMessage());
		host.tap(225, 115);
		host.tap(680, 420);
		host.waitMs(1500);
		assertEquals(1, bag.getItemsByType(10004).size());
		assertEquals(8, bag.sortMode);

		// Expansion: 150 + 20 gold pays for one (5 cells), the second is refused for its price.
		host.tap(438, 440);
		host.waitMs(1000);
		assertEquals(35, bag.capacity);
		host.tap(438, 440);
		host.waitMs(500);
		assertTrue(GameHost.lastMessage().startsWith("铜钱不足"));
		assertEquals(35, bag.capacity);
	}
}
