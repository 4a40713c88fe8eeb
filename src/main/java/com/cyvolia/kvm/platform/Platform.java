/*
 * Holds the app-wide state of the Android activity in static fields, so init must run first: it
 * stores the App and input callback, creates the message handler, sets up a fullscreen landscape
 * window, measures the screen and builds the views (game surface with a hidden text row on top).
 * Dialogs reach the screen as messages to that handler, which builds them on its own thread. Text
 * entry goes showInputField, then hideInputField, which posts the typed text to the game view.
 * exit stops drawing, destroys the engine on an ExitThread and finishes the activity. The
 * remaining getters expose screen size, game view figures and settings.
 */
package com.cyvolia.kvm.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Platform basics.
 */
public final class Platform {
	public static int originX;
	public static int originY;
	/** Whether the engine needs to exit **/
	public static boolean exitRequested = false;
	/** Call back to the application **/
	private static InputListener callback = null;
	/** Application instance **/
	static App app = null;
	/** Screen size: width, height, NOTE: height must be less than width **/
	private static int screenWidth = 800, screenHeight = 480, halfWidth = 400, halfHeight = 240;
	/** Display density **/
	private static float density = 1;
	/** Event send to main thread via this handler **/
	private static Handler handler = null;
	/** Base width, base height, scaled width, scaled height **/
	protected static int baseWidth = 800, baseHeight = 480, scaledWidth = 1024, scaledHeight = 614;
	/** Whether scaled size used **/
	public static boolean useScaledSize = false;
	/** Edit box used to accept edited command **/
	private static EditText inputField = null;
	/** Button to confirm command input **/
	private static Button confirmButton = null;
	/**
	 * Created by init; the input-field methods and several getters dereference it, so they need
	 * init to have run.
	 */
	private static GameSurfaceView gameView = null;
	/**
	 * Receives resetInput and showToast calls through the Callback type.
	 */
	private static Callback inputListener = new MusicPlayer();
	/** Frame rate setting passed to the game view **/
	private static int frameDelay = 0;

	/**
	 * 0 until setKeyboardType sets it to 18.
	 */
	static int keyboardType = 0;
	public static int sessionId = 0;
	/** Count of loaded sprites and the bytes they hold, as the cache sweeper last published them. */
	public static int mode, statusCode;
	private static PromptDialog confirmDialog = null;
	private static PromptDialog exitDialog = null;
	private static PromptDialog alertDialog =  null;
	static String versionName;

	protected static int offsetX, offsetY;

	/**
	 * SpriteImage.markUsed stores this as a use time and isExpired compares against it; nothing in
	 * this class advances it.
	 */
	protected static long nanoTime = 0;

	public static void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public static void init(App app, InputListener channel) {
		Platform.app = app;
		Platform.callback = channel;
		// showDialog uses this handler, so dialogs can only be shown after init.
		handler = new MessageHandler();

		int width, height, flags, requestedOrientation;

		flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		app.getWindow().addFlags(flags);
		int clearFlags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		app.getWindow().clearFlags(clearFlags);

		// requestFeature must come before setContentView, which init calls near its end; Android
		// rejects it afterwards.
		app.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The keyboard starts hidden, and the window resizes when it does open.
		int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		app.getWindow().setSoftInputMode(softInputMode);

		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		app.setRequestedOrientation(requestedOrientation);

		DisplayMetrics dm = new DisplayMetrics();
		app.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		// Swaps so the width is the longer side even if the display is still in portrait at this
		// point; e.g. 1080x2340 becomes 2340x1080, with halves 1170 and 540.
		if (width < height) {
			int t = width;
			width = height;
			height = t;
		}
		screenWidth = width;
		screenHeight = height;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		KnightLog.log("init  width=" + screenWidth + ", height=" + screenHeight);

		density = dm.density;

		ViewGroup.LayoutParams layoutParamsMF = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		FrameLayout frameLayout = new FrameLayout(app);
		frameLayout.setLayoutParams(layoutParamsMF);

		// Zero size keeps the field invisible until showInputField enlarges it.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);

		inputField = new EditText(app);
		inputField.setLayoutParams(layoutParams);
		inputField.setSingleLine();
		inputField.setImeOptions(EditorInfo.IME_ACTION_DONE
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		inputField.setOnEditorActionListener(new InputDoneListener());

		confirmButton = new Button(app);
		confirmButton.setText("确定");
		confirmButton.setGravity(Gravity.CENTER);
		layoutParamsMF = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmButton.setLayoutParams(layoutParamsMF);
		// GONE so the button takes no space until showInputField makes it visible.
		confirmButton.setVisibility(View.GONE);
		confirmButton.setOnClickListener(new InputConfirmClickListener());

		LinearLayout inputPanel = new LinearLayout(app);
		inputPanel.setOrientation(LinearLayout.HORIZONTAL);
		inputPanel.addView(inputField);
		inputPanel.addView(confirmButton);

		gameView = new GameSurfaceView(app);
		// frameDelay is only passed on here, so setFrameRate has an effect only when called before
		// init.
		gameView.setTargetFps(frameDelay);
		gameView.resize(screenWidth, screenHeight);

		frameLayout.addView(gameView);
		// Added after the game view, so the input row is drawn on top of it in the FrameLayout.
		frameLayout.addView(inputPanel);

		app.setContentView(frameLayout);

		gameView.setupSurface();

		// Output device information
		DeviceInfo.logDeviceInfo();
	}

	public static void setListener(TextProvider listener) {
		GameSurfaceView.postCallback(listener);
	}

	
	/**
	 * Updates the screen size, keeping the width as the longer side.
	 */
	static void updateScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if (screenWidth < screenHeight) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		// Logs the arguments as received, before any swap.
		KnightLog.log("surfaceChanged  width=" + width + ", height=" + height);
	}

