/*
 * Routes incoming packets by id to handlers reachable from GameScreen and reports whether the id
 * was recognised. Ids 3500–3503 and most 130xx ids go to GameScreen.soulPanel, and others go to
 * GameScreen.itemDetailPanel. Ids 13013 and 13007 go to static ItemDetailPanel methods instead. Id
 * 13012 is the only case that reads from the packet here: it takes one status byte and forwards it
 * by value.
 */
package com.solnonia.audio;

import com.solnonia.network.GameScreen;

public final class PacketDispatcher
{
	/**
	 * Returns true for every listed id, even when the handler it calls ignores the content.
	 */
	public static boolean dispatch(com.cyvolia.kvm.engine.net.Packet packet)
	{
		boolean handled = true;
		switch (packet.getId())
		{

		case 3500:
			GameScreen.soulPanel.handle3500(packet);
			break;
		case 3501:
			GameScreen.soulPanel.handle3501(packet);
			break;
		case 3502:
			GameScreen.soulPanel.handle3502(packet);
			break;
		case 3503:
			GameScreen.soulPanel.handle3503(packet);
			break;

		case 13009:
			System.out.println(" 13009             ");
			GameScreen.itemDetailPanel.handle13009(packet);
			break;
		case 13033:
			GameScreen.soulPanel.handle13033(packet);
			break;
		case 13030:
			GameScreen.soulPanel.handle13030(packet);
			break;
		case 13022:
			GameScreen.soulPanel.handle13022(packet);
			break;
		case 13021:
			GameScreen.soulPanel.handle13021(packet);
			break;
		case 13020:
			GameScreen.soulPanel.handle13020(packet);
			break;
		case 13013:
			ItemDetailPanel.handle13013(packet);
			break;
		case 13012:
			// Status 1 or 4 goes to the item detail panel and status 2 to the soul panel. Any
			// other status is read and dropped, yet the packet still counts as handled.
			byte status = packet.readByte();
			if (status == 1 || status == 4) {
				GameScreen.itemDetailPanel.onStatus(status);
				break;
			}
			if (status == 2) {
				GameScreen.soulPanel.onStatus(status);
			}

			break;
		case 13031:
			GameScreen.soulPanel.handle13031(packet);
			break;
		case 13010:
			GameScreen.soulPanel.handle13010(packet);
			break;
		case 13008:
			System.out.println(" 13008             ");
			GameScreen.itemDetailPanel.handle13008(packet);
			break;
		case 13007:
			ItemDetailPanel.handle13007(packet);
			break;
		case 13006:
			GameScreen.itemDetailPanel.handle13006(packet);
			break;
		case 13005:
			GameScreen.itemDetailPanel.handle13005(packet);
			break;
		case 13004:
			GameScreen.itemDetailPanel.handle13004(packet);
			break;
		case 13003:
			GameScreen.itemDetailPanel.handle13003(packet);
			break;
		case 13002:
			GameScreen.itemDetailPanel.handle13002(packet);
			break;
		case 13001:
			GameScreen.itemDetailPanel.handle13001(packet);
			break;
		case 13032:
			GameScreen.soulPanel.handle13032(packet);
			break;
		case 13034:
			GameScreen.soulPanel.handle13034(packet);
			break;
		case 13035:
			GameScreen.soulPanel.handle13035(packet);
			break;
		// Unknown ids return false without reading anything from the packet.
		default:
			handled = false;
		}

		return handled;
	}
}
