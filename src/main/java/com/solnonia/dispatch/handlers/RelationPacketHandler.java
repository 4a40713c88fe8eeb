/*
 * Sends friend and blacklist requests to the game server and handles their replies, ids 7100 to
 * 7107, by updating the relation list panel and showing result messages. Most senders show a
 * waiting tip with TipDialog.show, and the matching reply hides it again. Adding by name takes two
 * steps: sendRelationRequest stores the wanted type and name on the singleton and sends 7106. The
 * 7106 reply then either sends 7100 at once or asks first through RelationConfirmCallback, which
 * reads the same stored fields.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Record;
import com.solnonia.friend.FriendDetailPanel;
import com.solnonia.friend.RelationListPanel;
import com.solnonia.friend.RelationScreen;
import com.solnonia.mail.MailDispatcher;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.activity.SceneController;
import com.solnonia.session.Dialog;
import com.solnonia.session.GameSession;
import com.solnonia.paging.PageState;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

import java.util.ArrayList;

/**
 * 玩家关系网络处理器，处理有关好友，黑名单的网络接收报文，采用单例模式.
 */
public final class RelationPacketHandler {
	// 定义实例
	public static final RelationPacketHandler INSTANCE = new RelationPacketHandler();
	public static final RelationPacketHandler instance = INSTANCE;
	/**
	 * Holds the name from the last sendRelationRequest; it is read back when the 7106 reply leads
	 * to a 7100 add.
	 */
	public String targetName = "";
	// 关系类型
	public byte relationType = -1;

	/**
	 * Sends request 7107 with no body; its reply is handed straight to GameScreen.romanceScreen.
	 */
	public static void requestRelationList() {
		Message2 packet = PacketSender.newPacket(7107);
		ProtocolHandler.sendRequest(packet);
	}

	/**
	 * The body is the group byte, then the friend id. Reply 7102 hides the tip shown here.
	 */
	public static void sendDeleteRelation(byte group, long friendId) {
		Message2 msg = PacketSender.newPacket(7102);
		msg.writeByte(group);
		msg.writeLong(friendId);
		ServerManager.sendToGame(msg);
		TipDialog.show();
	}

	/**
	 * Its reply, 7103, carries a full list and is handled by onRelationListUpdate.
	 */
	public static void sendSyncRelation(byte group, long friendId) {
		Message2 msg = PacketSender.newPacket(7103);
		msg.writeByte(group);
		msg.writeLong(friendId);
		ServerManager.sendToGame(msg);
		TipDialog.show();
	}

	/**
	 * The 7100 reply files the new entry by the stored relationType field, not by this argument;
	 * the two match when the call comes from the 7106 flow.
	 */
	public static void sendAddRelation(byte relationType, String name) {
		Message2 msg = PacketSender.newPacket(7100);
		msg.writeByte(relationType);
		msg.writeString(name);
		ServerManager.sendToGame(msg);
		TipDialog.show();
	}

