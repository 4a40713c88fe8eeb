package com.solnonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvolia.kvm.platform.FileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import stubs.GameServerStub;

/**
 * The program's host: starts the activity Android launches (KnightGameLogic) under Robolectric as
 * a device would, on an 800x480 landscape screen with external storage mounted, gives its
 * SurfaceView a real surface (a bitmap the draw thread paints into), and plays a player's input.
 * Run as a program it reads commands from standard input:
 *   tap X Y | drag X1 Y1 X2 Y2 | key back | text STRING | wait MS | shot FILE.png | quit
 * The server it talks to is set by the system properties the client reads (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
	static final int WIDTH = 800, HEIGHT = 480;

	/** The device screen: the surface the game's draw thread locks and posts. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		static final Holder HOLDER = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return HOLDER;
		}
	}

	static final class Holder implements SurfaceHolder {
		final List callbacks = new ArrayList();
		final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		/** The last frame posted, which is what the player sees. */
		final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		int frames;

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			return new Canvas(back);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (front) {
				new Canvas(front).drawBitmap(back, 0, 0, null);
				frames++;
			}
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		public Surface getSurface() {
			return null;
		}
	}

	ActivityController controller;
	KnightGameLogic activity;
	/** The stand-in server useLocalServer started, if it started one. */
	static GameServerStub server;

	/** For tests: the stand-in on a free port of this machine, and the game started against it. */
	static GameHost startWithServer() throws IOException {
		java.net.ServerSocket probe = new java.net.ServerSocket(0);
		System.setProperty("game.server.port", String.valueOf(probe.getLocalPort()));
		probe.close();
		useLocalServer(true);
		GameHost host = new GameHost();
		host.start();
		host.waitMs(3000);
		return host;
	}

	/** Account and password into login form 27, then its login button. */
	void login(String account, String password) {
		tap(400, 270);
		text(account);
		tap(400, 320);
		text(password);
		tap(400, 365);
		waitMs(1500);
	}

	/**
	 * Login with the seed account, the first server, then the role list's first role and its
	 * enter button; waits while the world loads.
	 */
	void enterWorld(String account, String password) {
		login(account, password);
		tap(400, 310);
		waitMs(1500);
		tap(175, 215);
		tap(400, 437);
		waitMs(4000);
	}

	/** The text of the newest message of MessageOverlay (an OutlinedText keeps it private). */
	static String lastMessage() throws Exception {
		java.lang.reflect.Field text = OutlinedText.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(((MessageEntry) MessageOverlay.messages.getLast()).view);
	}

	/** True when the centre message overlay holds the text. */
	static boolean shown(String text) throws Exception {
		java.lang.reflect.Field f = OutlinedText.class.getDeclaredField("text");
		f.setAccessible(true);
		for (Object o : MessageOverlay.messages) {
			Object view = ((MessageEntry) o).view;
			if (view instanceof OutlinedText && text.equals(f.get(view))) {
				return true;
			}
		}
		return false;
	}

	/** The text of every label under a widget, in tree order. */
	static String textOf(com.cyvolia.kvm.engine.widget.Widget w) {
		StringBuilder sb = new StringBuilder();
		if (w instanceof com.cyvolia.kvm.engine.widget.TextLabel) {
			sb.append(((com.cyvolia.kvm.engine.widget.TextLabel) w).getText());
		}
		if (w instanceof com.cyvolia.kvm.engine.widget.TextField) {
			sb.append(((com.cyvolia.kvm.engine.widget.TextField) w).getText());
		}
		for (int i = 0; i < w.getChildCount(); i++) {
			sb.append(textOf(w.getChild(i)));
		}
		return sb.toString();
	}

	/**
	 * Points the client at this machine: the system properties the client reads for its server,
	 * 127.0.0.1 and 9527 unless already given. With serve, starts the stand-in server there unless
	 * one already listens.
	 */
	public static int useLocalServer(boolean serve) {
		System.setProperty("game.server.host", System.getProperty("game.server.host", "127.0.0.1"));
		int port = Integer.getInteger("game.server.port", 9527);
		System.setProperty("game.server.port", String.valueOf(port));
		if (serve) {
			try {
				new Socket("127.0.0.1", port).close();
			} catch (IOException nobodyListens) {
				try {
					server = new GameServerStub();
					server.start(port);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return port;
	}

	/** Launches the game as Android does and turns its surface on. */
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// -Dgame.sdcard=DIR: the SD card is that folder, so what a start put on it (a patch) stays
		String sdcard = System.getProperty("game.sdcard");
		if (sdcard != null) {
			new File(sdcard).mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(new File(sdcard).toPath());
		}
		// The media player plays the tracks on the SD card (<sd>/other), also those a patch brings
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File[] tracks = new File(FileStorage.getSdPath(), "other").listFiles();
			for (File track : tracks != null ? tracks : new File[0]) {
				if (source.equals(DataSource.toDataSource(track.getPath()))) {
					return new ShadowMediaPlayer.MediaInfo();
				}
			}
			return null;
		});
		controller = Robolectric.buildActivity(activityClass()).setup();
		activity = (KnightGameLogic) controller.get();
		for (Object cb : new ArrayList(Screen.HOLDER.callbacks)) {
			((SurfaceHolder.Callback) cb).surfaceCreated(Screen.HOLDER);
			((SurfaceHolder.Callback) cb).surfaceChanged(Screen.HOLDER, 1, WIDTH, HEIGHT);
		}
		idle();
	}

	/** Lets time pass while the main thread keeps serving the game's posts (dialogs, input). */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			sleep(10);
		} while (System.currentTimeMillis() < end && !ended());
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public boolean ended() {
		return activity.isFinishing();
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		// Give the game a few frames to take the event in, as a finger would.
		waitMs(60);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(60);
	}

	/** Types into the game's input box and presses its confirm button. */
	public void text(String s) {
		View root = activity.getWindow().getDecorView();
		EditText field = (EditText) find(root, EditText.class);
		Button confirm = (Button) find(root, Button.class);
		field.setText(s);
		confirm.performClick();
		waitMs(100);
	}

	static View find(View v, Class type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The frame the player sees now. */
	public Bitmap frame() {
		synchronized (Screen.HOLDER.front) {
			return Screen.HOLDER.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void shot(String file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Reads the player's commands from standard input. */
	@Test
	public void run() throws Exception {
		// -Dgame.server.none=true: no stand-in server, as when the game's server can't be reached.
		useLocalServer(!Boolean.getBoolean("game.server.none"));
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; !ended() && (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 2);
			String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
			if (w[0].equals("tap")) {
				if (!tapDialog(Integer.parseInt(a[0]), Integer.parseInt(a[1])))
					tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			} else if (w[0].equals("drag")) {
				drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
			} else if (w[0].equals("key") && a.length > 0 && a[0].equals("back")) {
				back();
			} else if (w[0].equals("text")) {
				text(w.length > 1 ? w[1] : "");
			} else if (w[0].equals("wait")) {
				waitMs(Long.parseLong(a[0]));
			} else if (w[0].equals("shot")) {
				shotWithDialog(a[0]);
			} else if (w[0].equals("quit")) {
				break;
			} else if (w[0].length() > 0) {
				System.out.println("? " + line);
				continue;
			}
			System.out.println("> " + line + (ended() ? " (game ended)" : ""));
		}
		System.out.println(ended() ? "game ended" : "quit");
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The activity to launch: KnightGameLogic, or the one the system property game.activity names
	 * (com.cyvolia.channel.ChannelRunnable, the channel build). The device has free space on its
	 * data partition (Robolectric's StatFs reports none by default; the SDK's loader asks for it).
	 */
	static Class activityClass() {
		org.robolectric.shadows.ShadowStatFs.registerStats(
				org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), 100000, 90000, 90000);
		try {
			return Class.forName(System.getProperty("game.activity", KnightGameLogic.class.getName()));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The start command shows the game's Android dialogs (PromptDialog, an AlertDialog of the
	 * platform layer) as a device does, over the frame, 600 px wide and centred; a tap inside it
	 * goes to the dialog.
	 */
	static android.app.Dialog dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static View laidOut(android.app.Dialog d) {
		View v = d.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	boolean tapDialog(int x, int y) {
		android.app.Dialog d = dialog();
		if (d == null) {
			return false;
		}
		View v = laidOut(d);
		int left = (WIDTH - v.getWidth()) / 2, top = (HEIGHT - v.getHeight()) / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, action, x - left, y - top, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			waitMs(60);
		}
		return true;
	}

	void shotWithDialog(String file) throws Exception {
		Bitmap b = frame().copy(Bitmap.Config.ARGB_8888, true);
		android.app.Dialog d = dialog();
		if (d != null) {
			View v = laidOut(d);
			Canvas c = new Canvas(b);
			c.translate((WIDTH - v.getWidth()) / 2, (HEIGHT - v.getHeight()) / 2);
			v.draw(c);
		}
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
