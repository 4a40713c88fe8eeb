package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Peerage of the seeded role against the in-process stand-in: the general screen's 爵位
 * arrow (feature 214) opens it on the rank table of 7802 with the next rank's figures; 升级 raises
 * the role one rank (7603), and asking again for the rank it holds is refused by the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeerageTest {

	@Test
	public void raisePeerageOnce() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		host.tap(527, 40);
		host.waitMs(2000);
		host.tap(180, 420);
		host.waitMs(2000);
		assertTrue(GameScreen.peerageScreen.isShown());
		assertEquals(0, Entity.current().type);
		// the next rank 勇士 (1) shows its figures from 7802's rank table: the level 7603 asks for
		// (1 x peerageLevelStep) and 1 x peerageFigures
		assertEquals("10", label(101));
		assertEquals("1000", label(102));
		assertEquals("50", label(105));

		MessageOverlay.messages.clear();
		host.tap(369, 446);
		assertEquals("升级爵位成功！", GeneralTest.nextMessage(host));
		assertEquals(1, Entity.current().type);
		host.waitMs(1500);

		MessageOverlay.messages.clear();
		host.tap(369, 446);
		assertEquals("你已经是这个爵位了！", GeneralTest.nextMessage(host));
	}

	/** The text of label id in the peerage screen's form 17. */
	private static String label(int id) {
		return ((TextLabel) ImageCache.getDrawable(17).findById(id)).getText();
	}
}
