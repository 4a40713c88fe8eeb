package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world after entering it with the seeded role, against the in-process stand-in: the HUD icons
 * of 7613, walking, an NPC's dialog and the feature it hands to the server (1808), the world map
 * and a level pick (1804, new 1800), and an icon tap reaching its screen. One method, since the
 * engine keeps its world in statics; each step is one job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {

	@Test
	public void hudWalkingNpcDialogWorldMapAndIcons() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The icon list (7613) builds the HUD: 5 icons in the top row, 9 in the bottom bar, 5 in
		// the right column, as the seed's feature lines place them.
		assertEquals(5, GameScreen.world.headerPanel.items.size());
		assertEquals(9, GameScreen.world.cityPanel.items.size());
		assertEquals(5, GameScreen.world.messagePanel.items.size());

		// A tap on the ground walks the hero there (left of where it stands).
		int startX = GameScreen.hero.getX();
		host.tap(150, 420);
		host.waitMs(1500);
		assertTrue(GameScreen.hero.getX() < startX - 100);

		// A tap on the NPC walks the hero to it and opens its dialog.
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3001L);
		assertNotNull(npc);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(3000);
		assertTrue(GameScreen.questPanel.isVisible());

		// Its third entry (after its quest and the prop shop) is feature 520, which no client screen serves:
		// 1808 goes out, the stand-in's 1899 answer is shown and the waiting screen closes.
		host.tap(420, 346);
		host.waitMs(500);
		assertFalse(GameScreen.questPanel.isVisible());
		assertFalse(MessageOverlay.messages.isEmpty());
		assertFalse(GameSession.loadingScreen.isShown());

		// The return button opens the world map (1820); two taps on the tile of level 1002 send the
		// level request (1804), and its 1800 loads the new scene with its NPC.
		host.tap(680, 40);
		host.waitMs(2000);
		assertTrue(GameScreen.mapScene.isVisible());
		host.tap(740, 360);
		host.tap(740, 360);
		host.waitMs(3000);
		assertEquals(1002, GameScreen.getLevel());
		assertNotNull(GameScreen.gameObjects.findSprite((byte) 2, 3002L));

		// A tap on the quest icon (feature 105, the first of the top row) opens the quest board.
		host.tap(600, 40);
		host.waitMs(1000);
		assertTrue(GameScreen.questScreen.isVisible());
	}
}
