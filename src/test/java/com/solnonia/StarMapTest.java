package com.solnonia;

import static org.junit.Assert.assertEquals;

import com.solnonia.config.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The star map (J34) of the seeded role against the in-process stand-in: 星魂 on the general
 * screen (feature 213) opens StarMapScreen with the role's stage and star soul (7601); the first
 * node's info (7609) and 激活 light it (7602) for 100 of the 250 soul; a node out of order and a
 * node the soul left can't pay for are refused by the client. One method, since the engine keeps
 * the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarMapTest {

	/** The text of the newest message of MessageOverlay (an OutlinedText keeps it private). */
	private static String lastMessage() throws Exception {
		java.lang.reflect.Field text = OutlinedText.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(((MessageEntry) MessageOverlay.messages.getLast()).view);
	}

	/** Taps a node, then its dialog's 激活 (which closes the dialog). */
	private static void activate(GameHost host, int x, int y) {
		host.tap(x, y);
		host.waitMs(1200);
		host.tap(400, 305);
		host.waitMs(800);
	}

	@Test
	public void lightStars() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(5000);

		host.tap(527, 40);
		host.waitMs(2500);
		host.tap(250, 420);
		host.waitMs(2500);
		assertEquals(250, Entity.current().scale);

		activate(host, 243, 212);
		assertEquals(150, Entity.current().scale);

		// The third node before the second, then the second for 200 of the 150 left.
		activate(host, 458, 108);
		assertEquals("请按星图顺序修炼,否则走火入魔！", lastMessage());
		activate(host, 343, 120);
		assertEquals("还差50魂值就可以升级，继续努力！", lastMessage());
		assertEquals(150, Entity.current().scale);
	}
}
