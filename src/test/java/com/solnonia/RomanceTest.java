package com.solnonia;

import static com.solnonia.SocialTest.get;
import static com.solnonia.SocialTest.shownMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolia.kvm.engine.widget.GridListView;
import com.solnonia.friends.RomanceScreen;
import com.solnonia.network.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The romance encounter (情缘奇遇) of the seeded role 林平之, against the in-process stand-in.
 * One method, since the engine keeps its world in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RomanceTest {

	@Test
	public void encounterMatchesAndInvitation() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("lin", "111111");

		// Entering the world opens the couple window (7107); closing it leaves the romance icon
		// (feature 116) first in the list of icon 123, which opens the romance screen.
		RomanceScreen screen = GameScreen.romanceScreen;
		assertTrue(screen.giftView.isShown());
		host.tap(614, 77);
		host.waitMs(500);
		assertFalse(screen.giftView.isShown());
		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(762, 372);
		host.waitMs(1000);
		host.tap(222, 160);
		host.waitMs(300);
		assertTrue(screen.isShown());
		assertTrue(shownMessages().contains("系统即将开放，敬请期待"));

		// The match tab lists the seed's five roles of the other gender (8551); refreshing at once is
		// refused by the screen.
		host.tap(370, 35);
		host.waitMs(1000);
		assertEquals(5, ((GridListView) get(screen, "rankBoard")).getItemCount());
		host.tap(234, 420);
		assertTrue(shownMessages().contains("请不要频繁刷新！"));

		// An invitation (8552) is taken; the screen refuses a second one.
		host.tap(696, 142);
		host.waitMs(600);
		assertTrue((Boolean) get(screen, "inviteAllowed"));
		host.tap(696, 208);
		assertTrue(shownMessages().contains("已经邀请对方了，请耐心等待对方的回复！"));

		// The flower button opens the friends to invite (8553): the role's two friends.
		host.tap(90, 420);
		host.waitMs(800);
		Object friends = get(screen, "giftScreen");
		assertTrue(((com.cyvolia.kvm.engine.widget.Widget) friends).isShown());
		assertEquals(2, ((GridListView) get(friends, "friendList")).getItemCount());
	}
}
