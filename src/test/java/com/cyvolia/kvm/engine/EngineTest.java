/*
 * Robolectric tests of the engine layer, run on a landscape 800 by 480 mdpi layout, with a fresh
 * EngineHost activity before each test so the engine and Platform's callback are live. They cover
 * three paths: taps reaching a screen's onHit through its widget tree, resource loading filling
 * ImageCache with sprites, and the dialog shown for the latest of two messages.
 */
package com.cyvolia.kvm.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cyvolia.kvm.engine.callback.DownloadFile;
import com.cyvolia.kvm.engine.callback.ResourceManager;
import com.cyvolia.kvm.engine.callback.ViewCallback;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EngineTest {
	/** A screen that records the clicks its subtree reports. */
	static class Screen extends WidgetNode {
		/**
		 * Last widget passed to onHit and the running hit count; the count shows when a tap
		 * reached no hook.
		 */
		Widget clicked;
		int clicks;

		@Override
		public void onHit(Widget src, TouchEvent event) {
			clicked = src;
			clicks++;
		}
	}

	@Before
	public void startEngine() {
		// setup() runs the activity through its lifecycle, which starts the engine as EngineHost
		// does.
		Robolectric.buildActivity(EngineHost.class).setup();
	}

	/** Each logic frame runs one queued touch, as the draw thread's frames do. */
	private static void tap(int x, int y) {
		// The onKey call after each touch lets a frame run it, so both the down and the up are
		// handled before tap returns and a test can assert right after.
		Platform.getCallback().onTouchDown(x, y);
		Platform.getCallback().onKey(1);
		Platform.getCallback().onTouchUp(x, y);
		Platform.getCallback().onKey(2);
	}

	@Test
	public void touchDownAndUpReachTheScreensClickHookThroughTheTree() {
		Screen screen = new Screen();
		screen.setSize(300, 200);
		SimpleWidget button = new SimpleWidget();
		button.setPosition(100, 50);
		button.setSize(80, 40);
		screen.addChild(button);
		screen.setShown(true);
		Platform.getCallback().onKey(0);

		// The button covers x 100 to 180 and y 50 to 90 within the screen, so (120, 60) falls
		// inside it.
		tap(120, 60);
		assertSame(button, screen.clicked);

		// A press outside every child lands on the screen itself.
		tap(20, 150);
		assertSame(screen, screen.clicked);

		// A hidden screen gets nothing.
		screen.setShown(false);
		tap(120, 60);
		// Still 2: the two earlier taps counted and the tap on the hidden screen did not.
		assertEquals(2, screen.clicks);
	}

	@Test
	public void resourceIndexRecordsBecomeSpritesWithTheirFrames() {
		final int[] progress = new int[2];
		ResourceManager.load(new ViewCallback() {
			public void onEvent(DownloadFile file, int code, int value) {
			}

			public void onPress(int x, int y) {
			}

			public void onDrag(int done, int total) {
				progress[0] = done;
				progress[1] = total;
			}

			public void onRelease(int x, int y) {
			}
		});
		assertEquals(progress[1], progress[0]);

		SpriteImage header = ImageCache.getSprite(1868);
		assertNotNull(header);
		assertEquals(9, header.getFrameCount());
		assertEquals(header.getWidth(), header.getFrameWidth(0));
		// Nine frames stacked one above another: each frame is the full width and a ninth of the
		// height.
		assertEquals(header.getHeight(), header.getFrameHeight(0) * 9);
		assertNotNull(ImageCache.getAnimation(112));
		assertNotNull(ImageCache.getDrawable(27).findChildById(5));
		assertNull(ImageCache.getSprite(1));
	}

	@Test
	public void eachMessageShowsItsOwnTitleAndText() {
		Platform.showMessage("下载异常", "无法找到远程目标文件!错误码=2");
		Platform.showMessage("解压资源异常", "无法找到SD卡或者 SD卡空间已满!");
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog dialog = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("解压资源异常", dialog.getTitle().toString());
		assertEquals("无法找到SD卡或者 SD卡空间已满!", dialog.getMessage().toString());
	}
}
