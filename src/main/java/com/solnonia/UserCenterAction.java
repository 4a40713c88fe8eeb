/*
 * Hit listener for the user-center label ChannelSdkHandler adds on YYwan and zhidian; each hit
 * sends "gousercenter" straight to ChannelManager, without sendToSdk's channel filter.
 */
package com.solnonia;
import com.cyvolia.kvm.engine.listener.EventListener;

import com.cyvolia.channel.ChannelManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

final class UserCenterAction extends EmptyEventListener {
	final ChannelSdkHandler owner;

		UserCenterAction(ChannelSdkHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onHit(Widget activeElement, TouchEvent event) {
		ChannelManager.sendCall("gousercenter");
	}
}
