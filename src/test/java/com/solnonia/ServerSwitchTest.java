package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
public class ServerSwitchTest {

	@Test
	public void switchesToTheOtherServerFromTheRoleList() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(2000);
		assertEquals(1, GameSession.selectedServer.serverId);
		assertEquals(1, Entity.registry.size());

		// Back (202) to the server grid, the second server, and the switch prompt's confirm.
		host.tap(746, 54);
		host.waitMs(500);
		host.tap(390, 158);
		host.waitMs(300);
		assertTrue(GameHost.textOf(GameSession.dialog).contains("切换到"));
		host.tap(325, 289);
		// The new connection and its role list take a moment more on a busy machine.
		for (int i = 0; i < 20 && GameSession.createRoleScreen.getParent() == null; i++) {
			host.waitMs(500);
		}
		assertEquals(2, GameSession.selectedServer.serverId);
		// The account has no role there, so role creation opens.
		assertNotNull(GameSession.createRoleScreen.getParent());
	}
}
