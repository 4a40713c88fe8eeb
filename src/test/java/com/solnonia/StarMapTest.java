package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The star map (星魂, feature 213) of the seeded role against the in-process stand-in:
 * the right arrow of the general screen opens it (7601), a star's dialog (7609) lights it (7602)
 * in order and while the star soul covers it; a star out of order or one the soul does not cover
 * is refused by the client. One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarMapTest {

	@Test
	public void lightStarsInOrder() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(800);
		host.tap(527, 40);
		host.waitMs(2000);

		// The right arrow (星魂) of the general screen: the seeded role holds 300 star soul.
		host.tap(250, 420);
		host.waitMs(2000);
		assertTrue(GameScreen.starMapScreen.isShown());
		assertEquals(300, Entity.current().scale);

		// Star 3 before star 1: its dialog opens, but 激活 is refused without a request.
		activate(host, 458, 103);
		assertEquals(300, Entity.current().scale);

		// Stars 1 (100) and 2 (150) light; the link between them is drawn lit.
		activate(host, 243, 207);
		activate(host, 343, 115);
		assertEquals(50, Entity.current().scale);
		assertTrue(linkLit(host));

		// Star 3 costs 200: 激活 only tells what is missing.
		activate(host, 458, 103);
		assertEquals(50, Entity.current().scale);

		// Closed (top-right corner), the general screen takes taps again: its arrow opens the map
		// once more, and the server's own count comes back: the soul and the two stars lit.
		host.tap(760, 40);
		host.waitMs(1000);
		assertFalse(GameScreen.starMapScreen.isShown());
		host.tap(250, 420);
		host.waitMs(2000);
		assertTrue(GameScreen.starMapScreen.isShown());
		assertEquals(50, Entity.current().scale);
		assertTrue(linkLit(host));

		// With two stars lit only the first two constellation tabs are enabled: 蝰蛇座 keeps
		// page 1, 烈火鳥座 turns to page 2.
		host.tap(344, 425);
		host.waitMs(800);
		assertFalse(secondPage(host));
		host.tap(236, 425);
		host.waitMs(800);
		assertTrue(secondPage(host));
	}

	/** Whether the link from star 1 to star 2 shows lit (yellow) rather than unlit (grey blue). */
	private static boolean linkLit(GameHost host) {
		int c = host.frame().getPixel(293, 161);
		return (c >> 16 & 0xff) > 0xc0 && (c & 0xff) < 0x90;
	}

	/** Whether the page shown is page 2: its first star (grey) lies where page 1 has none. */
	private static boolean secondPage(GameHost host) {
		int c = host.frame().getPixel(257, 283);
		return (c >> 8 & 0xff) > 0x50 && (c & 0xff) > 0x70;
	}

	/** Taps a star, then 激活 in its dialog. */
	private static void activate(GameHost host, int x, int y) {
		host.tap(x, y);
		host.waitMs(1500);
		host.tap(400, 294);
		host.waitMs(1500);
	}
}
