/*
 * Routes quiz packets by id to the shared quiz screen and returns true only for ids 10000, 10001
 * and 10003.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.cyvolia.kvm.engine.net.Packet;

public final class QuizPacketHandler {
	public static boolean handlePacket(Packet packet) {
		boolean m = false;

		switch (packet.getId()) {
		case 10000:
			GameScreen.quizScreen.handleMessage(packet);
			m = true;
			break;
		case 10001:
			GameScreen.quizScreen.onResultReceived(packet);
			m = true;
			break;
		case 10003:
			boolean isDebug = packet.readBoolean();
			// The flag read from the packet is first stored in GameScreen.debugMode. The dialog
			// appears only when that flag is false and the quiz screen is shown.
			if (!(GameScreen.debugMode= isDebug)&&
					GameScreen.quizScreen.isShown()) {
				String message = "答题活动结束了，请下次再来参与!";
				Dialog dialog = new Dialog();
				dialog.showConfirm(message, new DeclineActivityCallback());
			}
			m = true;
		}
		return m;
	}
}
