/*
 * Drives the login screen against the in-process server. A wrong password shows the server's
 * refusal in the session dialog, and an empty account is sent as it is so that the server's answer
 * appears there too. The register form then refuses an empty account by itself. Each refusal is
 * dismissed by a tap before the next step.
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
public class LoginErrorTest {

	@Test
	public void showsTheServersRefusalAndRefusesAnEmptyRegisterAccount() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "wrong1");
		assertTrue(GameSession.dialog.isShowing());
		assertTrue(GameHost.textOf(GameSession.dialog).contains("密码错误"));
		host.tap(400, 289);
		host.waitMs(300);

		// An empty account goes to the server as it is, and the server's answer is shown.
		host.tap(400, 270);
		// Typing empty text leaves the account field blank, so the next login sends an empty
		// account.
		host.text("");
		host.tap(400, 365);
		host.waitMs(1500);
		assertTrue(GameHost.textOf(GameSession.dialog).contains("请输入帐号"));
		host.tap(400, 289);
		host.waitMs(300);

		// The register form checks its fields itself before anything is sent.
		host.tap(54, 54);
		host.tap(400, 437);
		host.waitMs(300);
		assertTrue(GameHost.textOf(GameSession.dialog).contains("账号不能为空!"));
		// No login is stored, since every attempt in this run was refused.
		assertFalse(GameSession.saveData.hasSavedLogin());
	}
}
