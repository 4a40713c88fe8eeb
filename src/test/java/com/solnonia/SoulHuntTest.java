package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.audio.ItemDetailPanel;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Soul hunting against the in-process stand-in, with the seeded role 云中鹤 (20000 silver,
 * 500 gold, three soul cards, two lieutenants): the blinking hunter hunts a card for its silver,
 * a card's popup picks it up, 一键处理 sells the grid, the hunting item 召唤令 calls the last
 * hunter, whose hunt finds a lieutenant that 查看 shows in the soul panel's party tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulHuntTest {

	static Object field(Object owner, Class type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The cards of the hunt grid. */
	static List cards() throws Exception {
		return (List) field(GameScreen.itemDetailPanel, ItemDetailPanel.class, "cards");
	}

	/** Taps the blinking hunter, the one that hunts next. */
	static void hunt(GameHost host) throws Exception {
		int current = (Integer) field(null, ItemDetailPanel.class, "selectedIndex");
		host.tap(170 + 110 * current, 120);
		host.waitMs(800);
	}

	/** Logs in with test/123456, enters the world and opens soul hunting from icon 123's list, waiting while each loads. */
	static GameHost openHunt() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		// The world is shown once the city's NPC 3001 stands, loading has ended and the HUD's panels rest.
		QuestTest.waitUntil(host, () -> GameScreen.gameObjects != null && GameScreen.gameObjects.findSprite((byte) 2, 3001L) != null
				&& !com.cyvolia.kvm.engine.EngineDispatcher.isLoading()
				&& GameScreen.world.cityPanel.layout.isAtTarget() && GameScreen.world.messagePanel.layout.isAtTarget());
		host.waitMs(1000);
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 372);
		host.waitMs(1500);
		host.tap(558, 160);
		QuestTest.waitUntil(host, () -> GameScreen.itemDetailPanel.isVisible());
		assertTrue(GameScreen.itemDetailPanel.isVisible());
		return host;
	}

	@Test
	public void huntPickUpSellAndFindALieutenant() throws Exception {
		GameHost host = openHunt();
		assertEquals(20000, Entity.current().valueSlot1);
		hunt(host);
		assertEquals(1, cards().size());
		assertEquals(19500, Entity.current().valueSlot1);
		// The card's popup: 拾取 takes it into the soul bag.
		host.tap(80, 225);
		host.waitMs(1500);
		host.tap(70, 154);
		host.waitMs(800);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("拾取成功"));
		assertEquals(0, cards().size());
		hunt(host);
		hunt(host);
		assertEquals(2, cards().size());
		long silver = Entity.current().valueSlot1;
		// 一键处理 -> 全部出售 -> 确定: the whole grid is sold.
		host.tap(189, 436);
		host.waitMs(800);
		host.tap(475, 289);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1000);
		assertEquals(0, cards().size());
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("出售2张魂卡"));
		assertTrue(Entity.current().valueSlot1 > silver);
		// 猎魂道具 -> 召唤令 (100 gold) makes the last hunter current; its hunt finds a lieutenant.
		host.tap(389, 436);
		host.waitMs(1500);
		host.tap(100, 368);
		host.waitMs(1500);
		assertEquals(4, field(null, ItemDetailPanel.class, "selectedIndex"));
		assertEquals(400, Entity.current().valueSlot3);
		hunt(host);
		assertEquals("青锋副将", field(GameScreen.itemDetailPanel, ItemDetailPanel.class, "selectedName"));
		// 查看 opens the soul panel's party tab, which now lists it beside the seeded two.
		host.tap(467, 300);
		host.waitMs(2500);
		assertTrue(GameScreen.soulPanel.isVisible());
		assertEquals(3, SoulTest.listSize("soulList"));
	}
}
