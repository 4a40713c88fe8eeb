package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Spirit training of the seeded role against the in-process stand-in: the bottom bar's 圣灵
 * (feature 143) opens SpiritTrainScene with its attributes (7604) and notes (7608); two gold
 * trainings (7606) of 200 gold each add experience, and the third is refused for the 100 gold
 * left; silver trainings (FreeTrainScene) of 10 and 5 times are paid from the 20000 silver, and
 * 10 more are refused by the client. One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiritTest {

	@Test
	public void goldTraining() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(5000);

		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(162, 447);
		host.waitMs(2500);
		assertEquals(100, GameScreen.spiritTrainScene.mountStats.stage);
		assertEquals(200, GameScreen.spiritTrainScene.mountStats.goldPerTrain);

		// 金币培养 asks first; 是 trains.
		for (int i = 0; i < 2; i++) {
			host.tap(695, 205);
			host.waitMs(800);
			host.tap(320, 242);
			host.waitMs(800);
			assertTrue(GameHost.lastMessage().startsWith("培养成功,获得经验"));
		}
		assertTrue(GameScreen.spiritTrainScene.mountStats.exp >= 40);
		host.tap(695, 205);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(800);
		assertEquals("金币不足，培养需要200金币", GameHost.lastMessage());

		// 银币培养 (FreeTrainScene, form 2) with no free trainings: 10 times (1000 silver each,
		// at least 100 experience: the spirit levels up), 5 times, then 10 times refused by the
		// client for the 5000 silver left.
		host.tap(695, 85);
		host.waitMs(1000);
		host.tap(535, 240);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		assertTrue(GameHost.lastMessage().startsWith("恭喜您的圣灵升级了"));
		assertTrue(GameScreen.spiritTrainScene.mountStats.selectedCount >= 1);
		assertEquals(10000, Entity.current().valueSlot1);
		host.tap(445, 240);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		assertEquals(5000, Entity.current().valueSlot1);
		host.tap(535, 240);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		assertEquals("您没有足够的银币!", GameHost.lastMessage());
		assertEquals(5000, Entity.current().valueSlot1);
		host.tap(400, 312);
		host.waitMs(500);

		// 幻化 (7605, 7607): a look still locked (spirit level 7) can't be picked, so 返回 asks
		// nothing; the first look is picked and 返回 asks for it.
		host.tap(365, 340);
		host.waitMs(2000);
		host.tap(540, 180);
		host.waitMs(500);
		host.tap(170, 405);
		host.waitMs(1500);
		assertEquals(-1, GameScreen.spiritTrainScene.mountSelect.styleId);
		host.tap(365, 340);
		host.waitMs(2000);
		host.tap(260, 180);
		host.waitMs(500);
		host.tap(170, 405);
		host.waitMs(1500);
		assertEquals(31410, GameScreen.spiritTrainScene.mountSelect.styleId);
	}
}
