/*
 * Holds one chat line received from the network until it can be shown. read fills the sender code
 * and the text, and flush hands the text to that sender's chat bubble if the sender is present.
 */
package com.solnonia.actor.chat;

import com.solnonia.actor.ChatBubble;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.sprite.SpriteItem;

public final class PendingMessage {
  String text = "";
  int code = 0;

  public PendingMessage() {
  }

  public final void flush() {
    // The lookup uses object kind 3 and the stored code. Both fields are cleared whether or not
    // the sender is found, so a message is delivered at most once.
    SpriteItem spriteItem = (SpriteItem)GameScreen.gameObjects.find((byte)3, (long)this.code);
    if (spriteItem == null) {
      this.text = "";
      this.code = 0;
    } else {
      ((ChatBubble)spriteItem.getAttachment()).say(this.text);
      this.code = 0;
      this.text = "";
    }
  }

  public final void read(Packet packet) {
    this.code = packet.readInt();
    this.text = packet.readString();
  }

  public final int getCode() {
    return this.code;
  }

  /** 1 while a line is held for delivery, 0 otherwise. */
  public final int count() {
    return this.code != 0 ? 1 : 0;
  }

  /** Delivers the held line; see flush. */
  public final void next() {
    flush();
  }
}
