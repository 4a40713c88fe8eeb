package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The checks the soul panel's actions rest on, with the seeded role 云中鹤 (cards 赤炎魂,
 * 烈阳魂 x2 of type 攻击 and 玄冰魂 of type 防御; one 圣魂石): a purify material's count stops at
 * its stack; one-key absorb takes only the chosen type, and 10 experience do not reach the 40 a
 * breakthrough needs; a batch absorb with no card marked asks for one; the breakthrough's points
 * run short on a further step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoulRulesTest {

	private static String batchCaption() throws Exception {
		Object panel = SoulHuntTest.field(GameScreen.soulPanel, GameScreen.soulPanel.getClass(), "capturePanel");
		Object button = SoulHuntTest.field(panel, panel.getClass(), "batchButton");
		return ((com.solnonia.widget.TextLabel2) button).getText();
	}

	@Test
	public void materialCountAbsorbTypeBatchAndPoints() throws Exception {
		GameHost host = SoulHuntTest.openHunt();
		host.tap(589, 436);
		host.waitMs(2500);
		// Purify: 圣魂石 is held once, so its count stays 1.
		host.tap(285, 60);
		host.waitMs(2000);
		host.tap(283, 179);
		host.waitMs(2000);
		host.tap(275, 186);
		host.waitMs(1500);
		host.tap(393, 289);
		host.waitMs(1500);
		host.tap(248, 368);
		host.waitMs(1500);
		host.tap(466, 296);
		host.waitMs(300);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("所选净化材料数量最大为：1"));
		// Absorb tab, type 防御 only: 玄冰魂 goes, the three 攻击 cards stay, no breakthrough.
		host.waitMs(2000);
		host.tap(660, 60);
		host.waitMs(2000);
		host.tap(113, 279);
		host.waitMs(500);
		host.tap(364, 405);
		host.waitMs(2000);
		assertEquals(2, SoulTest.listSize("itemList"));
		assertEquals("批量选择", batchCaption());
		// 批量选择, then 批量吸魂 with no card marked.
		host.tap(562, 405);
		host.waitMs(500);
		assertEquals("批量吸魂", batchCaption());
		host.tap(562, 405);
		host.waitMs(300);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("请选择魂卡"));
		assertEquals(2, SoulTest.listSize("itemList"));
		// Every type: 70 more experience, past 40; the breakthrough gives 6 points, 攻击 to 3 takes all.
		host.waitMs(2000);
		host.tap(113, 161);
		host.waitMs(500);
		host.tap(364, 405);
		host.waitMs(2000);
		assertEquals("潜能突破", batchCaption());
		host.tap(562, 405);
		host.waitMs(2000);
		for (int i = 0; i < 3; i++) {
			host.tap(565, 167);
			host.waitMs(800);
			host.tap(325, 289);
			host.waitMs(800);
		}
		host.tap(565, 210);
		host.waitMs(300);
		assertTrue(ShopTest.messages(), ShopTest.messages().contains("可分配点数不足，防御提升到1级需要1点"));
	}
}
