package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The task envoy's daily tasks against the in-process stand-in, with the seeded role 云中鹤: the
 * loop task (feature 506: 6017/6018, 6008, 6016) and the eternal illusion task (feature 510: 6019,
 * 6020, 6022, 1868), the cutscene a quest step plays (6013) and the story dialogue and opening
 * effect its hand-in gives (7819), then the guide arrow back in the city (7816). One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyTaskTest {

	/** The loop task panel's button state (task.InfoPanel.state: 1 提交, 2 刷新, 4 刷新/马上去做, 16, 32). */
	private static int loopButtons() throws Exception {
		java.lang.reflect.Field f = Class.forName("com.solnonia.task.InfoPanel").getDeclaredField("state");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** The illusion task window's state (1 接受任务, 0 马上去做, 2 提交). */
	private static int illusionState() throws Exception {
		java.lang.reflect.Field f = GameScreen.taskWindow.getClass().getDeclaredField("状态");
		f.setAccessible(true);
		return f.getByte(GameScreen.taskWindow);
	}

	/** Walks to the NPC and taps its first entry three times: step, closing text, action. */
	private static void firstQuest(GameHost host, long npcId) {
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, npcId);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(3000);
		for (int i = 0; i < 3; i++) {
			host.tap(420, 250);
			host.waitMs(500);
		}
		host.waitMs(1000);
	}

	/** Goes to the field (level 1002) through the world map. */
	private static void toField(GameHost host) {
		host.tap(680, 40);
		host.waitMs(2000);
		host.tap(740, 360);
		host.tap(740, 360);
		host.waitMs(3000);
	}

	/** Walks to the task envoy and picks its dialog entry at y. */
	private static void envoyEntry(GameHost host, int y) {
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3010L);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(2500);
		assertTrue(GameScreen.questPanel.isVisible());
		host.tap(420, y);
		host.waitMs(1500);
	}

	@Test
	public void loopAndIllusionTasksCutsceneAndDialogue() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(5000);

		// The envoy's 循环任务 (506) shows the three rings; no task taken yet: 刷新 takes one.
		envoyEntry(host, 250);
		assertTrue(GameScreen.taskListScreen.isVisible());
		assertEquals(2, loopButtons());
		host.tap(657, 348);
		host.waitMs(1000);
		assertEquals(4, loopButtons());
		// 马上去做 opens the prop shop (504); its shelf request (8809) does the task.
		host.tap(720, 348);
		host.waitMs(2000);
		assertFalse(GameScreen.taskListScreen.isVisible());
		assertTrue(GameScreen.shopScreen.isShown());
		host.tap(760, 40);
		host.waitMs(500);
		envoyEntry(host, 250);
		assertEquals(1, loopButtons());
		host.tap(657, 348);
		host.waitMs(1000);
		assertEquals(2, loopButtons());

		// Taking the next task and refreshing it spends the day's nine chances; the tenth is refused.
		host.tap(657, 348);
		host.waitMs(800);
		for (int i = 0; i < 7; i++) {
			host.tap(597, 348);
			host.waitMs(800);
		}
		assertFalse(ShopTest.messages().contains("今日任务次数已用完"));
		host.tap(597, 348);
		host.waitMs(800);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("今日任务次数已用完，不能刷新任务"));
		assertEquals(4, loopButtons());
	
		host.tap(760, 40);
		host.waitMs(500);
		assertFalse(GameScreen.taskListScreen.isVisible());

		// The envoy's 永恒幻境 (510): the day's first acceptance is free; 马上去做 (1868) opens
		// the illusion dialog, whose 进入幻境 loads the illusion's level (7001 named it).
		envoyEntry(host, 298);
		assertTrue(GameScreen.taskWindow.isShown());
		assertEquals(1, illusionState());
		host.tap(230, 420);
		host.waitMs(1500);
		assertEquals(0, illusionState());
		host.tap(230, 420);
		host.waitMs(1500);
		assertFalse(GameScreen.taskWindow.isShown());
		assertTrue(GameScreen.illusionDialog.isShown());
		host.tap(230, 420);
		host.waitMs(4000);
		assertEquals(1005, GameScreen.getLevel());
		// Back in the city (6022 came with 6017) the task is handed in for 8000 silver.
		host.tap(680, 40);
		host.waitMs(1500);
		host.tap(320, 242);
		host.waitMs(4000);
		assertEquals(1001, GameScreen.getLevel());
		long silver = com.solnonia.config.Entity.current().valueSlot1;
		envoyEntry(host, 298);
		assertEquals(2, illusionState());
		host.tap(230, 420);
		host.waitMs(1500);
		assertEquals(1, illusionState());
		assertEquals(silver + 8000, com.solnonia.config.Entity.current().valueSlot1);
		// The second acceptance costs 30000 silver, more than the role has: asked first, then refused.
		host.tap(230, 420);
		host.waitMs(1000);
		host.tap(320, 242);
		host.waitMs(1500);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("银币不足"));
		assertEquals(1, illusionState());
		assertEquals(silver + 8000, com.solnonia.config.Entity.current().valueSlot1);
	
		host.tap(600, 420);
		host.waitMs(500);
		assertFalse(GameScreen.taskWindow.isShown());

		// With 城外送信 (102) accepted at 王掌柜, the first way into the field pushes its
		// cutscene (6013) before the level: it plays over the world; a tap goes on, the top-right
		// corner skips it. Entering the field again plays nothing.
		firstQuest(host, 3001L);
		firstQuest(host, 3001L);
		firstQuest(host, 3001L);
		toField(host);
		assertEquals(1002, GameScreen.getLevel());
		assertTrue(GameScreen.storyScene.isVisible());
		host.tap(400, 240);
		host.waitMs(500);
		assertTrue(GameScreen.storyScene.isVisible());
		host.tap(770, 30);
		host.waitMs(500);
		assertFalse(GameScreen.storyScene.isVisible());
		host.tap(680, 40);
		host.waitMs(1500);
		host.tap(320, 242);
		host.waitMs(4000);
		assertEquals(1001, GameScreen.getLevel());
		toField(host);
		assertEquals(1002, GameScreen.getLevel());
		assertFalse(GameScreen.storyScene.isVisible());
	

		// Handing 城外送信 in at 守城兵 opens the loop task as a system (7819): the story
		// dialogue's three speakers go on with taps, then the opening effect shows until a tap.
		com.solnonia.guide.GuideEffectHolder guide = com.solnonia.guide.TaskManager.instance.getTask((short) 506).guideEffect;
		firstQuest(host, 3002L);
		assertTrue(guide.handler.isVisible());
		for (int i = 0; i < 3; i++) {
			host.tap(400, 240);
			host.waitMs(1500);
		}
		java.lang.reflect.Field view = guide.getClass().getDeclaredField("view");
		view.setAccessible(true);
		com.cyvolia.kvm.engine.WidgetNode effect = (com.cyvolia.kvm.engine.WidgetNode) view.get(guide);
		assertTrue(effect.isShown());
		host.tap(400, 240);
		host.waitMs(1000);
		assertFalse(effect.isShown());
	

		// Back in the city a guide arrow (7816) points at the task envoy; touching it goes on.
		host.tap(680, 40);
		host.waitMs(1500);
		host.tap(320, 242);
		host.waitMs(4000);
		java.util.List<?> arrows = com.solnonia.guide.TaskManager.instance.arrows;
		com.cyvolia.kvm.engine.WidgetNode arrow = (com.cyvolia.kvm.engine.WidgetNode) arrows.get(arrows.size() - 1);
		assertTrue(arrow.isShown());
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3010L);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(2500);
		assertFalse(arrow.isShown());
		assertTrue(GameScreen.questPanel.isVisible());
	}
}
