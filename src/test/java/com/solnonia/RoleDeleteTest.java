/*
 * Logs in and checks that the server's role list put exactly one role into Entity.registry, then
 * deletes it from the first slot and confirms. It expects the registry to be empty and a success
 * dialog.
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
public class RoleDeleteTest {

	@Test
	public void deletesTheRoleAfterTheConfirm() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(2000);
		// With one entry before the delete, the later isEmpty check shows the delete removed it,
		// not that the list was empty from the start.
		assertEquals(1, Entity.registry.size());

		// The delete corner of the first slot, then the confirm: 7804.
		host.tap(70, 95);
		host.waitMs(300);
		host.tap(325, 300);
		host.waitMs(1500);
		assertTrue(Entity.registry.isEmpty());
		assertTrue(GameHost.textOf(GameSession.dialog).contains("删除角色成功"));
	}
}