	/**
	 * A leading 0 byte means success; any other value is followed only by an error text. On
	 * success it reads a status and a count, rewrites existing panels in place by index, appends
	 * new panels when the packet holds more entries, and then trims the extras. Example: with 5
	 * entries and a count of 3, entries 0 to 2 are rewritten, then entries 4 and 3 are removed.
	 */
	private static void onRelationListUpdate(Packet packet) {
		if (packet.readByte() == 0) {
			RelationScreen screen = GameScreen.relationScreen;
			RelationListPanel list = screen.relationPanel;

			byte status = packet.readByte();
			short pcount = packet.readShort();

			// Sync stats
			PageState stats = list.stateFor(status);
			// The version long is read only when stateFor returns a state for this status.
			// Otherwise the next bytes are taken as the first entry.
			if (stats != null) {
				stats.setVersion(packet.readLong());
			}

			// Status 1 fills onlineList; every other status, including 2, fills offlineList.
			ArrayList players = status == 1 ? list.onlineList : list.offlineList;

			for (int i = 0; i < pcount; i++) {
				FriendDetailPanel detail;
				Record player;

				if (i < players.size()) {
					detail = (FriendDetailPanel) players.get(i);
					player = detail.getPlayer();
				} else {
					player = new Record();
					detail = new FriendDetailPanel();
					detail.setStyle(3330, 4702);
					detail.setPlayer(player);
					players.add(detail);
				}

				player.kind2 = status;

				player.name = packet.readString();
				player.id = packet.readLong();
				player.level = packet.readInt();
				player.direction = packet.readByte();

				// A false done flag means a timestamp follows; it becomes an offline note showing
				// the time elapsed since then.
				player.done = packet.readBoolean();
				if (!player.done) {
					player.time = packet.readLong();
					player.note = "离线" + CampMatcher.formatDuration(System.currentTimeMillis(), player.time);
				}
				// Because of short-circuiting, the extra boolean is present only for status 1.
				// When it is true, the entry's menu is removed; in every other case the menu for
				// the status is shown.
				if (status == 1 && packet.readBoolean()) {
					if (detail.getMenu() != null) {
						detail.removeMenu(detail.getMenu());
					}
				} else {
					detail.showMenu(status);
				}
			}

			// Trimming covers only statuses 1 and 2. Removal runs from the end so that lower
			// indexes stay valid.
			switch (status) {
			case 1:
				if (list.onlineList.size() > pcount) {
					for (int i = list.onlineList.size(); --i >= pcount;) {
						list.onlineList.remove(i);
					}
				}
				break;
			case 2:
				if (list.offlineList.size() > pcount) {
					for (int i = list.offlineList.size(); --i >= pcount;) {
						list.offlineList.remove(i);
					}
				}
				break;
			}
			// Each view is refreshed only if it is showing at the moment.
			if (screen.isShown()) {
				list.refreshList(status);
			}
			if (GameScreen.chatScreen.isShown()) {
				GameScreen.chatScreen.setEntries(players);
			}
			if (MailDispatcher.getInstance().isShown()) {
				GameScreen.relationScreen.recommendPanel.refresh(status);
			}
		} else {
			MessageOverlay.show(packet.readString());
		}
		// Runs on both success and failure, closing the tip opened by the sender.
		TipDialog.hideTip();
	}

	/**
	 * The fields must be set before sending, because the 7106 reply and the confirm callback both
	 * read them. A second call before the reply arrives overwrites them.
	 */
	public final void sendRelationRequest(byte relationType, String targetName) {
		this.relationType = relationType;
		this.targetName = targetName;
		Message2 msg = PacketSender.newPacket(7106);
		msg.writeString(this.targetName);

		ServerManager.sendToGame(msg);

		TipDialog.show();
	}

	// Other spellings the friend screens call
	/** 7106 then 7100: add the named player to list type 1 (friends) or 2 (blacklist). */
	public final void requestAdd(byte relationType, String targetName) {
		sendRelationRequest(relationType, targetName);
	}

	public final void sendByName(byte relationType, String targetName) {
		sendRelationRequest(relationType, targetName);
	}

	public final void sendFriendOpByName(byte relationType, String targetName) {
		sendRelationRequest(relationType, targetName);
	}

	/** 7102: remove a player from list type 1 or 2. */
	public static void sendById(byte group, long friendId) {
		sendDeleteRelation(group, friendId);
	}

	public static void sendFriendOp(byte group, long friendId) {
		sendDeleteRelation(group, friendId);
	}

	/** 7103: the list of one type, with the version the client holds. */
	public static void requestPage(byte group, long version) {
		sendSyncRelation(group, version);
	}

