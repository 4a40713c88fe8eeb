/*
 * List panel for the daily guide. allocateId shows any rows it already has and calls requestList,
 * which sends request 8300 unless refreshing is set. handleUpdate reads the reply into reused or
 * new rows, trims any extra rows, sorts them by sortKey and lays them out in one column. loading
 * travels in the request and is cleared after a reply and by onHide. refreshing, set after a
 * reply, blocks further requests until onShow clears it.
 */
package com.solnonia.activity2.daily;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**　【每日攻略】面板 */
public final class DailyGuidePanel extends GridListView {
  /**　集合 */
  ArrayList            items  = new ArrayList(20);
  /**　加载状态 */
  boolean              loading;
  /**
   * Set after each successful reply and cleared by onShow, so each showing sends at most one
   * request after a reply arrives.
   */
  boolean              refreshing = false;
  /**　排序 */
  private final ItemComparator                              itemComparator	= new ItemComparator(
      this, (byte) 0);
  /**　当前item */
  public DailyGuideItem selectedItem;

  public DailyGuidePanel(SimpleWidget widget) {
    if (widget == null) {
      throw new NullPointerException("每日攻略面板父控件不存在" + widget);
    }
    // Starts true, so the first request is sent with loading set.
    loading = true;
    widget.addChild(this);
    this.setSize(widget.getWidth() - 20, widget.getHeight() / 2 + 20);
    this.setPosition(10, 50);
  }

  /**　通过id查找 */
  private DailyGuideItem findItem(int id) {
    DailyGuideItem item = null;
    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      item = (DailyGuideItem) iter.next();
      if (item.status == id) {
        return item;
      }
    }
    return null;
  }

  /**　发送请求 */
  private void requestList() {
    if (!refreshing) {// 请求频繁控制
      Message2 buf = PacketSender.newPacket(8300);
      // Sends the loading flag, then shows a wait tip that handleUpdate closes.
      buf.writeBoolean(loading);
      ServerManager.sendToGame(buf);
      TipDialog.show();
    }
  }

  /**　项目布置   */
  private void layoutItems() {
    // All children are removed and the rows are added back in the current order.
    this.removeAllChildren();
    if (!TextUtil.isEmpty(items)) {
      boolean selected = false;
      // selected2 alternates true, false, true..., so every other row gets the background.
      for (DailyGuideItem item : (ArrayList<DailyGuideItem>) this.items) {
        if (!selected) {
          selected = true;
        } else {
          selected = false;
        }
        item.selected2 = selected;
        this.addChild(item);
        // Rows not done get their button colours reset. setActionText must already have created
        // the button.
        if (!item.done) {
          item.actionButton.setNormalColor();
          item.actionButton.setSelectedColor();
        }
      }
      // One column, with 1000 as the layout argument.
      this.setOrientation(1);
      this.layoutColumns(1000);
    }
  }

  /**
   * 处理用于请求的应答包
   */
  public final void handleUpdate(Packet buf) {
    // A false flag is followed only by a message string.
    if (buf.readBoolean()) {
      boolean allLoad = buf.readBoolean();
      int length = buf.readInt();
      for (int i = 0; i < length; i++) {
        DailyGuideItem item;
        // Existing rows are reused by position and new ones are created at full width and 48 high.
        if (i < items.size()) {
          item = (DailyGuideItem) items.get(i);
        } else {
          item = new DailyGuideItem();
          item.setSize(width, 48);
          items.add(item);//　新创建的项
        }
        // allLoad decides whether the descriptive fields for each row are present in the stream.
        if (allLoad) {
          item.setTitle(buf.readString());
          item.description = buf.readString();
          item.sortKey = buf.readByte();
          item.progress = buf.readInt();
          item.text = buf.readString();
        }
        final int prev = buf.readInt();
        // With allLoad, row i has just taken entry i's descriptive fields, so it also takes the id
        // and the four state fields. Otherwise a row that already holds this id gets the state
        // fields, else row i takes the id. Either way the same fields are read, so the stream stays
        // aligned.
        if (findItem(prev) == null) {//排除重复添加
          item.status = prev;
          item.open = buf.readBoolean();
          item.rank = buf.readInt();
          item.setActionText(buf.readString());
          item.done = buf.readBoolean();
        } else {
          DailyGuideItem it = allLoad ? item : findItem(prev);
          it.status = prev;
          if (it.status == prev) {
            it.open = buf.readBoolean();
            it.rank = buf.readInt();
            it.setActionText(buf.readString());
            it.done = buf.readBoolean();
          }
        }
      }
      // 清理多余的
      if (items.size() > length) {
        // Trims from the end: 5 rows with length 3 removes indexes 4 then 3.
        for (int i = items.size(); --i >= length;) {
          items.remove(i);
        }
      }
      // The trailing int is read only to consume it.
      buf.readInt();// 未使用
      loading = false;
      refreshing = true;
      // Sorted before layoutItems, which runs even on failure and shows the current rows.
      Collections.sort(items, itemComparator);
    } else {
      MessageOverlay.show(buf.readString());
    }
    TipDialog.hideTip();
    layoutItems();
  }

  /**
   * <pre>
   * 显示列表并请求刷新
   * </pre>
   */
  public final void allocateId() {
    // With no rows yet, it only requests. Otherwise it shows the old rows first and then requests
    // fresh ones.
    if (TextUtil.isEmpty(items)) {
      requestList();
    } else {
      layoutItems();
      requestList();
    }
  }

  /**
   * Clears the block so the next allocateId can request again.
   */
  public final void onShow() {
    refreshing = false;
  }

  /**
   * Later requests then send loading as false.
   */
  public final void onHide() {
    loading = false;
  }
}
