/*
 * Dialog driven by server packets. handlePacket reads a message and up to two link buttons, stores
 * each link in a ChannelInfo, and shows the dialog with ChannelLinkHandler as the callback.
 * Packets are read only while a scene is active or the loading overlay is shown.
 */
package com.solnonia.session;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.activity.SceneController;
import com.cyvolia.kvm.engine.net.Packet;

public final class ServerDialog extends Dialog {
    ChannelInfo primaryChannel;
    ChannelInfo secondaryChannel;

    public ServerDialog() {
        this.primaryChannel = new ChannelInfo(this);
        this.secondaryChannel = new ChannelInfo(this);
        this.callback = new ChannelLinkHandler(this);
    }

    public final void handlePacket(final Packet packet) {
        // In any other state the packet is left unread.
        if (SceneController.isActive() || GameSession.loadingScreen.isShown()) {
            // Kind 2 is a plain overlay message; any other kind is a dialog carrying a title, a
            // message and a link count.
            if (packet.readByte() == 2) {
                MessageOverlay.show(packet.readString());
            }
            else {
                final String title = packet.readString();
                if (title != null && title.length() > 0) {
                    this.setTitle(title);
                }
                else {
                    this.resetTitle();
                }
                // Codes are reset first, so links from an earlier packet cannot fire.
                this.primaryChannel.code = 0;
                this.secondaryChannel.code = 0;
                final String message = packet.readString();
                final byte linkCount = packet.readByte();
                if (linkCount == 1) {
                    final String buttonLabel = packet.readString();
                    this.primaryChannel.code = packet.readInt();
                    this.primaryChannel.message = packet.readString();
                    // this.callback is read as the argument before setMessage clears the field,
                    // and showChoice stores it back afterwards.
                    this.showChoice(message, buttonLabel, (DialogCallback)this.callback);
                }
                else if (linkCount == 2) {
                    final String firstLabel = packet.readString();
                    this.primaryChannel.code = packet.readInt();
                    this.primaryChannel.message = packet.readString();
                    final String secondLabel = packet.readString();
                    this.secondaryChannel.code = packet.readInt();
                    this.secondaryChannel.message = packet.readString();
                    this.showThreeButtons(message, firstLabel, secondLabel, (DialogCallback)this.callback);
                }
                else {
                    // Any count other than 1 or 2 shows a single OK button with both codes at 0,
                    // so its click sends nothing.
                    this.showConfirm(message, (DialogCallback)this.callback);
                }
                TipDialog.hideAll();
            }
        }
    }

    public final void handle(final Packet packet) {
        this.handlePacket(packet);
    }
}
