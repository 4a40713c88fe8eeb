/*
 * One action attached to a speaker: a type, an animation id, and a side and slot that loadSpeakers
 * reads only for type 0, leaving both at 0 otherwise.
 */
package com.solnonia.dialogue;

public final class SpeakerAction {
  private byte changeType;
  private int animId;
  private byte position;
  private int slot;

  public final byte getType() {
    return changeType;
  }

  public final void setType(byte changeType) {
    this.changeType = changeType;
  }

  public final void setAnimId(int animId) {
    this.animId = animId;
  }

  public final void setSide(byte position) {
    this.position = position;
  }

  public final void setSlot(int slot) {
    this.slot = slot;
  }

  StringBuilder builder = new StringBuilder();

  @Override
  public final String toString() {
    builder.setLength(0);
    builder.delete(0, builder.length());
    String tempSide = "";
    tempSide = (position == 1) ? "左边" : "右边";
    String tempType = "";
    tempType = (changeType == -1) ? "退出" : "新增";
    builder.append("@发言者携带随从的信息:")
        .append("@位置:")
        .append(tempSide)
        .append("@动画资源id:")
        .append(animId)
        .append(tempType)
        .append("@站位:")
        .append(slot);
    return builder.toString();
  }
}
