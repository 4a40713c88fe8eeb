/*
 * Builds status requests 7620 to 7625 and routes task, dialog, achievement and status replies to
 * their managers. Each of the requests 7620 to 7625 is answered by the reply with the same id;
 * those replies hide all tips first and then go to GameScreen.potentialPanel. Most of these requests
 * start with a requestFull flag that decides whether an id is written, so the body length varies
 * with the flag.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.TipDialog;
import com.solnonia.guide.TaskManager;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;

public final class StatusPacketHandler {
	private StatusPacketHandler() {

	}

	/**
	 * An eagerly created singleton returned by getInstance; every other member is static.
	 */
	private static StatusPacketHandler instance = new StatusPacketHandler();

	public static StatusPacketHandler getInstance() {

		return instance;
	}

	public static void sendStatusCode(int code) {
		Message2 msg = PacketSender.newPacket(7624);
		msg.writeInt(code);
		ProtocolHandler.sendRequest(msg);
	}

	/**
	 * The layout is flag, then index, then the header id, which is written only when requestFull
	 * is false.
	 */
	public static void sendStatusWithIndex(boolean requestFull, int index, long headerId) {
		Message2 msg = PacketSender.newPacket(7621);
		msg.writeBoolean(requestFull);
		msg.writeInt(index);
		if (!requestFull) {
			msg.writeLong(headerId);
		}
		ProtocolHandler.sendRequest(msg);
	}

	/**
	 * The header id is written only when requestFull is false.
	 */
	public static void sendStatusToggle(boolean requestFull, long headerId) {
		Message2 msg = PacketSender.newPacket(7623);
		msg.writeBoolean(requestFull);
		if (!requestFull) {
			msg.writeLong(headerId);
		}
		ProtocolHandler.sendRequest(msg);
	}

	/**
	 * The id sits between the flag and the range and is left out when requestFull is true. Both
	 * range ints are always written.
	 */
	public static void sendStatusWithRange(boolean requestFull, long id, int rangeStart, int rangeEnd) {
		Message2 msg = PacketSender.newPacket(7622);
		msg.writeBoolean(requestFull);
		if (!requestFull) {
			msg.writeLong(id);
		}
		msg.writeInt(rangeStart);
		msg.writeInt(rangeEnd);
		ProtocolHandler.sendRequest(msg);
	}

	/**
	 * Unlike the other senders, both ids are always written, whatever the flags say.
	 */
	public static void sendStatusPair(boolean requestFull, boolean requestDetail, long headerId, boolean includeMaster, long masterId) {

		Message2 msg = PacketSender.newPacket(7625);
		msg.writeBoolean(requestFull);
		msg.writeBoolean(requestDetail);
		msg.writeLong(headerId);
		msg.writeBoolean(includeMaster);
		msg.writeLong(masterId);
		ProtocolHandler.sendRequest(msg);
	}

	/**
	 * Returns false for any unlisted id. Only the 7620 to 7625 replies hide tips before being
	 * handled.
	 */
	public static boolean handlePacket(Packet packet) {
		boolean flag = true;

		switch (packet.getId()) {
		case 7819:
			TaskManager.instance.onTaskResult(packet);
			break;
		case 7817:
			TaskManager.instance.onTaskState(packet);
			break;
		case 7818:
			GameScreen.formationDialog.onDialogData(packet);
			break;
		case 7816:
			TaskManager.instance.onTaskProgress(packet);
			break;
		case 7824:
			GameScreen.questScreen.taskPanel.summaryPanel.selectedItem.handleResponse(packet);
			break;
		case 7823:
			GameScreen.questScreen.taskPanel.summaryPanel.handleUpdate(packet);
			break;
		// Reads nothing from the packet; it selects panel 105 when TaskManager finds one.
		case 7614: {
			FeatureButton widget = TaskManager.instance.findPanel((short) 105);
			if (widget != null) {
				widget.setSelected(true);
			}
			break;
		}
		case 7613:
			TaskManager.instance.onTaskList(packet);
			break;
		case 12500:
			GameScreen.rankingScreen.onAchievementData(packet);
			break;
		case 12501:
			GameScreen.rankingScreen.showRankingFromMessage(packet);
			break;
		case 7620:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusReset(packet);
			break;
		case 7621:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusWithIndex(packet);
			break;
		case 7622:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusWithRange(packet);
			break;
		case 7623:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusToggle(packet);
			break;
		case 7624:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusCode(packet);
			break;
		case 7625:
			TipDialog.hideAll();
			GameScreen.potentialPanel.onStatusPair(packet);
			break;
		default:
			flag = false;
		}
		return flag;
	}

	/**
	 * The target id is written only when isSelf is false; reply 7620 goes to
	 * potentialPanel.onStatusReset.
	 */
	public static void sendStatusReset(boolean isSelf, long targetId) {
		Message2 msg = PacketSender.newPacket(7620);
		msg.writeBoolean(isSelf);
		if (!isSelf) {
			msg.writeLong(targetId);
		}
		ProtocolHandler.sendRequest(msg);
	}

}