	/**
	 * Whether Wi-Fi or any active network is available.
	 */
	public static boolean isNetworkAvailable() {
		boolean ready = false;
		// type records which check succeeded (1 for Wi-Fi, 2 for the active network), but only
		// whether it is nonzero matters.
		int type = 0;
		Object status = null;
		ConnectivityManager connectivity = (ConnectivityManager) (Platform.app
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));

		if (connectivity != null) {
			// Wi-Fi is checked first; the active network is consulted only when Wi-Fi info is
			// missing or not available.
			status = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((status != null) && ((NetworkInfo) status).isAvailable()) {
				type = 1;
			} else {
				status = connectivity.getActiveNetworkInfo();
				if ((status != null) && ((NetworkInfo) status).isAvailable()) {
					type = 2;
				}
			}
		}
		// Network available
		if (type != 0) {
			ready = true;
		}
		return ready;
	}

	public static void openWirelessSettings() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		// Request code 1 comes back to the activity's onActivityResult.
		app.startActivityForResult(intent, 1);
	}

	public static void resetInput() {
		inputListener.onLoaded();

	}

	public static void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		app.startActivity(intent);
	}

	public static void showToast(String toast) {
		inputListener.onMessage(toast);
	}

	public static void showExitPrompt(String title, String message) {
		// Built only on the first call and reused after, so later calls show the first title and
		// message.
		if (exitDialog == null) {
			exitDialog = new ExitDialog(title, message, "确定");
		}
		showDialog(exitDialog);
	}

	public static void showMessage(String title, String message) {
		// A dialog for each call, so each shows its own title and message.
		confirmDialog = new MessageDialog(title, message, "确定");
		showDialog(confirmDialog);
	}

	public static void showDialog(PromptDialog dialog) {
		Message msg = new Message();
		// what 1 selects the dialog branch of MessageHandler, so callers on any thread get the
		// AlertDialog built on the handler's thread.
		msg.what = 1;
		msg.obj = dialog;
		handler.sendMessage(msg);
	}

	static void showInputField(String text) {
		// A null text shows an empty field.
		if (text == null) {
			text = "";
		}
		inputField.setText(text);
		inputField.requestFocus();
		ViewGroup.LayoutParams lp = inputField.getLayoutParams();
		// Fixed 100 px high and seven-eighths of the screen width, e.g. 2340 wide gives 2047.
		lp.height = 100;
		lp.width = screenWidth * 7 / 8;
		inputField.setLayoutParams(lp);
		confirmButton.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) gameView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
	}

	static void hideInputField() {
		// Notify
		gameView.postCommand(inputField.getText().toString());
		// Hide
		ViewGroup.LayoutParams lp = inputField.getLayoutParams();
		// The text was posted above before this shrink; setting height back to 0 hides the field
		// while its width stays as showInputField left it.
		lp.height = 0;
		inputField.setLayoutParams(lp);
		confirmButton.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) gameView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		// Focus moves back to the game view so the hidden field no longer holds it.
		gameView.requestFocus();
	}

	public static Bitmap loadBitmap(String filename) {
		// Stays null when FileStorage returns no stream or decoding fails; the stream is closed in
		// finally even if decoding throws, and a close error is only printed.
		Bitmap bitmap = null;
		InputStream in = FileStorage.openResourceStream(filename, 0);
		if (in != null) {
			try {
				bitmap = BitmapFactory.decodeStream(in, null, BitmapOptions.DEFAULT_OPTIONS);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 设置当前按800*480为基础的平台分辨率所制作的图片来适配当前更高分辨率的平台，在需要自动缩放的平台分辨率之下调用
	 */
	public static void setDesignResolution() {
		// Overrides the field defaults of 1024x614 with 960x640 and turns on useScaledSize; the
		// base stays 800x480.
		baseWidth = 800;
		baseHeight = 480;
		scaledWidth = 960;
		scaledHeight = 640;
		useScaledSize = true;
	}

	public static int getKeyboardType() {
		return keyboardType;
	}

	public static GameSurfaceView getGameView() {
		return gameView;
	}

	public static void exit() {
		// Stop the game view
		if (gameView != null) {
			gameView.stopDrawing();
		}
		// The engine is destroyed on a separate ExitThread, and finish does not wait for that
		// thread to end.
		new ExitThread().start();
		app.finish();
	}

	public static int getViewHeight() {
		return gameView.getFrameCount();
	}

	public static int getViewWidth() {
		return gameView.getTargetFps();
	}

	public static int getTicks() {
		// Truncates the game view's fps to an int.
		return (int) gameView.getFps();
	}

	public static int getTickCount() {
		return (int) gameView.getFps();
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getHalfWidth() {
		return halfWidth;
	}
	
	public static int getHalfHeight() {
		return halfHeight;
	}

	public static void setKeyboardType() {
		Platform.keyboardType = 18;
	}

	public static InputListener getCallback() {
		return callback;
	}

	public static App getApp() {
		return app;
	}

	public static void setFrameRate() {
		// Read only by init and getFrameRate, so it must be called before init to reach the game
		// view.
		frameDelay = 60;
	}

	public static int getSessionId() {
		return sessionId;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static long getNanoTime() {
		return nanoTime;
	}

	// Other spellings the game calls
	/** The target frames per second set by setFrameRate (0 before it). */
	public static int getFrameRate() { return frameDelay; }
}
