/*
 * Drives the back key's exit dialog through both of its answers in one run against the in-process
 * server: the first dialog is cancelled and the game must still be running, then a second back
 * press shows it again and confirming must end the game.
 */
package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The default build's back key: KnightGameLogic -> LogicShutdown -> ChannelSdkHandler's ExitDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {

	@Test
	public void backAsksToExitCancelKeepsTheGameConfirmEndsIt() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定退出游戏？", ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());
		// The cancel answer (取消) sits on the neutral button, not the negative one, so this click
		// is the one expected to keep the game.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.waitMs(300);
		assertFalse(host.ended());

		host.back();
		// The latest dialog is fetched again so the click lands on the dialog this second press
		// showed, not the one already answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait is longer than after cancelling, giving the shutdown time to finish before
		// ended() is checked.
		host.waitMs(500);
		assertTrue(host.ended());
	}
}
