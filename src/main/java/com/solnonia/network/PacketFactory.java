package com.solnonia.network;

import com.cyvolia.kvm.engine.net.Message2;

/**
 * Builds outgoing game-server packets; the same type-4 buffer as PacketSender.newPacket.
 */
public final class PacketFactory
{
	public static Message2 newPacket(int id)
	{
		return PacketSender.newPacket(id);
	}

	public static Message2 createPacket(int id)
	{
		return PacketSender.newPacket(id);
	}
}
