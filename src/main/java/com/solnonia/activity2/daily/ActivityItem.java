/*
 * One reward tier on the activity-value bar. readFrom sets its state and image from a packet. A
 * click through ActivityItemListener either sends a claim for a claimable item or shows the reward
 * text. handleResponse applies the server's answer to the panel's selected item. While unlocked is
 * set, paintSelf draws a pulsing highlight.
 */
package com.solnonia.activity2.daily;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.Dialog;
import com.solnonia.widget.Oscillator;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

/**
 * 活力值礼包项
 */
public final class ActivityItem extends ImageView {
  /**　奖励阈值 = 30 - 50 - 80 - 120 */
  public static final int[] THRESHOLDS = { 30, 50, 80, 120 };

  /**　礼包id */
  short                     id;
  /**　银币 */
  int                       value;

  /**　体力 */
  byte                      type2;
  /**　礼包状态 */
  byte                      kind;
  /**　附加描述 */
  String                    text;
  /**　可领取 */
  boolean                   unlocked;
  /**　所需活跃值  */
  int                       threshold;
  /**　描述  */
  private StringBuilder     builder = new StringBuilder();
  /**　礼包信息  */
  Dialog                    messageBox   = new Dialog((byte) 0);
  /**　点击事件  */
  private final EmptyEventListener listener = new ActivityItemListener(this);
  /**　可领取时的闪烁 */
  private final Oscillator  cursor  = new Oscillator();

  /**
   * Enabled and given its listener so that hits reach ActivityItemListener.
   */
  public ActivityItem() {
    setEnabled(true);
    addEventListener(listener);
  }

  /**　
   * 生成奖励描述
   * @param isToFomat 是否附加描述文本
   * @return 描述内容
   */
  String buildDescription(boolean isToFomat) {
    // The shared builder is cleared before each use, so the result holds only the current rewards.
    // For example, type2 3 and value 100 with the flag false gives two lines, each ending in <br>.
    builder.delete(0, builder.length());
    if (type2 > 0) {
      builder.append(HtmlTags.plainFont("体力+")).append(type2).append("<br>");
    }
    if (value > 0) {
      builder.append(HtmlTags.plainFont("银币+")).append(value).append("<br>");
    }
    // When the flag is false the extra text is left out. handleResponse uses this to show only the
    // rewards.
    if (isToFomat) {
      builder.append(text);
    }
    return builder.toString();
  }

  /**
   * 读取项
   * @param buf 缓冲对象
   */
  public final void readFrom(Packet buf) {
    kind = buf.readByte();
    // Kind 1 is the only case that sets unlocked. Other kinds leave it as it was, and unknown
    // kinds keep the current image.
    switch (kind) {
    case 1:
      setImage(3031);
      unlocked = true;
      break;
    case 2:
      setImage(4468);
      break;
    case 3:
      setImage(3522);
      break;
    default:
    }
    // Id, value, type2 and text follow in the packet only while the panels' loading flag is set.
    // The next item's bytes come straight after, so this flag must match what the server wrote.
    if (GameScreen.questScreen.taskPanel.enabled2) {
      id = buf.readShort();
      value = buf.readInt();
      type2 = buf.readByte();
      text = buf.readString();
      buildDescription(true);
    }
  }

  /**　item绘画 */
  @Override
  public final void paintSelf(Renderer g, int xOffset, int yOffset, int alpha) {
    super.paintSelf(g, xOffset, yOffset, alpha);
    // The highlight is drawn 10 pixels up and left of the item, only while the item is unlocked.
    if (unlocked) {
      ResourceManager resourceManager = ResourceManager.getInstance();
      SpriteImage img = resourceManager.peekSprite(2992);
      if (img != null) {
        int lineWidth = g.getStrokeWidth();
        // The stroke width is briefly taken from the oscillator to animate the highlight, then
        // restored so later drawing is unaffected.
        g.setStrokeWidth(cursor.advance(10));
        img.drawFrame(g, xOffset-10, yOffset-10, 0);
        g.setStrokeWidth(lineWidth);
      }
    }
  }

  /**　处理领取结果　*/
  public final void handleResponse(Packet buf) {
    // Status 0 marks the panel's selected item as kind 3 and shows this item's rewards. Any other
    // status is followed by a message string.
    if (buf.readByte() == 0) {
      // The item changed is the one ActivityItemListener stored as the panel's selection, not
      // necessarily this.
      ActivityItem item = GameScreen.questScreen.taskPanel.summaryPanel.selectedItem;
      item.setImage(3522);
      MessageOverlay.show(buildDescription(false));
      item.kind = 3;
    } else {
      MessageOverlay.show(buf.readString());
    }
    // Cleared on success and failure alike, which stops the highlight until a later readFrom of
    // kind 1.
    unlocked = false;
    TipDialog.hideTip();
  }
}
