package com.solnonia.network;

import com.solnonia.LoadingTransition;
import com.solnonia.TipDialog;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.PacketRouter;
import com.cyvolia.kvm.engine.net.OutputPacket;

public final class PacketSender
{
	public static OutputPacket newPacket(int paramInt)
	{
		return new OutputPacket(4, paramInt, 256);
	}

	public static void sendPing()
	{
		OutputPacket packet = PacketRouter.createBuffer(7814);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendAction(int targetId, int actionId)
	{
		OutputPacket packet = PacketRouter.createBuffer(1601);

		packet.writeInt(actionId);

		packet.writeInt(targetId);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendNamedRequest(int action, String name, boolean hasExtra, long extraValue)
	{
		OutputPacket packet = PacketRouter.createBuffer(7600);
		packet.writeInt(action);
		packet.writeString(name);
		if (hasExtra)
			packet.writeLong(extraValue);
		ServerManager.instance.sendToGame(packet);
	}

	public static void sendEnterGame(long paramLong)
	{
		LoadingTransition.INSTANCE.show("..正在进入游戏..");
		OutputPacket packet = PacketRouter.createBuffer(7802);
		packet.writeLong(paramLong);

		ServerManager.instance.sendToGame(packet);
	}

	public static void sendLeaveGame()
	{
		Entity.registry.clear();
		OutputPacket packet = PacketRouter.createBuffer(7801);
		ServerManager.instance.sendToGame(packet);
	}

	public static void sendSelectLevel(int levelId)
	{
		GameScreen.instance.setState(3);

		OutputPacket packet = PacketRouter.createBuffer(1804);
		packet.writeInt(levelId);
		packet.writeInt(GameScreen.cutscene.getResultCode());
		packet.writeShort(0);
		packet.writeShort(0);
		packet.writeByte(0);

		ServerManager.instance.sendToGame(packet);
	}

	public static void sendRefresh()
	{
		OutputPacket packet = PacketRouter.createBuffer(1603);
		packet.writeInt(1);

		ServerManager.instance.sendToGame(packet);
		TipDialog.show();
	}

	public static void sendMove(int targetX)
	{
		OutputPacket packet = PacketRouter.createBuffer(1600);
		packet.writeInt(0);
		packet.writeInt(targetX);
		packet.writeInt(0);

		ServerManager.instance.sendToGame(packet);

		TipDialog.show();
	}

	public static void sendCancel()
	{
		OutputPacket packet = PacketRouter.createBuffer(1604);
		packet.writeInt(1);

		ServerManager.instance.sendToGame(packet);
		TipDialog.show();
	}
}
