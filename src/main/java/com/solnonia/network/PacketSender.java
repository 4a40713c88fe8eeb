/*
 * Static helpers that build game-server requests and send them through ServerManager.sendToGame.
 * Each one takes a buffer for a fixed command id from PacketRouter and writes its fields in a
 * fixed order. sendPing, sendAction, sendRefresh, sendMove and sendCancel then show TipDialog,
 * while the other senders do not.
 */
package com.solnonia.network;

import com.solnonia.LoadingTransition;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.cyvolia.kvm.engine.net.Message2;

public final class PacketSender
{
	public static Message2 newPacket(int paramInt)
	{
		return new Message2(4, paramInt, 256);
	}

	public static Message2 createPacket(int id)
	{
		return newPacket(id);
	}

	public static void sendPing()
	{
		Message2 packet = PacketRouter.createBuffer(7814);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendAction(int targetId, int actionId)
	{
		Message2 packet = PacketRouter.createBuffer(1601);

		// The action id is written before the target id, the reverse of the parameter order.
		packet.writeInt(actionId);

		packet.writeInt(targetId);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendNamedRequest(int action, String name, boolean hasExtra, long extraValue)
	{
		Message2 packet = PacketRouter.createBuffer(7600);
		packet.writeInt(action);
		packet.writeString(name);
		// The long follows the name only when hasExtra is true; otherwise the packet ends after
		// the name.
		if (hasExtra)
			packet.writeLong(extraValue);
		ServerManager.instance.sendToGame(packet);
	}

	public static void sendEnterGame(long paramLong)
	{
		LoadingTransition.INSTANCE.show("..正在进入游戏..");
		Message2 packet = PacketRouter.createBuffer(7802);
		packet.writeLong(paramLong);

		ServerManager.instance.sendToGame(packet);
	}

	public static void sendLeaveGame()
	{
		// Clears the local entity registry before sending the leave request.
		Entity.registry.clear();
		Message2 packet = PacketRouter.createBuffer(7801);
		ServerManager.instance.sendToGame(packet);
	}

	public static void sendSelectLevel(int levelId)
	{
		// State 3 keeps the world from drawing, updating or taking touches until a later loadState
		// sets state 2.
		GameScreen.instance.setState(3);

		Message2 packet = PacketRouter.createBuffer(1804);
		packet.writeInt(levelId);
		packet.writeInt(GameScreen.autoPathTask.getResultCode());
		// Two zero shorts and a zero byte follow the auto-path result code.
		packet.writeShort(0);
		packet.writeShort(0);
		packet.writeByte(0);

		ServerManager.instance.sendToGame(packet);
	}

	public static void sendRefresh()
	{
		Message2 packet = PacketRouter.createBuffer(1603);
		packet.writeInt(1);

		ServerManager.instance.sendToGame(packet);
		TipDialog.show();
	}

	public static void sendMove(int targetX)
	{
		Message2 packet = PacketRouter.createBuffer(1600);
		// targetX sits between two zero ints.
		packet.writeInt(0);
		packet.writeInt(targetX);
		packet.writeInt(0);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendCancel()
	{
		Message2 packet = PacketRouter.createBuffer(1604);
		packet.writeInt(1);

		ServerManager.instance.sendToGame(packet);
		TipDialog.show();
	}
}
