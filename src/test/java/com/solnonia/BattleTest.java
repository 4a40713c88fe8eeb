package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.arena2.ArenaScreen;
import com.solnonia.arena2.ResultScreen;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;

import com.cyvolia.kvm.engine.widget.RichTextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Battles against the in-process stand-in, after entering the world with the seeded role: the
 * arena (feature 109) and a challenge played back to its result (1861), its replay (1912) and the
 * rules the arena rests on, then the campaign stage screen (stage gate, BOSS list, refresh,
 * challenge) and the won BOSS's chests (1903), whose stamina stays through a map change. One
 * method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

	@Test
	public void arenaChallengePlaybackAndCampaignStages() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The arena is the fourth entry of the list of icon 123 (the right column's fifth, unfolded
		// by the fold button); its screen asks for the arena state (1904): the role joins the
		// ladder at the bottom (6th).
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(762, 372);
		host.waitMs(1500);
		host.tap(475, 160);
		host.waitMs(2000);
		assertTrue(GameScreen.arenaScene.isVisible());
		assertEquals(0, Entity.current().arenaPoints);

		// A tap on the fifth rank slot (林平之, 5th) challenges him: the fight comes as 1861 and
		// plays on the battle screen, then its result board waits for a tap.
		host.tap(540, 300);
		host.waitMs(700);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.waitMs(6000);
		// The first blow's flash was waited for and its shake of the screen has stopped at rest.
		assertEquals(0, ArenaScreen.offsetX);
		assertEquals(0, ArenaScreen.offsetY);
		host.tap(400, 240);
		host.waitMs(1500);
		assertFalse(GameScreen.arenaScreen.isVisible());
		assertTrue(GameScreen.arenaScene.isVisible());
		// Won (level 12 against level 8) or lost, points are given: 10 or 2.
		assertTrue(Entity.current().arenaPoints > 0);

		// The fight's line in the battle log: its [查看] asks for the replay (1912), which plays on
		// the battle screen and spends no challenge; a replay the server no longer keeps is refused.
		host.tap(610, 445);
		host.waitMs(1500);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.waitMs(6000);
		host.tap(400, 240);
		host.waitMs(1500);
		assertFalse(GameScreen.arenaScreen.isVisible());
		GameScreen.arenaScreen.viewReplay(false, 999);
		host.waitMs(1000);
		assertTrue(GameHost.shown("该战斗录像已不存在"));
		assertFalse(GameScreen.arenaScreen.isVisible());

		// The second challenge uses the last one; a third is refused with the server's text.
		host.tap(540, 300);
		host.waitMs(7000);
		host.tap(400, 240);
		host.waitMs(1500);
		host.tap(540, 300);
		host.waitMs(800);
		assertFalse(GameScreen.arenaScreen.isVisible());
		assertTrue(GameHost.shown("今日挑战次数已用完，可使用竞技令增加次数"));

		// 增加次数 spends the one arena token (3 more challenges); a second try has none left.
		host.tap(715, 440);
		host.waitMs(500);
		host.tap(320, 242);
		host.waitMs(800);
		assertTrue(GameHost.shown("挑战次数增加3次"));
		host.tap(715, 440);
		host.waitMs(500);
		host.tap(320, 242);
		host.waitMs(800);
		assertTrue(GameHost.shown("竞技令不足，无法增加挑战次数"));

		// Campaign stages: closing the arena and walking into the city's stage gate opens the
		// stage screen with the stages of 1800. Idle on the cleared stage 城外 is refused below
		// level 21.
		host.tap(775, 20);
		host.waitMs(500);
		assertFalse(GameScreen.arenaScene.isVisible());
		host.tap(150, 265);
		host.waitMs(2500);
		assertTrue(GameScreen.dungeonScreen.isVisible());
		host.tap(145, 195);
		host.tap(180, 445);
		host.waitMs(300);
		assertTrue(GameHost.shown("21 级后开启关卡挂机功能!"));

		// The BOSS stage's list (1870); refreshing its first BOSS, once confirmed, costs 30
		// stamina (1874, 1603); its challenge, confirmed, is fought (1861) and the list comes back.
		host.tap(345, 195);
		host.tap(615, 445);
		host.waitMs(1000);
		assertFalse(GameScreen.dungeonScreen.isVisible());
		int stamina = Entity.current().maxHitPoints;
		host.tap(205, 275);
		host.waitMs(800);
		host.tap(293, 237);
		host.waitMs(800);
		assertEquals(stamina - 30, Entity.current().maxHitPoints);
		host.tap(600, 455);
		host.waitMs(800);
		host.tap(333, 279);
		host.waitMs(1500);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.waitMs(7000);

		// Won (level 12 against level 5): the result's tap slides in the chests; picking the middle
		// one opens it (1903): its reward is written on it, the other two show what they held,
		// and 返回主城 brings back the BOSS list.
		host.tap(400, 240);
		host.waitMs(1500);
		assertTrue(GameScreen.arenaScreen.isVisible());
		host.tap(400, 235);
		host.waitMs(1500);
		ResultScreen result = GameScreen.arenaScreen.getController();
		Field labels = ResultScreen.class.getDeclaredField("slotLabels");
		labels.setAccessible(true);
		RichTextView[] chests = (RichTextView[]) labels.get(result);
		for (RichTextView chest : chests) {
			assertTrue(chest.isVisible());
		}
		host.tap(400, 405);
		host.waitMs(2000);
		assertFalse(GameScreen.arenaScreen.isVisible());

		// The stamina the chest left (its 1603, the stand-in's figure) stays through a map change:
		// the new level's 1800 carries the same figure.
		int afterChest = Entity.current().maxHitPoints;
		host.tap(775, 20);
		host.waitMs(500);
		host.tap(680, 40);
		host.waitMs(2000);
		host.tap(740, 360);
		host.tap(740, 360);
		host.waitMs(3000);
		assertEquals(1002, GameScreen.getLevel());
		assertEquals(afterChest, Entity.current().maxHitPoints);
	}
}
