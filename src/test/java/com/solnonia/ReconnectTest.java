/*
 * Logs the seeded account into the world, then stops the game server under the running client and
 * starts a fresh stub on the same port. It checks that the relogin button returns to the login
 * form and that the same account can enter the world again. The new stub replaces the static
 * GameHost.server, so any later use of that field reaches it.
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
public class ReconnectTest {

	@Test
	public void aDroppedConnectionLeadsBackToLoginAndInAgain() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(2000);
		host.tap(175, 215);
		host.waitMs(4000);
		assertTrue(GameScreen.instance.isVisible());
		assertFalse(GameSession.loginScreen.isVisible());

		// The server goes away: the client's dialog offers to log in again (button 重新登录).
		int port = Integer.getInteger("game.server.port");
		// The port is read before the stop so the new stub listens where the client connects
		// again; the two-second wait lets the dropped connection reach the client before a server
		// is back.
		GameHost.server.stop();
		host.waitMs(2000);
		GameHost.server = new stubs.GameServerStub();
		GameHost.server.start(port);
		// 重新登录: back to the login form, which keeps the saved account.
		host.tap(325, 289);
		host.waitMs(4000);
		assertTrue(GameSession.loginScreen.isVisible());
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(2000);
		host.tap(175, 215);
		host.waitMs(4000);
		assertFalse(GameSession.loginScreen.isVisible());
		assertTrue(GameScreen.instance.isVisible());
	}
}
