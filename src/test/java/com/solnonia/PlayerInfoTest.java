package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The other-player menu's 查看资料 against the in-process stand-in: the general screen opens on
 * the picked player's data (7805), not the role's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerInfoTest {

	@Test
	public void profileOfANearbyPlayer() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// Chat's nearby list names 风清扬 (Lv20); its menu's 查看资料 shows his data.
		host.tap(37, 442);
		host.waitMs(1500);
		host.tap(700, 139);
		host.waitMs(800);
		host.tap(130, 78);
		host.waitMs(2500);
		assertTrue(GameScreen.generalScreen.isShown());
		Entity player = (Entity) SocialTest.get(GameScreen.generalScreen, "currentPlayer");
		assertEquals("风清扬", player.name);
	}
}
