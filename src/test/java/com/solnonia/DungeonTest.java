package com.solnonia;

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
 * Dungeon copies against the in-process stand-in: the world map's trigger tile loads the copy's
 * first floor, walking into its gate opens the copy's screen (1841), the second difficulty is
 * refused by the client while the first is not cleared, 进入战斗 fights the floor's guardian
 * (1842, 1861) and the cleared floor is refused a second fight. One method, since the engine keeps
 * its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonTest {

	@Test
	public void triggerTileGateScreenAndGuardianFight() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(4000);

		// The world map, dragged to its trigger tile 试炼副本; two taps enter the copy (1842, 1804)
		// and the map button closes the map over the copy's first floor.
		host.tap(680, 40);
		host.waitMs(2000);
		host.drag(600, 400, 100, 100);
		host.waitMs(500);
		host.tap(660, 340);
		host.waitMs(300);
		host.tap(660, 340);
		host.waitMs(3000);
		assertTrue(GameScreen.levelManager.locked);
		host.tap(680, 40);
		host.waitMs(1000);

		// Walking into the gate asks for the copy's screen.
		host.tap(700, 290);
		host.waitMs(3000);
		assertTrue(GameScreen.eventDispatcher.isVisible());
		host.tap(570, 280);
		host.waitMs(300);
		assertTrue(shown("一般难度尚未通关！"));

		// 进入战斗: the guardian (level 6 against 12) is fought and beaten; a chest is opened and
		// 返回主城 reloads the floor.
		host.tap(685, 379);
		host.waitMs(1500);
		assertFalse(GameScreen.eventDispatcher.isVisible());
		assertTrue(GameScreen.missionManager.isVisible());
		host.waitMs(6500);
		host.tap(400, 240);
		host.waitMs(1500);
		host.tap(400, 235);
		host.waitMs(1500);
		host.tap(400, 405);
		host.waitMs(3000);
		assertFalse(GameScreen.missionManager.isVisible());

		// The gate again: the cleared floor is not fought twice.
		host.tap(300, 320);
		host.waitMs(2000);
		host.tap(700, 290);
		host.waitMs(3000);
		assertTrue(GameScreen.eventDispatcher.isVisible());
		host.tap(685, 379);
		host.waitMs(1000);
		assertTrue(shown("本层已通关，请前往下一层"));
		assertFalse(GameScreen.missionManager.isVisible());
	}

	/** True when the centre message overlay holds the text. */
	private static boolean shown(String text) throws Exception {
		Field f = OutlinedText.class.getDeclaredField("text");
		f.setAccessible(true);
		for (Object o : MessageOverlay.messages) {
			Object view = ((MessageEntry) o).view;
			if (view instanceof OutlinedText && text.equals(f.get(view))) {
				return true;
			}
		}
		return false;
	}
}
