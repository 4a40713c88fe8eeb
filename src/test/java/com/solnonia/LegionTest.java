package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.legion.apply.MemberEntry;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The legion screen (feature 144) against the in-process stand-in: the seeded legion list (2814),
 * the create dialog's 100万 silver check, a second application refused by the row itself, the info tab refused while not in a legion,
 * joining a legion that takes applicants at once (2801, 2816), then its info (2804) and members
 * (2803). One method, since the engine keeps the world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegionTest {

	@Test
	public void listApplyJoinInfoAndMembers() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.login("test", "123456");
		host.tap(400, 310);
		host.waitMs(1500);
		host.tap(175, 215);
		host.waitMs(4000);
		host.tap(762, 442);
		host.waitMs(1000);

		// The legion icon opens the screen on the list: not in a legion, so 2804 answers no and
		// the seeded legions come in one page.
		host.tap(237, 447);
		host.waitMs(2000);
		assertTrue(GameScreen.legionScreen.isVisible());
		assertFalse(GameScreen.loadingFinished);
		assertEquals(3, GameScreen.legionScreen.getListScreen().getPage(1).applications.size());
		MemberEntry first = (MemberEntry) GameScreen.legionScreen.getListScreen().getPage(1).applications.get(0);
		assertEquals("青龙会", first.memberName);

		// Creating one: the dialog itself refuses a role with less than 100万 silver (it has
		// 20000); its corner closes it.
		host.tap(700, 440);
		host.waitMs(1000);
		host.tap(400, 220);
		host.text("新军团");
		host.waitMs(500);
		host.tap(400, 298);
		host.waitMs(300);
		assertTrue(ShopTest.messages().contains("您的银币不足100万"));
		host.tap(580, 180);
		host.waitMs(500);
		assertFalse(GameScreen.legionScreen.createDialog.isVisible());

		// Applying to the first legion is accepted; a second tap is refused by the row.
		host.tap(690, 150);
		host.waitMs(1500);
		MessageOverlay.messages.clear();
		host.tap(690, 150);
		host.waitMs(500);
		assertFalse(MessageOverlay.messages.isEmpty());

		// The info tab is refused while not in a legion: the list stays.
		host.tap(350, 40);
		host.waitMs(500);
		assertFalse(GameScreen.loadingFinished);

		// The third legion takes applicants at once: the role joins, and info and members follow.
		host.tap(690, 230);
		host.waitMs(1500);
		assertTrue(GameScreen.loadingFinished);
		host.tap(350, 40);
		host.waitMs(2000);
		assertEquals("白虎堂", GameScreen.legionScreen.getBuildPanel().legionData.memberName);
		assertEquals(3, GameScreen.legionScreen.getBuildPanel().legionData.memberCount);
		host.tap(500, 40);
		host.waitMs(2000);
		assertEquals(3, GameScreen.legionScreen.getApplyListScreen().entries.size());
	}
}
