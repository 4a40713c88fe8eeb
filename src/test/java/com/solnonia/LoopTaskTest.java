package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The loop task's ring rule against the in-process stand-in (seed: rings of three tasks): the
 * third hand-in of a ring offers 见好就收 / 加注挑战, and 见好就收 pays the ring and ends the day's run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoopTaskTest {

	private static int loopButtons() throws Exception {
		java.lang.reflect.Field f = Class.forName("com.solnonia.task.InfoPanel").getDeclaredField("state");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Opens the loop task at the task envoy. */
	private static void openLoopTask(GameHost host) {
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3010L);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(2500);
		host.tap(420, 250);
		host.waitMs(1500);
	}

	/**
	 * Takes the next task (refreshing it first when asked), does it through 马上去做, closes the
	 * screen it opened with the tap at closeX, closeY and hands it in.
	 */
	private static void doTask(GameHost host, boolean refresh, int closeX, int closeY) throws Exception {
		openLoopTask(host);
		host.tap(657, 348);
		host.waitMs(1000);
		if (refresh) {
			host.tap(597, 348);
			host.waitMs(1000);
		}
		host.tap(720, 348);
		host.waitMs(2500);
		host.tap(closeX, closeY);
		host.waitMs(800);
		openLoopTask(host);
		assertEquals(1, loopButtons());
		host.tap(657, 348);
		host.waitMs(1000);
	}

	@Test
	public void ringCashedIn() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(5000);

		// Ring 1: the prop shop, then the quiz swapped for the bag, then the bag swapped for the
		// quest board.
		doTask(host, false, 760, 40);
		assertEquals(2, loopButtons());
		doTask(host, true, 690, 45);
		doTask(host, true, 780, 10);
		assertEquals(16, loopButtons());
		host.tap(597, 348);
		host.waitMs(1500);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("完成1环，获得环数奖励铜钱500"));
		assertEquals(32, loopButtons());
	}
}
