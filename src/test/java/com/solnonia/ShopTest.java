package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shop, sign-in and the other issue-15 jobs against the in-process stand-in, after entering the
 * world with the seeded role (云中鹤: 500 金币, 300 礼券). One method, since the engine keeps its
 * world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	/** The texts the message overlay shows now. */
	static String messages() throws Exception {
		java.lang.reflect.Field text = OutlinedText.class.getDeclaredField("text");
		text.setAccessible(true);
		StringBuilder sb = new StringBuilder();
		for (Object m : MessageOverlay.messages) {
			Object view = ((MessageEntry) m).view;
			sb.append(view instanceof OutlinedText ? text.get(view) : GameHost.textOf(((MessageEntry) m).view)).append('|');
		}
		return sb.toString();
	}

	@Test
	public void shopFromTheNpcDialog() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.tap(400, 437);
		host.waitMs(4000);
		// The stand-in's 8601 after entering gives the role's money.
		assertEquals(500, Entity.current().valueSlot3);

		// 王掌柜's third entry is the prop shop (504): 8809 fills its shelf.
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3001L);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(3000);
		host.tap(420, 346);
		host.waitMs(2000);
		assertTrue(GameScreen.itemManager.isShown());

		// The first cell's button opens the purchase dialog; buying one 体力药水 costs 10 金币.
		host.tap(206, 195);
		host.waitMs(1000);
		host.tap(400, 336);
		host.waitMs(1500);
		assertEquals(490, Entity.current().valueSlot3);

		// 99 回城卷轴 cost 1980 礼券, more than the role has: the stand-in refuses, nothing is paid.
		host.tap(436, 195);
		host.waitMs(1000);
		host.tap(355, 290);
		host.text("99");
		host.tap(400, 336);
		host.waitMs(400);
		assertTrue(messages(), messages().contains("礼券不足"));
		assertEquals(300, Entity.current().valueSlot2);
	}
}
