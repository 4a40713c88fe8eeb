package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class LoginTest {

	@Test
	public void logsInPicksTheServerAndEntersTheWorldWithARole() throws Exception {
		GameHost host = GameHost.startWithServer();
		// The version check answered with the stand-in's two servers on this machine.
		assertEquals(2, GameSession.serverList.size());

		host.login("test", "123456");
		assertEquals("test", GameSession.saveData.account);

		// The server entry: game login, then the role list.
		host.tap(400, 310);
		host.waitMs(2000);
		assertNotNull(GameSession.roleListScreen);
		assertNotNull(GameSession.roleListScreen.getParent());

		// The seeded role, then start: 7802, the world push 1800, and the world screen.
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(4000);
		assertNotNull(GameScreen.hero);
		assertTrue(GameScreen.instance.isVisible());
	}
}
