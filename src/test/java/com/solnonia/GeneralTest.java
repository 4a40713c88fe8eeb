package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.config.Prize;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.TextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The generals of the seeded role against the in-process stand-in: the 武将 icon
 * (feature 140) opens the info (7805), the battle tab lists the generals (8024) and a general's
 * gear (8017); one-key unequip (8011) puts the gear in the bag, the bag's grid puts it back on
 * (8010), and a general wearing nothing can be dismissed (8016). One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralTest {

	@Test
	public void generalInfoGearAndDismiss() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The second icon of the top row is feature 140: the screen opens on the basic info, which
		// 7805 fills for the role itself.
		host.tap(527, 40);
		host.waitMs(2000);
		assertTrue(GameScreen.generalScreen.isShown());
		assertEquals("12", label(35, 202));

		// The battle tab asks for the generals: the role (main general) first, then its three.
		host.tap(395, 30);
		host.waitMs(2000);
		assertEquals(4, Prize.count);
		assertTrue(((Prize) Prize.all.get(0)).special);

		// The second card is 关平, wearing a helmet and a blade (8017).
		host.tap(65, 150);
		host.waitMs(1500);
		assertEquals("关平", label(34, 68));
		assertEquals(null, Entity.current().inventory.find(7102L));

		// One-key unequip: both pieces go to the bag, and the dismiss button takes its place.
		host.tap(430, 290);
		host.waitMs(1500);
		assertNotNull(Entity.current().inventory.find(7101L));
		assertNotNull(Entity.current().inventory.find(7102L));

		// The equipment tab shows the bag's grid (8001): the blade's tip offers 装备, 8010 puts it
		// on and 8051 takes it out of the bag.
		host.tap(645, 96);
		host.waitMs(2000);
		host.tap(535, 148);
		host.waitMs(1500);
		host.tap(69, 153);
		host.waitMs(1500);
		assertEquals(null, Entity.current().inventory.find(7102L));
		assertNotNull(Entity.current().inventory.find(7101L));

		// A sword of the bag is a weapon of another kind: the client refuses it, nothing is sent.
		MessageOverlay.messages.clear();
		host.tap(608, 148);
		host.waitMs(1500);
		host.tap(69, 153);
		assertEquals("装备职业不符合要求！", nextMessage(host));

		// 黄忠 wears nothing. Dismiss asks first; 是 sends 8016 and the card leaves the list. The
		// message stays about 1.4 s (1 s, then a fade of random steps), so it is read as soon as
		// it shows.
		host.tap(65, 195);
		host.waitMs(1500);
		assertEquals("黄忠", label(34, 68));
		MessageOverlay.messages.clear();
		host.tap(430, 290);
		host.waitMs(800);
		host.tap(320, 242);
		assertEquals("解雇武将成功！", nextMessage(host));
		assertEquals("马良", label(34, 68));
	}

	/** The text of the next message of MessageOverlay, waited for up to 2 s. */
	static String nextMessage(GameHost host) throws Exception {
		for (int i = 0; i < 40 && MessageOverlay.messages.isEmpty(); i++) {
			host.waitMs(50);
		}
		java.lang.reflect.Field text = OutlinedText.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(((MessageEntry) MessageOverlay.messages.getLast()).view);
	}

	/** The text of label id in the screen's form (35 basic info, 34 battle info). */
	private static String label(int form, int id) {
		return ((TextLabel) ImageCache.getDrawable(form).findById(id)).getText();
	}
}
