/*
 * Holds one line of dialogue: the speaker name, the text, a side code, an avatar image id, and the
 * SpeakerAction list that DialoguePanel.loadSpeakers fills and setShown(false) clears.
 */
package com.solnonia.dialogue;

import java.util.ArrayList;

public final class Speaker {
  private String name;
  private String content;
  private int side;
  private int avatarId;
  StringBuilder builder = new StringBuilder();
  public ArrayList actions = new ArrayList();

  public final int getSide() {
    return side;
  }

  public final void setSide(int side) {
    this.side = side;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final int getAvatarId() {
    return avatarId;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  public final void setAvatarId(int avatarId) {
    this.avatarId = avatarId;
  }

  public final String getName() {
    return name;
  }

  public final String getContent() {
    return content;
  }

  @Override
  public final String toString() {
    builder.setLength(0);
    builder.delete(0, builder.length());
    String tempStr = (side == 1) ? "左边" : "右边";
    builder.append("@发言者信息:")
        .append("@携带随从个数:")
        .append(actions.size())
        .append("@位置:")
        .append(tempStr)
        .append("@头像id:")
        .append(avatarId)
        .append("@名字:")
        .append(name)
        .append("@正文:")
        .append(content);
    return builder.toString();
  }
}
