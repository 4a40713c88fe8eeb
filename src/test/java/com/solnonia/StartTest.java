package com.solnonia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsDrawsTheLoadingScreenAndReportsAnUnreachableServer() throws Exception {
		// A port on this machine where nothing listens.
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		System.setProperty("game.server.port", String.valueOf(probe.getLocalPort()));
		probe.close();
		GameHost.useLocalServer(false);
		GameHost host = new GameHost();
		host.start();
		host.waitMs(1500);
		Bitmap frame = host.frame();
		// The loading screen is drawn: the frame is no longer all black.
		assertTrue(countLit(frame) > 1000);

		// Nothing listens on the configured port, so the connect-failure dialog comes up.
		AlertDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			host.waitMs(100);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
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
