/*
 * Bridges the game's channel layer to UCGameSDK for one activity-based game. onCreate fills
 * GameConfig, runs the subclass's prepare and registers this object with ChannelManager, which
 * then delivers string-typed commands to onCall, onAction and onSubmit. Login, payment and logout
 * are not called directly but posted as Message codes 0, 1 and 2 to a MessageHandler, so those SDK
 * calls run on that handler's thread. SDK results return through listener objects that keep a
 * reference to this instance and report to the game through ChannelManager.dispatchEvent.
 */
package channel.sdk.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.solnonia.ChannelSdkHandler;
import com.solnonia.GameConfig;
import com.solnonia.KnightGameLogic;
import com.cyvolia.channel.ChannelHandler;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.platform.BitmapOptions;
import com.cyvolia.kvm.platform.FileStorage;
import com.cyvolia.kvm.platform.Renderer;

public abstract class ChannelSdkImpl extends KnightGameLogic implements ChannelHandler {

	/**
	 * Set by onAction on "gopay" and copied into the PaymentInfo when MessageHandler handles code
	 * 1.
	 */
	String customInfo;

	String uid;

	GameParamInfo gameParamInfo = null;

	PaymentInfo paymentInfo = null;

	/**
	 * Passed to GameParamInfo by initSdk; the serverId value is repeated as a literal in
	 * MessageHandler's payment code.
	 */
	int cpId;

	int gameId;

	int serverId;

	/**
	 * The listeners and the handler are built once in the constructor and reused for every SDK
	 * call; each keeps a back-reference to this instance.
	 */
	UCCallbackListener logoutListener;

	UCCallbackListener loginListener;

	UCCallbackListener payListener;

	/**
	 * Created through Handler's no-argument constructor, so it posts to the looper of the thread
	 * that constructs this object.
	 */
	Handler handler;

	public ChannelSdkImpl() {
		cpId = 31394;
		gameId = 534633;
		serverId = 2455;
		logoutListener = new ExitCallbackListener(this);
		loginListener = new LoginCallbackListener(this);
		payListener = new PayCallbackListener(this);
		handler = new MessageHandler(this);
		// Starting true makes the first onAction request an order id instead of paying.
		orderIdPending = true;
	}

	/**
	 * Called from onCreate after GameConfig is filled and before super.onCreate and handler
	 * registration.
	 */
	abstract protected void prepare();

	/**
	 * params[0] selects the command: "gologin" posts code 0 (login), "changeuser" posts code 2
	 * (logout), and "getl_lKey" stores params[1] as uid and dispatches a "login" event on the
	 * calling thread. Other commands are ignored; a null command throws NullPointerException at
	 * the log line before any comparison.
	 */
	@Override
	public final synchronized void onCall(Object... params) {
		final Object type = params[0];
		System.err.println("type   >>>>>>>>>>>" + type.toString() + "    ----------------   " + type);

		if ("gologin".equals(type)) {

			Message msg1 = new Message();
			msg1.what = 0;
			handler.sendMessage(msg1);
		} else if ("getl_lKey".equals(type)) {
			uid = params[1].toString();
			System.err.println("uid           " + uid);
			ChannelManager.dispatchEvent("login", uid);
		} else if ("changeuser".equals(type)) {
			final Message msg1 = new Message();
			msg1.what = 2;
			handler.sendMessage(msg1);
		}
	}

