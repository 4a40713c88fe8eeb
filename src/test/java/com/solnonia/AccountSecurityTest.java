/*
 * Drives the account security forms by fixed-coordinate taps against the server that
 * GameHost.startWithServer brings up, on the 800 by 480 landscape layout the qualifiers set. The
 * three phases must run in order, each resting on the one before: the question reset sets
 * newpass1, the change replaces it with abcdef12, and only then does logging in with abcdef12
 * succeed.
 */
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
public class AccountSecurityTest {

	@Test
	public void resetsByTheSecurityQuestionThenChangesThePassword() throws Exception {
		GameHost host = GameHost.startWithServer();
		// Security menu (top-right 202), question reset (form 30): the account's question comes
		// back with 5, then answer and new password go out with 4.
		host.tap(746, 54);
		host.tap(400, 308);
		host.tap(450, 145);
		host.text("test");
		host.tap(590, 172);
		host.waitMs(800);
		// The question text arrives in the server's reply, hence the wait before reading the login
		// screen.
		assertTrue(GameHost.textOf(GameSession.loginScreen).contains("我的名字?"));
		host.tap(450, 235);
		host.text("小明");
		host.tap(450, 285);
		host.text("newpass1");
		host.tap(450, 335);
		host.text("newpass1");
		host.tap(400, 437);
		host.waitMs(800);

		// Back (202) shows the server list, 切换帐号 the login form; then the security menu's
		// password change (form 11, packet 6).
		host.tap(746, 54);
		host.waitMs(500);
		host.tap(720, 447);
		host.waitMs(500);
		host.tap(746, 54);
		host.tap(400, 260);
		host.tap(450, 170);
		host.text("test");
		host.tap(450, 216);
		host.text("newpass1");
		host.tap(450, 262);
		host.text("abcdef12");
		host.tap(450, 308);
		host.text("abcdef12");
		host.tap(400, 437);
		host.waitMs(800);

		host.tap(746, 54);
		host.waitMs(500);
		host.tap(720, 447);
		host.waitMs(500);
		host.login("test", "abcdef12");
		// No dialog showing means the login raised no error.
		assertFalse(GameSession.dialog.isShowing());
		host.tap(400, 310);
		host.waitMs(2000);
		// A parent means the role list screen was attached once the login went through.
		assertNotNull(GameSession.roleListScreen.getParent());
	}
}
