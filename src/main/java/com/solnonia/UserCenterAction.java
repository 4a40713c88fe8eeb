package com.solnonia;

import com.cyvolia.channel.ChannelManager;
import com.cyvolia.kvm.engine.event.ActionHandler;
import com.cyvolia.kvm.engine.ui.UiElement;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Menu action added only for the YYwan and zhidian channels; it opens the SDK user center.
 */
final class UserCenterAction extends ActionHandler {
	final ChannelSdkHandler owner;

		UserCenterAction(ChannelSdkHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction(UiElement activeElement, TouchEvent event) {
		ChannelManager.sendCall("gousercenter");
	}
}
