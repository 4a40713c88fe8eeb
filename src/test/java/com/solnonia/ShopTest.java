package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Shop, stamina, sign-in, online gift, shake money, recharge and VIP against the in-process
 * stand-in, after entering the world with the seeded role (云中鹤: 500 金币, 300 礼券, 20000 银币,
 * 150 recharged). One method, since the engine keeps its world in statics.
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
	public void shopStaminaSignInGiftShakeAndVip() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");
		// The stand-in's 8601 after entering gives the role's money.
		assertEquals(500, Entity.current().valueSlot3);

		// 王掌柜's second entry (after its quest) is the prop shop (504): 8809 fills its shelf.
		Sprite npc = GameScreen.gameObjects.findSprite((byte) 2, 3001L);
		host.tap(GameScreen.gameObjects.getScreenX(npc), GameScreen.gameObjects.getScreenY(npc) - 30);
		host.waitMs(3000);
		host.tap(420, 298);
		host.waitMs(2000);
		assertTrue(GameScreen.shopScreen.isShown());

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
		host.tap(760, 40);
		host.waitMs(500);
		assertFalse(GameScreen.shopScreen.isShown());

		// Status panel: its stamina lines buy stamina (601 -> 7814): +20 for 20 金币.
		assertEquals(50, Entity.current().maxHitPoints);
		host.tap(140, 100);
		host.waitMs(1500);
		assertEquals(70, Entity.current().maxHitPoints);
		assertEquals(470, Entity.current().valueSlot3);
		assertEquals(2, Entity.current().remainingBuys);
		host.tap(400, 300);
		host.waitMs(500);

		// Sign-in (in the list of group 119, the right column's third icon): 7813 lists the
		// days; day 1 gives 10 礼券 and 1000 银币, once a day.
		host.tap(762, 442);
		host.waitMs(1500);
		host.tap(762, 222);
		host.waitMs(1000);
		host.tap(222, 160);
		host.waitMs(1500);
		assertTrue(GameScreen.signInScreen.isShown());
		assertEquals(15, GameScreen.signInScreen.items.size());
		host.tap(187, 200);
		host.waitMs(1000);
		assertEquals(310, Entity.current().valueSlot2);
		assertEquals(21000, Entity.current().valueSlot1);
		host.tap(187, 200);
		host.waitMs(300);
		assertTrue(messages(), messages().contains("今日已经签到了哟"));
		host.tap(675, 75);
		host.waitMs(500);
		assertFalse(GameScreen.signInScreen.isShown());

		// Group 123 (the right column's last icon) lists shake money and the online gift. Online gift: the first is due 20 s after entering (past by now): 8852 pays it and
		// names the next, due in 60 s; claiming that one early only shows the time left.
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(305, 160);
		host.waitMs(1000);
		host.tap(400, 289);
		host.waitMs(1000);
		assertEquals(320, Entity.current().valueSlot2);
		assertEquals(21500, Entity.current().valueSlot1);
		assertTrue(GameScreen.giftPage.getCount(), GameScreen.giftPage.getCount().contains(":"));
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(305, 160);
		host.waitMs(1000);
		host.tap(400, 289);
		host.waitMs(300);
		assertTrue(messages(), messages().contains("还差"));
		assertEquals(320, Entity.current().valueSlot2);

		// Shake money: 7710 opens it; a 礼券 shake costs 10 礼券 and wins 500-1500 银币.
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(222, 160);
		host.waitMs(1500);
		assertTrue(GameScreen.shakeMoneyScreen.isShown());
		host.tap(250, 405);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(1500);
		assertEquals(310, Entity.current().valueSlot2);
		long won = Entity.current().valueSlot1 - 21500;
		assertTrue("won " + won, won >= 500 && won <= 1500);
		host.tap(400, 289);
		host.waitMs(300);
		host.tap(680, 60);
		host.waitMs(500);
		assertFalse(GameScreen.shakeMoneyScreen.isShown());

		// Recharge and VIP: 充值 (114) shows the recharge screen (8406), its button VIP
		// (174, 8401): the seeded 150 recharged make VIP1, whose gift (8402) gives 50 礼券, once.
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(390, 160);
		host.waitMs(1500);
		assertTrue(GameScreen.rechargeScreen.isShown());
		host.tap(570, 140);
		host.waitMs(1500);
		assertTrue(GameScreen.vipRechargeScreen.isShown());
		host.tap(222, 330);
		host.waitMs(1000);
		assertEquals(360, Entity.current().valueSlot2);
		// Opened again, the gift shows as claimed and a tap on it sends nothing.
		host.tap(780, 20);
		host.waitMs(500);
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(390, 160);
		host.waitMs(1500);
		host.tap(570, 140);
		host.waitMs(1500);
		host.tap(222, 330);
		host.waitMs(300);
		assertTrue(messages(), messages().contains("已经领取该礼包！"));
		assertEquals(360, Entity.current().valueSlot2);
	}
}
