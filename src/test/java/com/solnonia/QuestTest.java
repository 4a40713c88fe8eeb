package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnonia.actor.NameTag;
import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskDetail;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.engine.sprite.SpriteItem;
import com.cyvolia.kvm.engine.widget.Widget;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Quests against the in-process stand-in, with the seeded role 云中鹤 (level 12): the quest board's
 * goal tab (12000-12005), its guide tab (12003) and quest lists (6012); an NPC quest accepted and
 * handed in through the NPC dialog (6001/6002), and the server's refusal of a quest above the
 * role's level. One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest {

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Lets play go on until the condition holds, for at most 15 s. */
	static void waitUntil(GameHost host, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
			host.waitMs(500);
		}
	}

	/** Rows of the goal list on the board's selected tab. */
	private static int goalRows() throws Exception {
		Object entry = field(GameScreen.questScreen, "selectedEntry");
		return ((Widget) field(field(entry, "detailPanel"), "taskList")).getChildCount();
	}

	private static List<?> questsOf(long npcId) {
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, npcId);
		return ((NameTag) ((SpriteItem) npc).getData()).messages;
	}

	private static int modeOf(long npcId, int questId) {
		for (Object o : questsOf(npcId)) {
			if (((TaskDetail) o).amount == questId) {
				return ((TaskDetail) o).getMode();
			}
		}
		return -1;
	}

	/** Walks to the NPC, opens its dialog and taps its first (quest) entry three times: step, closing text, action. */
	private static void actOnFirstQuest(GameHost host, long npcId) {
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, npcId);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(3000);
		assertTrue(GameScreen.questPanel.isVisible());
		for (int i = 0; i < 3; i++) {
			host.tap(420, 250);
			host.waitMs(500);
		}
	}

	@Test
	public void questBoardAndNpcQuests() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		waitUntil(host, () -> GameScreen.gameObjects != null && GameScreen.gameObjects.findSprite((byte) 2, 3001L) != null);
		host.waitMs(1000);

		// The quest icon asks for the categories (12000) and opens on the goal tab (12001):
		// four goals, the first (level 10) reached, so its reward can be claimed (12005) and its row
		// leaves the list.
		host.waitMs(3000);
		host.tap(600, 40);
		waitUntil(host, () -> GameScreen.questScreen.isVisible());
		host.waitMs(1500);
		assertTrue(GameScreen.questScreen.isVisible());
		assertEquals(4, goalRows());
		host.tap(630, 420);
		host.waitMs(1500);
		assertEquals(3, goalRows());

		// The quest tab (6012) lists the one quest the role may take; the guide tab (12003) groups
		// the HUD features.
		host.tap(190, 40);
		host.waitMs(1500);
		assertEquals(1, GameScreen.questScreen.infoPanel.availableTasks.size());
		assertEquals(0, GameScreen.questScreen.infoPanel.acceptedTasks.size());
		host.tap(310, 40);
		host.waitMs(1500);
		Object entry = field(GameScreen.questScreen, "selectedEntry");
		assertEquals(2, ((Widget) field(field(entry, "taskPanel"), "groupList")).getChildCount());
		host.tap(780, 10);
		host.waitMs(500);
		assertFalse(GameScreen.questScreen.isVisible());

		// 王掌柜 offers 初入江湖 (101); accepting it (6001) turns it into a hand-in there, and
		// handing it in (6002) makes way for 城外送信 (102).
		assertEquals(1, modeOf(3001L, 101));
		actOnFirstQuest(host, 3001L);
		assertFalse(GameScreen.questPanel.isVisible());
		assertEquals(2, modeOf(3001L, 101));
		actOnFirstQuest(host, 3001L);
		assertEquals(-1, modeOf(3001L, 101));
		assertEquals(1, modeOf(3001L, 102));

		// The board's quest tab now offers 城外送信 instead.
		host.tap(600, 40);
		host.waitMs(2500);
		host.tap(190, 40);
		host.waitMs(1500);
		assertEquals(1, GameScreen.questScreen.infoPanel.availableTasks.size());
		host.tap(780, 10);
		host.waitMs(500);

		// 守城兵 in the field offers 讨伐山贼 (103, level 15): the server refuses the level-12 role
		// with a message and the quest stays offered.
		host.tap(680, 40);
		host.waitMs(2000);
		host.tap(740, 360);
		host.tap(740, 360);
		host.waitMs(3000);
		assertEquals(1002, GameScreen.getLevel());
		assertNotNull(GameScreen.gameObjects.findSprite((byte) 2, 3002L));
		assertEquals(1, modeOf(3002L, 103));
		MessageOverlay.messages.clear();
		actOnFirstQuest(host, 3002L);
		assertFalse(MessageOverlay.messages.isEmpty());
		assertEquals(1, modeOf(3002L, 103));
	}
}
