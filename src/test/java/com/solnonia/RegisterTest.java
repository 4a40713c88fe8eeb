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
public class RegisterTest {

	@Test
	public void registersThenCreatesARoleAndEntersTheWorld() throws Exception {
		GameHost host = GameHost.startWithServer();
		// Register (top-left button 201): form 33, then the confirm button 200 sends packet 1.
		host.tap(54, 54);
		host.tap(400, 190);
		host.text("newbie1");
		host.tap(400, 240);
		host.text("pass1234");
		host.tap(400, 290);
		host.text("pass1234");
		host.tap(400, 437);
		host.waitMs(1500);
		assertEquals("newbie1", GameSession.saveData.account);
		assertTrue(GameHost.textOf(GameSession.dialog).contains("帐号注册成功"));

		// Its confirm shows the server list; the server has no role of this account: creation.
		host.tap(400, 311);
		host.waitMs(800);
		host.tap(400, 310);
		host.waitMs(2000);
		assertNotNull(GameSession.createRoleScreen.getParent());

		// The random-name button fills the name field from 7933; a typed name replaces it.
		String before = GameHost.textOf(GameSession.createRoleScreen);
		host.tap(470, 370);
		host.waitMs(1000);
		assertTrue(GameHost.textOf(GameSession.createRoleScreen).length() > before.length());
		host.tap(240, 370);
		host.text("小明哥");
		host.tap(400, 437);
		host.waitMs(4000);
		assertEquals("小明哥", GameSession.currentRoom.title);
		assertFalse(GameSession.loginScreen.isVisible());
		assertTrue(GameScreen.instance.isVisible());
	}
}