	/**
	 * Returns true for 7100 to 7104, 7106 and 7107, and false for any other id.
	 */
	public final boolean handlePacket(Packet packet) {
		boolean m = false;

		switch (packet.getId()) {
		case 7101:
			// The body is read only while the scene controller is active; otherwise it is left
			// unread.
			if (!SceneController.isActive()) {
				// the result of this check is not used
				if (GameSession.loadingScreen.isShown()) {
				}
			} else {
				// The read order is flag, status byte, text, but showRequest takes them as flag,
				// text, status.
				boolean bln = packet.readBoolean();
				byte verifyStatus = packet.readByte();
				String r = packet.readString();
				GameScreen.relationScreen.boostScreen.showRequest(bln, r, verifyStatus);
			}
			m = true;
			break;
		case 7100:
			RelationListPanel list = GameScreen.relationScreen.relationPanel;
			byte response1 = packet.readByte();
			// Status 0 means success and a full record follows; any other status carries only an
			// error text.
			if (response1 == 0) {
				FriendDetailPanel detail = new FriendDetailPanel();
				detail.setStyle(3330, 4702);
				Record player = new Record();
				detail.setPlayer(player);

				player.kind2 = packet.readByte();
				player.name = packet.readString();
				player.id = packet.readLong();
				player.level = packet.readInt();
				player.direction = packet.readByte();

				player.done = packet.readBoolean();
				if (!player.done) {
					player.time = packet.readLong();
					player.note = "离线" + CampMatcher.formatDuration(System.currentTimeMillis(), player.time);
				}
				detail.showMenu(player.kind2);

				// Placement uses the type stored by the last request, not the kind read from the
				// packet. Type 1 adds to onlineList and removes the first entry with the same name
				// from offlineList; type 2 does the reverse.
				if (relationType == 1) {
					list.onlineList.add(detail);
					for (int i = 0; i < list.offlineList.size(); i++) {
						FriendDetailPanel D = (FriendDetailPanel) list.offlineList.get(i);

						if (D.getPlayer().name.equals(player.name)) {
							list.offlineList.remove(D);
							break;
						}
					}

					GameScreen.relationScreen.selectTab(this.relationType);

					MessageOverlay.show("建立好友成功");
				} else if (relationType == 2) {
					list.offlineList.add(detail);
					for (int i = 0; i < list.onlineList.size(); i++) {
						FriendDetailPanel D = (FriendDetailPanel) list.onlineList.get(i);

						if (D.getPlayer().name.equals(player.name)) {
							list.onlineList.remove(D);
							break;
						}
					}

					GameScreen.relationScreen.selectTab(this.relationType);

					MessageOverlay.show("建立黑名单成功");
				} else {
					MessageOverlay.show("操作成功！");
				}
			} else {
				MessageOverlay.show(packet.readString());
			}
			TipDialog.hideTip();
			m = true;
			break;
		case 7102:
			// Status 1 carries an error text. Any other value counts as success and removes the
			// entry for the group held by relationScreen.notice.
			if (packet.readByte() == 1) {
				MessageOverlay.show(packet.readString());
			} else {
				MessageOverlay.show("删除关系成功!");
				GameScreen.relationScreen.relationPanel.removePlayer(GameScreen.relationScreen.notice.pendingAction);
			}
			TipDialog.hideTip();
			m = true;
			break;
		case 7103:
			onRelationListUpdate(packet);
			m = true;
			break;
		case 7104:
			// After an outer 0 comes a result code: 1 shows the sent text, 3 removes a group 1
			// entry, 0 drops the selection, and 4 shows a text and drops the selection. Any other
			// code does nothing.
			if (packet.readByte() == 0) {
				byte resultId = packet.readByte();
				if (resultId == 1) {
					MessageOverlay.show(packet.readString());
				} else if (resultId == 3) {
					MessageOverlay.show("该玩家已经不存在!");
					GameScreen.relationScreen.relationPanel.removePlayer((byte) 1);
				} else if (resultId == 0) {
					GameScreen.relationScreen.relationPanel.dropSelected();
				} else if (resultId == 4) {
					MessageOverlay.show(packet.readString());
					GameScreen.relationScreen.relationPanel.dropSelected();
				}
			} else {
				MessageOverlay.show(packet.readString());
			}
			TipDialog.hideTip();
			m = true;
			break;
		case 7106:
			if (packet.readByte() == 0) {
				// The boolean tells whether a relation already exists. If none does, the add is
				// sent at once with the stored type and name.
				if (packet.readBoolean()) {
					byte isConflict = packet.readByte();
					String text = "";
					// If the existing type is the one requested, only a duplicate message is
					// shown. If it differs, a confirm dialog offers to switch. The text stays
					// empty for types other than 1 and 2.
					if (isConflict == this.relationType) {
						switch (this.relationType) {
						case 1:
							text = "对方已经是你的好友,不能重复添加!";
							break;
						case 2:
							text = "对方已经在你的黑名单,不能重复添加!";
							break;
						}
						MessageOverlay.show(text);
					} else {
						switch (isConflict) {
						case 1:
							text = "对方已经是你的好友,是否添加进黑名单?";
							break;
						case 2:
							text = "对方已经在你的黑名单,是否添加为好友?";
							break;
						}
						Dialog dialog = new Dialog();
						dialog.showConfirmCancel(text, new RelationConfirmCallback(this));
						dialog.showCentered();
					}
				} else {
					sendAddRelation(relationType, targetName);
				}
			} else {
				MessageOverlay.show(packet.readString());
			}
			TipDialog.hideTip();
			m = true;
			break;
		case 7107:
			// Tips are hidden before the list is handed on.
			TipDialog.hideAll();
			GameScreen.romanceScreen.onRelationList(packet);
			m = true;
			break;
		}
		return m;
	}

}
