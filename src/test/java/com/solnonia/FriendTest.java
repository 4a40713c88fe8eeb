package com.solnonia;

import static com.solnonia.SocialTest.get;
import static com.solnonia.SocialTest.shownMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.friend.RelationListPanel;
import com.solnonia.network.GameScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Friends, blacklist and mentorship (RelationScreen) of the seeded role, against the in-process
 * stand-in. One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest {

	@Test
	public void friendsBlacklistAndMentorship() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// The bottom bar's 好友 (feature 170) opens the screen on the friend tab, which loads the
		// seeded friend (7103).
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(612, 447);
		host.waitMs(1500);
		RelationListPanel list = GameScreen.relationScreen.relationPanel;
		assertTrue(GameScreen.relationScreen.isShown());
		assertEquals(1, list.onlineList.size());

		// Adding: an empty name is refused by the screen, a name no role has by the stand-in;
		// 风清扬 is added (7106, 7100).
		host.tap(489, 116);
		assertTrue(shownMessages().contains("你还没有输入名字!"));
		host.tap(270, 120);
		host.text("无名氏");
		host.tap(489, 116);
		host.waitMs(600);
		assertTrue(shownMessages().contains("玩家“无名氏”不存在"));
		host.tap(270, 120);
		host.text("风清扬");
		host.tap(489, 116);
		host.waitMs(800);
		assertEquals(2, list.onlineList.size());

		// A row's menu deletes the friend after the confirm (7102).
		host.tap(150, 195);
		host.waitMs(600);
		host.tap(133, 335);
		host.waitMs(600);
		host.tap(322, 290);
		host.waitMs(800);
		assertTrue(shownMessages().contains("删除关系成功!"));
		assertEquals(1, list.onlineList.size());

		// Blacklist: a friend moves there after the confirm; the row's button takes it off.
		host.tap(460, 35);
		host.waitMs(1000);
		host.tap(270, 120);
		host.text("风清扬");
		host.tap(489, 116);
		host.waitMs(800);
		host.tap(322, 290);
		host.waitMs(800);
		assertTrue(shownMessages().contains("建立黑名单成功"));
		assertEquals(1, list.offlineList.size());
		assertEquals(0, list.onlineList.size());
		host.tap(680, 195);
		host.waitMs(800);
		assertEquals(0, list.offlineList.size());

		// Mentorship: a role of the apprentices' level can't be a master; 风清扬 asked to take this
		// role (seed), so asking him from the recommend popup (7113, 7110) makes him its master.
		host.tap(330, 35);
		host.waitMs(1000);
		host.tap(270, 120);
		host.text("林平之");
		host.tap(489, 116);
		host.waitMs(600);
		assertTrue(shownMessages().contains("林平之等级不足20级，不能收徒"));
		host.tap(630, 116);
		host.waitMs(1000);
		host.tap(478, 209);
		host.waitMs(1000);
		assertTrue(shownMessages().contains("你与风清扬建立了师徒关系"));
		host.tap(200, 35);
		host.waitMs(800);
		host.tap(330, 35);
		host.waitMs(1000);
		Object panel = GameScreen.relationScreen.apprenticePanel;
		List rows = (List) get(panel, "playerItems");
		assertEquals(1, rows.size());
		assertEquals("风清扬", get(rows.get(0), "playerName"));

		// Serving the master (7112) uses one of today's three; at once again the screen says to
		// wait for the cooldown.
		host.tap(560, 200);
		host.waitMs(800);
		assertEquals((byte) 2, get(rows.get(0), "remaining"));
		host.tap(560, 200);
		assertTrue(shownMessages().contains("耐心等待过冷却时间过后操作！"));

		// Leaving (7114, after the confirm) empties the list.
		host.tap(72, 205);
		host.tap(98, 408);
		host.waitMs(600);
		host.tap(310, 320);
		host.waitMs(1200);
		assertEquals(0, ((List) get(panel, "playerItems")).size());
	}
}
