package com.solnonia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsDrawsTheLoadingScreenAndExitsFromTheConnectFailureDialog() throws Exception {
		// A port on this machine where nothing listens.
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		System.setProperty("game.server.port", String.valueOf(probe.getLocalPort()));
		probe.close();
		GameHost.useLocalServer(false);
		GameHost host = new GameHost();
		host.start();
		host.waitMs(1000);
		// The loading screen is drawn: the frame is no longer all black.
		assertTrue(countLit(host.frame()) > 1000);

		// The connect attempt fails and the dialog comes up over the loading screen; (400,330)
		// lies on its button panel, lighter than the screen behind.
		for (int i = 0; i < 50 && !dialogShown(host.frame()); i++) {
			host.waitMs(100);
		}
		assertTrue(dialogShown(host.frame()));
		assertFalse(host.ended());
		// 退出游戏 (exit the game) is the dialog's right-hand button.
		host.tap(476, 290);
		assertTrue(host.ended());
	}

	static boolean dialogShown(Bitmap frame) {
		return ((frame.getPixel(400, 330) >> 8) & 0xFF) > 90 && ((frame.getPixel(100, 300) >> 8) & 0xFF) < 80;
	}

	static int countLit(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 4) {
			for (int x = 0; x < b.getWidth(); x += 4) {
				if ((b.getPixel(x, y) & 0xFFFFFF) != 0) {
					n++;
				}
			}
		}
		return n;
	}
}