	/**
	 * Rebuilds GameParamInfo on every call, because ExitCallbackListener and LoginCallbackListener
	 * call it again on code -10 as well as onInit. Listener-null exceptions are printed and not
	 * rethrown, so a failed listener registration does not stop initSDK.
	 */
	final void initSdk() {
		gameParamInfo = new GameParamInfo();
		gameParamInfo.setCpId(cpId);
		gameParamInfo.setGameId(gameId);
		gameParamInfo.setServerId(serverId);
		gameParamInfo.setFeatureSwitch(new FeatureSwitch(true, false));
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
		gameParamInfo.setFeatureSwitch(new FeatureSwitch(true, false));
		try {
			UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutListener);
		} catch (final UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
		UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_STANDARD);
		try {
			UCGameSDK.defaultSDK().initSDK(getApplicationContext(),
					UCLogLevel.DEBUG, false, gameParamInfo,
					new InitCallbackListener(this));
		} catch (final UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onInit() {
		initSdk();
	}

	/**
	 * Alternates payment requests: while true, onAction dispatches "getorderid" and flips it to
	 * false whatever the command; while false, a "gopay" posts code 1, and MessageHandler sets it
	 * back to true before calling pay. Each payment therefore takes two onAction calls, one for
	 * the order id and then one with "gopay".
	 */
	boolean orderIdPending;
	/**
	 * Decoded lazily by invokeWithPlatform and recycled by onSubmit; null means the next logo draw
	 * decodes it again.
	 */
	private Bitmap logoBitmap;

	@Override
	public final synchronized void onAction(final Object... params) {
		try {
			final Object type = params[0];
			if (orderIdPending) {
				ChannelManager.dispatchNotify("getorderid");
				orderIdPending = !orderIdPending;
			} else {
				if ("gopay".equals(type)) {
					customInfo = params[1].toString();
					final Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		} catch (final Throwable e) {
			// Any failure, including an empty params array, is rethrown unchecked with the
			// original as its cause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public final synchronized void onSubmit(final Object... params) {
		final Object type = params[0];
		// Recycling and nulling the logo frees it once the logo or login background stage ends; a
		// later "Logo" draw reloads it.
		if ("Logo".equals(type) || "loginbg".equals(type)) {
			if (logoBitmap != null && !logoBitmap.isRecycled()) {
				logoBitmap.recycle();
				logoBitmap = null;
			}
		} else {
			if ("exit".equals(type)) {
				// "exit" posts ExitRunnable to the UI thread, while "quit" calls exitSDK directly
				// on the caller's thread.
				runOnUiThread(new ExitRunnable(this));
			} else if ("quit".equals(type)) {
				UCGameSDK.defaultSDK().exitSDK();
			}

		}

	}

	/**
	 * Only "Logo" draws: a white screen fill, then the logo scaled by the larger of the width and
	 * height ratios so it covers the screen, centred on the loading point. Example: a 1280x720
	 * screen and a 640x480 bitmap give ratios 2 and 1.5, so ratio 2 draws it at 1280x960; with the
	 * loading point at 640,360, x = 0 and y = -120, cropping 120 pixels at top and bottom. A null
	 * decode leaves only the white fill.
	 */
	@Override
	public final int invokeWithPlatform(final Renderer canvas,
			final Object... params) {
		final Object type = params[0];
		if ("Logo".equals(type)) {
			canvas.setColor(0xFFFFFF);
			canvas.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(),
					EngineDispatcher.getScreenHeight());
			if (logoBitmap == null) {
				final InputStream logoStream = FileStorage.openResourceStream("Logo.png", 0);
				try {
					logoBitmap = BitmapFactory.decodeStream(
							logoStream,
							null, BitmapOptions.DEFAULT_OPTIONS);
				} finally {
					if (logoStream != null) {
						try {
							logoStream.close();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (logoBitmap != null) {
				final float ratioX = ((float) EngineDispatcher
						.getScreenWidth()) / logoBitmap.getWidth();
				final float ratioY = ((float) EngineDispatcher
						.getScreenHeight()) / logoBitmap.getHeight();
				final float ratio = Math.max(ratioX, ratioY);
				final int x = EngineDispatcher.getLoadingX()
						- (int) (logoBitmap.getWidth() * ratio / 2);
				final int y = EngineDispatcher.getLoadingY()
						- (int) (logoBitmap.getHeight() * ratio / 2);
				canvas.drawBitmapScaledAt(logoBitmap, x, y, ratio, ratio);
			}
		}
		return 0;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// GameConfig is filled before prepare and super.onCreate so both see these values; the
		// handlers are registered only after super.onCreate returns.
		GameConfig.PACKAGE_NAME = getPackageName();
		final boolean isDebug = true;
		GameConfig.isDebugMode = isDebug;
		GameConfig.isTestServer = false;
		prepare();
		super.onCreate(savedInstanceState);
		ChannelManager.setHandlers(this, ChannelSdkHandler.instance);
	}

	@Override
	public String toString() {
		// String.valueOf turns a null channel into "null" instead of throwing.
		return String.valueOf(GameConfig.channel);
	}

}
