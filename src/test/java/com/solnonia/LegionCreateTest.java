package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.config.Entity;
import com.solnonia.legion.LegionBuildPanel;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A legion from its creation to leaving it, with the seeded rich role 铁木真 (1 200 000
 * silver): the create dialog's empty-name check, creating for 100万 silver (2800), a silver build
 * (2817) and a gold one refused while cooling down, the lucky sign-in's number (2861, 2860), the
 * temple's sacrifices and god refresh (2850-2852) with the dialog's own refusal for a closed skill,
 * and leaving (2811). One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegionCreateTest {

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void createBuildSignInWorshipAndLeave() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("legion", "legion123");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(237, 447);
		host.waitMs(2500);

		// 创建军团 opens the dialog; 创建 with no name is refused by the dialog.
		host.tap(700, 440);
		host.waitMs(1000);
		host.tap(400, 298);
		host.waitMs(300);
		assertTrue(ShopTest.messages().contains("请输入名字"));
		host.tap(400, 220);
		host.text("铁血军");
		host.waitMs(500);
		host.tap(400, 298);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(2500);
		LegionBuildPanel panel = GameScreen.legionScreen.getBuildPanel();
		assertTrue(GameScreen.loadingFinished);
		assertEquals("铁血军", panel.legionData.memberName);
		assertEquals(200000, Entity.current().valueSlot1);

		// 建设 -> 银币建设 -> 是: 100 legion exp for 10000 silver; gold right after is cooling down.
		host.tap(380, 241);
		host.waitMs(800);
		host.tap(400, 221);
		host.waitMs(800);
		host.tap(320, 253);
		host.waitMs(1500);
		assertEquals(100, panel.legionData.lastLoginTime);
		assertEquals(190000, Entity.current().valueSlot1);
		host.tap(400, 281);
		host.waitMs(800);
		host.tap(320, 253);
		host.waitMs(1000);
		assertTrue(ShopTest.messages().contains("耐心等待"));
		host.tap(503, 177);
		host.waitMs(500);

		// 幸运签到 -> number 5: the next 2860 shows it as the role's number.
		host.tap(525, 276);
		host.waitMs(1000);
		host.tap(400, 266);
		host.waitMs(1500);
		assertEquals(5, field(panel, "chosenNumber"));

		// The temple: a sacrifice to 战神 (+10 faith), a refresh to 财神, a sacrifice (+20).
		host.tap(650, 40);
		host.waitMs(2000);
		Object temple = GameScreen.legionScreen.getWorshipScreen();
		host.tap(672, 420);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		assertEquals(10, field(field(temple, "selectedFollower"), "faith"));
		host.tap(672, 360);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		host.tap(672, 420);
		host.waitMs(800);
		host.tap(320, 242);
		host.waitMs(1000);
		assertEquals(30, field(field(temple, "selectedFollower"), "faith"));
		// 破军 opens at legion level 3: the temple itself refuses its sacrifice.
		host.tap(150, 300);
		host.waitMs(800);
		host.tap(400, 289);
		host.waitMs(500);
		host.tap(672, 420);
		host.waitMs(300);
		assertTrue(ShopTest.messages().contains("当前技能还没开启"));

		// 成员信息 -> 退出军团 -> 确定: back on the list, the legion gone with its only member.
		host.tap(500, 40);
		host.waitMs(2000);
		host.tap(690, 440);
		host.waitMs(800);
		host.tap(325, 289);
		host.waitMs(2000);
		assertFalse(GameScreen.loadingFinished);
		assertEquals(3, GameScreen.legionScreen.getListScreen().getPage(1).applications.size());
	}
}
