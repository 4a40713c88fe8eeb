package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvolia.kvm.platform.FileStorage;
import com.solnonia.session.GameSession;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

	@Test
	public void downloadsTheOfferedPatchOntoTheSdCardThenShowsTheLoginForm() throws Exception {
		// The stand-in offers resource level 2 with its patch on its file server.
		System.setProperty("game.patch", "2");
		GameHost host = GameHost.startWithServer();
		// Polls in 100 ms steps, at most 50 times, so a dialog that never shows fails at the
		// assertion below rather than hanging.
		for (int i = 0; i < 50 && !GameSession.dialog.isShowing(); i++) {
			host.waitMs(100);
		}
		assertTrue(GameHost.textOf(GameSession.dialog).contains("检测到有资源需要更新"));

		// 马上更新: the download, the unzip onto the SD card, then the login form.
		host.tap(320, 300);
		host.waitMs(4000);
		// Each file must exist under the SD path's other folder; the name labels whichever one
		// fails.
		for (String name : new String[] {"login.mp3", "scene.mp3", "fight.mp3"}) {
			assertTrue(name, new File(FileStorage.getSdPath(), "other/" + name).isFile());
		}
		host.login("test", "123456");
		assertEquals("test", GameSession.saveData.account);
	}
}
