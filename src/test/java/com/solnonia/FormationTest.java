package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.companion.FormationScreen;
import com.solnonia.config.Label;
import com.solnonia.network.GameScreen;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The formation of the seeded role against the in-process stand-in: the bottom bar's 列阵
 * (feature 141) opens it (8080); generals are dragged from the list into their group's slots
 * (8081), onto a taken slot (its holder goes back), and back to the list (8082), within the
 * formationSize limit; the main general stays; the main general's skill is chosen (7815).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormationTest {

	@Test
	public void formationDeploySwapWithdrawAndSkill() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The bottom bar's 列阵: only the main general is in battle (front), 1 of 3.
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(87, 447);
		host.waitMs(2000);
		assertTrue(GameScreen.formationScreen.isShowing());
		assertEquals(1, deployedCount());

		// The list is sorted: 云中鹤, 关平 (middle), 黄忠 and 马良 (rear). 关平 to the middle's
		// first slot, 黄忠 to the rear's first.
		host.drag(137, 116, 501, 101);
		host.waitMs(1500);
		host.drag(218, 116, 401, 101);
		host.waitMs(1500);
		assertEquals(3, deployedCount());

		// A fourth to an empty slot is refused; onto 黄忠's slot, 马良 takes it and 黄忠 goes back.
		MessageOverlay.messages.clear();
		host.drag(299, 116, 401, 179);
		assertEquals("出战人数已满", GeneralTest.nextMessage(host));
		host.waitMs(1500);
		host.drag(299, 116, 401, 101);
		host.waitMs(1500);
		assertTrue(inBattle("马良"));
		assertTrue(!inBattle("黄忠"));
		assertEquals(3, deployedCount());

		// 关平 dropped on the list leaves the battle; the main general can't.
		host.drag(501, 101, 150, 150);
		host.waitMs(1500);
		assertEquals(2, deployedCount());
		MessageOverlay.messages.clear();
		host.drag(601, 179, 150, 150);
		assertEquals("主将不能下阵！", GeneralTest.nextMessage(host));
		host.waitMs(1500);

		// Skills: 天雷阵 needs level 30 (the role is 12); 固若金汤 is taken.
		MessageOverlay.messages.clear();
		host.tap(577, 390);
		host.waitMs(1000);
		host.tap(400, 272);
		assertEquals("需要30级才能使用该技能", GeneralTest.nextMessage(host));
		host.waitMs(1500);
		MessageOverlay.messages.clear();
		host.tap(489, 390);
		host.waitMs(1000);
		host.tap(400, 272);
		assertEquals("切换技能成功！", GeneralTest.nextMessage(host));
		assertEquals(2, Label.nextId);
	}

	private static Object field(String name) throws Exception {
		Field f = FormationScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameScreen.formationScreen);
	}

	/** The count of generals in battle the screen shows (出战人数). */
	private static int deployedCount() throws Exception {
		return (Integer) field("deployedCount");
	}

	/** Whether the general of that name shows the 出战 badge (RankSlot is the package's own). */
	private static boolean inBattle(String name) throws Exception {
		for (Object slot : (List) field("generals")) {
			Field label = slot.getClass().getField("name");
			Field badge = slot.getClass().getField("showBadge");
			label.setAccessible(true);
			badge.setAccessible(true);
			if (label.get(slot).equals(name)) {
				return (Boolean) badge.get(slot);
			}
		}
		throw new AssertionError(name);
	}
}
