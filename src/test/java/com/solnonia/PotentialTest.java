package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.companion.PotentialPanel;
import com.solnonia.network.GameScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Potential of the seeded role heir (孙尚香) against the in-process stand-in: the bottom bar's
 * 潜能 (feature 147) opens it with the generals (8080) and the main general's potential (7620);
 * 普通激发 spends silver for potential (7622), five times a day; 重置 gives back the potential spent
 * on attributes (7621, 7623); 玄级激发 asks the cost of several (7624); 传承 (7625) passes 甘宁's
 * potential to 凌统 with the bag's one rune, is refused a second rune, and passes 80% for silver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PotentialTest {

	@Test
	public void activateWithSilverFiveTimesADay() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("heir", "heir123");

		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(312, 447);
		host.waitMs(2500);
		assertTrue(GameScreen.potentialPanel.isShowing());
		assertEquals(5, coinCount());

		// Each 普通激发, confirmed with 是, takes one of the day's five.
		for (int left = 4; left >= 0; left--) {
			host.tap(185, 38);
			host.waitMs(1000);
			host.tap(320, 242);
			host.waitMs(1500);
			assertEquals(left, coinCount());
		}
		MessageOverlay.messages.clear();
		host.tap(185, 38);
		host.waitMs(1000);
		host.tap(320, 242);
		assertEquals("今日银币激发次数已用完", GeneralTest.nextMessage(host));

		// Raising 攻击 twice spends 2 potential; 重置 (30 gold, confirmed with 是) gives it back (7623).
		host.waitMs(2500);
		int potential = (Integer) field(general(), "potential");
		host.tap(735, 150);
		host.waitMs(1500);
		host.tap(735, 150);
		host.waitMs(1500);
		assertEquals(potential - 2, field(general(), "potential"));
		host.tap(708, 416);
		host.waitMs(1000);
		host.tap(325, 299);
		host.waitMs(1500);
		assertEquals(potential, field(general(), "potential"));
		assertEquals(0, field(((Object[]) field(general(), "entries"))[0], "minValue"));

		// 玄级激发 five times asks the cost first (7624) and shows it in the confirm.
		host.tap(515, 38);
		host.waitMs(1000);
		host.tap(457, 216);
		host.waitMs(1500);
		Object bar = ((Object[]) field(GameScreen.potentialPanel, "activateBars"))[3];
		assertTrue(GameHost.textOf((com.cyvolia.kvm.engine.widget.Widget) bar).contains("玄级激发5次，消耗500金币，潜能+50~100"));

		// 传承 (the confirm left with 否, the count with 关闭): 甘宁 (40 potential) to 凌统 with
		// 符文传承 passes all of it and uses up the rune.
		host.tap(480, 242);
		host.waitMs(500);
		host.tap(527, 162);
		host.waitMs(500);
		host.tap(601, 416);
		host.waitMs(800);
		host.tap(175, 160);
		host.waitMs(300);
		host.tap(85, 240);
		host.waitMs(300);
		host.tap(541, 255);
		host.waitMs(300);
		host.tap(600, 413);
		host.waitMs(1500);
		assertEquals(40, field(general(), "potential"));
		// back from 凌统 to 甘宁 (slots emptied first): no rune left; 银币传承 passes 80%.
		host.tap(370, 150);
		host.tap(630, 150);
		host.tap(85, 240);
		host.tap(175, 160);
		MessageOverlay.messages.clear();
		host.tap(600, 413);
		assertEquals("没有传承符文", GeneralTest.nextMessage(host));
		host.tap(283, 255);
		host.tap(600, 413);
		host.waitMs(1500);
		assertEquals(32, field(general(), "potential"));
	}

	private static int coinCount() throws Exception {
		return (Integer) field(GameScreen.potentialPanel, "coinCount");
	}

	private static Object general() throws Exception {
		return field(GameScreen.potentialPanel, "selectedGeneral");
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
