/*
 * Checks that, with no saved login, a tap on the start button against the server from
 * GameHost.startWithServer logs in as a generated guest account and enters the world, with the
 * login screen hidden and the game screen shown.
 */
package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickStartTest {

	@Test
	public void quickStartMakesAnAccountAndEntersTheWorld() throws Exception {
		GameHost host = GameHost.startWithServer();
		// Start (200) without a saved login: packet 0, a guest account, the game server's 7822.
		host.tap(400, 437);
		// The fixed five-second wait must cover the whole login; the checks below read static
		// session state once, with no polling.
		host.waitMs(5000);
		assertTrue(GameSession.userName.startsWith("guest"));
		assertFalse(GameSession.loginScreen.isVisible());
		assertTrue(GameScreen.instance.isVisible());
	}
}
