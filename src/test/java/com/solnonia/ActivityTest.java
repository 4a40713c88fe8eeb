package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolia.kvm.engine.widget.Widget;
import com.solnonia.network.GameScreen;
import com.solnonia.options.SettingsScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SaveData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Settings (feature 171), the quiz (feature 511, 10000/10002), the reward popup (7004) and the
 * activities hub (features 100/203/234: 1821, 6024, 12006) in the world, against the in-process
 * stand-in. One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTest {

	@Test
	public void settingsAndQuiz() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("quest", "quest123");

		// Settings: the fold button shows the bottom bar, its last icon (171) opens the screen; a
		// tap on 拒收邮件 turns it on and the save record keeps it.
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(687, 448);
		host.waitMs(500);
		assertTrue(GameScreen.settingsScreen.isShown());
		assertEquals(0, SettingsScreen.refuseMailIndex);
		host.tap(400, 212);
		host.waitMs(300);
		assertEquals(1, SettingsScreen.refuseMailIndex);
		SettingsScreen.refuseMailIndex = 0;
		assertTrue(new SaveData(GameSession.rmsName).load());
		assertEquals(1, SettingsScreen.refuseMailIndex);
		host.tap(510, 128);
		host.waitMs(300);

		// Quiz: the quiz host's dialog entry (feature 511) sends 10000 and the panel opens with
		// the first question.
		host.tap(400, 380);
		host.waitMs(3000);
		host.tap(420, 250);
		host.waitMs(2000);
		assertTrue(GameScreen.quizScreen.isShown());

		// Submitting with no answer chosen sends nothing: the panel stays, no waiting screen.
		host.tap(620, 400);
		host.waitMs(500);
		assertFalse(GameSession.loadingScreen.isShown());
		assertTrue(GameScreen.quizScreen.isShown());

		// Three answers for the three seeded questions, two of them right; after the last the
		// stand-in ends the quiz (10001 finished), the panel closes with the result message, and
		// the reward popup (7004) shows the pay, for a role of level 21 or more (李逍遥, 25).
		for (String answer : new String[] {"信用", "茶杯", "四个"}) {
			assertTrue(GameScreen.quizScreen.isShown());
			tapAnswer(host, answer);
			host.tap(620, 400);
			host.waitMs(1500);
		}
		for (int t = 0; t < 30 && !GameScreen.ticketManager.isShown(); t++) {
			host.waitMs(100);
		}
		assertFalse(GameScreen.quizScreen.isShown());
		assertTrue(GameSession.dialog.isShown());
		assertTrue(GameScreen.ticketManager.isShown());

		// The popup's 确定 closes it; under it the result message has its own 确定.
		host.tap(400, 314);
		host.waitMs(300);
		assertFalse(GameScreen.ticketManager.isShown());
		assertTrue(GameSession.dialog.isShown());
		host.tap(400, 289);
		host.waitMs(300);
		assertFalse(GameSession.dialog.isShown());

		// Activities hub: the fold button shows the right column again; its 活动 icon (feature
		// 100) opens the hub on its 更新公告 tab, the message list of 1821 (the seed's two notices).
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 90);
		host.waitMs(1500);
		assertTrue(GameScreen.activityScreen.isShown());
		assertEquals(2, GameScreen.messageListScreen.list.getChildCount());
		// 日常活动 lists 6024's rows; 精彩活动 asks 12006 and shows the first entry's lines; 摇钱树
		// opens from level 30, so it has no button and says so.
		host.tap(320, 40);
		host.waitMs(300);
		assertTrue(GameHost.textOf(GameScreen.activityScreen).contains("答题活动"));
		host.tap(200, 40);
		host.waitMs(1500);
		assertTrue(GameHost.textOf(GameScreen.activityScreen).contains("每日签到一次"));
		host.tap(120, 215);
		host.waitMs(300);
		assertTrue(GameHost.textOf(GameScreen.activityScreen).contains("30级开放"));
		// 竞技场's button opens the arena (feature 109) in place of the hub.
		host.tap(120, 165);
		host.waitMs(300);
		host.tap(495, 435);
		host.waitMs(2000);
		assertFalse(GameScreen.activityScreen.isShown());
		assertTrue(GameScreen.arenaScene.isShown());
	}

	/** Taps the answer slot showing the text (the panel fills its slots from a random start). */
	static void tapAnswer(GameHost host, String answer) throws Exception {
		for (int i = 0; i < GameScreen.quizScreen.getChildCount(); i++) {
			Widget slot = GameScreen.quizScreen.getChild(i);
			if (slot.getClass().getSimpleName().equals("AnswerOption")) {
				Field text = slot.getClass().getDeclaredField("text");
				text.setAccessible(true);
				if (answer.equals(text.get(slot))) {
					host.tap(slot.getAbsoluteX() + slot.getWidth() / 2, slot.getAbsoluteY() + slot.getHeight() / 2);
					return;
				}
			}
		}
		throw new AssertionError("no answer " + answer);
	}
}
