package com.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.engine.widget.Widget;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mail, chat and the other-player menu in the world of the seeded role, against the in-process
 * stand-in. One method, since the engine keeps its world in statics; each block is one job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

	@Test
	public void mailChatAndPlayerMenu() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		// Mail: the top-left icon (feature 142) shows the screen, which loads the system folder (5000).
		host.tap(300, 40);
		host.waitMs(1500);
		Object mail = MailDispatcher.getInstance();
		assertTrue(MailDispatcher.getInstance().isShown());
		assertEquals(2, mails(mail).size());

		// Inbox: eight mails on two pages of seven; the second page holds one.
		host.tap(370, 30);
		host.waitMs(1500);
		assertEquals(8, mails(mail).size());
		host.tap(300, 420);
		host.waitMs(300);
		assertEquals(1, get(get(mail, "currentFolder"), "currentPage"));
		host.tap(100, 420);
		host.waitMs(300);

		// Reading the first row (5001) shows its text from the stand-in.
		host.tap(450, 146);
		host.waitMs(1500);
		assertTrue(String.valueOf(get(get(mail, "selectedMail"), "attachmentLabel")).contains("再会"));
		host.tap(689, 414);
		host.waitMs(300);

		// Deleting the checked first row (5002) leaves seven.
		host.tap(88, 146);
		host.tap(700, 420);
		host.waitMs(1500);
		assertEquals(7, mails(mail).size());

		// Writing: a name no role has is refused by the stand-in; to 风清扬 it is sent and the
		// outbox lists it first.
		host.tap(610, 30);
		host.waitMs(500);
		// Reading a mail hid the subject field; the new mail shows it again.
		assertTrue(((TextField) get(get(mail, "composePanel"), "subjectInput")).isVisible());
		host.tap(300, 110);
		host.text("无名氏");
		host.tap(400, 250);
		host.text("明日城外一战");
		host.tap(689, 414);
		host.waitMs(400);
		assertTrue(shownMessages().contains("收件人“无名氏”不存在"));
		host.tap(300, 110);
		host.text("风清扬");
		host.tap(689, 414);
		host.waitMs(400);
		assertTrue(shownMessages().contains("发送邮件成功"));
		host.tap(490, 30);
		host.waitMs(1500);
		List outbox = mails(mail);
		assertEquals(2, outbox.size());
		assertEquals("风清扬", get(outbox.get(0), "subject"));
		host.tap(760, 40);
		host.waitMs(500);

		// Chat: the HUD's chat button (feature 172) opens the screen; a world line goes to the
		// stand-in (7600) and comes back to the channel (106).
		host.tap(37, 442);
		host.waitMs(1500);
		assertTrue(GameScreen.chatScreen.isShown());
		Widget chatView = (Widget) get(GameScreen.chatScreen, "chatView");
		host.tap(300, 438);
		host.text("大家好");
		host.tap(728, 438);
		host.waitMs(800);
		assertTrue(GameHost.textOf(chatView).contains("大家好"));

		// Player menu: the nearby list names 风清扬 (1801); a tap opens the menu. Private chat to
		// a player not in the world gets the stand-in's line that it was not delivered.
		host.tap(700, 139);
		host.waitMs(800);
		assertTrue(GameScreen.playerMenu.isShown());
		host.tap(130, 230);
		host.waitMs(800);
		host.tap(300, 438);
		host.text("在吗");
		host.tap(728, 438);
		host.waitMs(800);
		assertTrue(GameHost.textOf(chatView).contains("风清扬不在线"));

		// Flowers (8045, after the confirm): given once, refused the second time the same day.
		for (String expected : new String[] {"你送给风清扬一朵鲜花", "今天已经给风清扬送过鲜花了"}) {
			host.tap(700, 139);
			host.waitMs(800);
			host.tap(130, 124);
			host.waitMs(800);
			host.tap(320, 253);
			host.waitMs(400);
			assertTrue(shownMessages().contains(expected));
			host.waitMs(2500);
		}

		// Add friend (7106, then 7100); a second time the client says so from 7106's answer.
		for (String expected : new String[] {"建立好友成功", "对方已经是你的好友"}) {
			host.tap(700, 139);
			host.waitMs(800);
			host.tap(130, 336);
			host.waitMs(600);
			assertTrue(shownMessages().contains(expected));
			host.waitMs(2000);
		}

		// Mail to the player: the mail screen opens on a new mail to 风清扬.
		host.tap(700, 139);
		host.waitMs(800);
		host.tap(130, 283);
		host.waitMs(1500);
		assertTrue(MailDispatcher.getInstance().isShown());
		assertEquals("风清扬", ((TextField) get(get(mail, "composePanel"), "recipientInput")).getText());
	}

	/** The texts of the messages on screen now. */
	static String shownMessages() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object entry : MessageOverlay.messages) {
			sb.append(get(((MessageEntry) entry).view, "text")).append('\n');
		}
		return sb.toString();
	}

	static List mails(Object mailScreen) throws Exception {
		return (List) get(get(mailScreen, "currentFolder"), "mails");
	}

	/** A field of the first-commit screens that they keep to themselves. */
	static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
