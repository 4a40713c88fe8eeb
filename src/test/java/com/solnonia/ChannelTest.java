package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.loader.DexLoader;

/**
 * The channel build (ChannelRunnable) against the stand-in server: SDK init, sign-in and pay run
 * the channel layer's own paths as far as they go, and the back key's exit dialog acts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelTest {
	/** What the SDK's init threads died of. */
	final List<Throwable> initFailures = Collections.synchronizedList(new ArrayList<Throwable>());

	@Test
	public void initSignInAndPayStopAtTheLoadersDecryptionAndTheExitDialogExits() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> initFailures.add(e));
		System.setProperty("game.activity", "com.cyvolia.channel.ChannelRunnable");
		GameHost host = GameHost.startWithServer();

		// Init: DexLoader copies the stand-in's entry.xml out of the assets and hands it to
		// SecurityUtil.decryptToString, whose blank key tables stop it; no dispatcher is loaded.
		waitForFailures(host, 2);
		assertStopsAtDecryption(initFailures.get(0));
		assertTrue(new File(host.activity.getCacheDir(), "jars/entry.xml").exists());
		assertNull(DexLoader.getInstance().getDispatcher(Commands.InitSdk));

		// Sign-in: the login screen asked the SDK to log in ("gologin"); UCGameSDK.login finds
		// no dispatcher, answers -10 and LoginCallbackListener initialises again, which stops at
		// the same place. The game's login packet 103 is never sent.
		assertStopsAtDecryption(initFailures.get(1));
		assertTrue(logged("尚未初始化，不能调用登录功能"));

		// Pay: the recharge screen's amount asks for an order id (8409), and the order's "gopay"
		// reaches UCGameSDK.pay, which answers -10 (not initialised): nothing is paid.
		ChannelSdkHandler.reportToSdk("selectMoney", "10");
		ChannelSdkHandler.reportToSdk("gopay", "1");
		host.waitMs(300);
		assertTrue(logged("尚未初始化，不能调用支付功能"));

		// The back key: 确定退出游戏？ ; 取消 keeps the game, 确定 ends it.
		host.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出游戏？", ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.waitMs(300);
		assertFalse(host.ended());
		host.back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitMs(500);
		assertTrue(host.ended());
	}

	void waitForFailures(GameHost host, int n) {
		for (int i = 0; i < 100 && initFailures.size() < n; i++) {
			host.waitMs(100);
		}
		host.waitMs(300);
		assertEquals(n, initFailures.size());
	}

	static void assertStopsAtDecryption(Throwable e) {
		assertTrue(e instanceof NullPointerException);
		StackTraceElement[] trace = e.getStackTrace();
		assertEquals("cn.uc.gamesdk.security.SecurityUtil.bytesToInt", trace[0].getClassName() + "." + trace[0].getMethodName());
		String all = java.util.Arrays.toString(trace);
		assertTrue(all.contains("SecurityUtil.decryptToString") && all.contains("JarEntryParser.readXmlFile"));
	}

	static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
			if (item.msg.contains(message)) {
				return true;
			}
		}
		return false;
	}
}
