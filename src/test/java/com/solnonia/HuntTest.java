package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hunting war (猎魔血战) against the in-process stand-in: the envoy's 狩猎 entry (feature 125)
 * opens the event window (13507), 进入 the battlefield (13500); a demon is fought (13504, 1861)
 * and the boss screen comes back; a second challenge in the cooldown is refused, the paid reset
 * (13501, 13503) lets it through, and an attack bonus is bought (13502). One method, since the
 * engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuntTest {

	@Test
	public void demonsCooldownAndBonus() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The envoy's second entry, then 进入.
		host.tap(480, 180);
		host.waitMs(3000);
		host.tap(410, 298);
		host.waitMs(1500);
		assertTrue(GameScreen.activityPanel.isVisible());
		host.tap(380, 395);
		host.waitMs(1500);
		assertTrue(GameScreen.bossBattle.isVisible());
		assertFalse(GameScreen.activityPanel.isVisible());

		// 灭世魔龙 (level 4 against 12) is beaten: one of nine less, and back to the boss screen.
		host.tap(115, 215);
		host.waitMs(1500);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.waitMs(6500);
		host.tap(400, 240);
		host.waitMs(1500);
		assertFalse(GameScreen.arenaScreen.isVisible());
		assertTrue(GameScreen.bossBattle.isVisible());
		assertEquals(8, field("boss1Remaining"));

		// In the cooldown the next challenge is refused; clearing it (10 金币) lets it through.
		host.tap(115, 215);
		host.waitMs(500);
		assertTrue(shownStarting("挑战冷却中"));
		assertFalse(GameScreen.arenaScreen.isVisible());
		host.tap(500, 430);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(800);
		host.tap(115, 215);
		host.waitMs(1500);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.waitMs(6500);
		host.tap(400, 240);
		host.waitMs(1500);

		// An attack bonus of 5% for 10 金币.
		host.tap(86, 37);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(800);
		assertEquals("5%", field("attackPercent"));
	}

	private static Object field(String name) throws Exception {
		Field f = GameScreen.bossBattle.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameScreen.bossBattle);
	}

	/** True when the centre message overlay holds a text starting with that. */
	private static boolean shownStarting(String text) throws Exception {
		Field f = OutlinedText.class.getDeclaredField("text");
		f.setAccessible(true);
		for (Object o : MessageOverlay.messages) {
			Object view = ((MessageEntry) o).view;
			if (view instanceof OutlinedText && String.valueOf(f.get(view)).startsWith(text)) {
				return true;
			}
		}
		return false;
	}
}
