/*
 * Keeps the recommended-player list and a confirm dialog for relation actions. updateList copies
 * the given records into items and passes them to FriendListPanel.populate. showDescription sets
 * mode 2 and opens the dialog, and ConfirmResultCallback handles the answer according to the mode.
 */
package com.solnonia.friend;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Record;
import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.platform.KnightLog;

import java.util.ArrayList;

/** 人选推荐结构 */
public final class RecommendController {

  private FriendListPanel listPanel = new FriendListPanel(this);
  private Dialog dialog = new Dialog();

  /** 列表数据。 */
  ArrayList items = new ArrayList();

  /** 推荐人列表标题。 */
  String title;

  /** 窗口模式，配合回调处理 {1:建立师徒描述确认框,2:解除师徒描述确认框}。 */
  int mode;

  /** 处理关于师徒关系的对话框的回调接口实例。 */
  private final DialogCallback callback = new ConfirmResultCallback(this);

  /**
   * 更新列表项并刷新列表面板。
   *
   * @param title 列表标题名
   * @param list 列表项
   */
  public final void updateList(String title, ArrayList list) {
    // An empty title or list leaves items unchanged and shows a message instead.
    if (!TextUtil.isEmpty(title) && !TextUtil.isEmpty(list)) {
      this.title = title;
      for (int i = 0; i < list.size(); i++) {
        Record t = (Record) list.get(i);
        if (i < items.size()) {
          items.set(i, t);
        } else {
          items.add(t);
        }
      }
      if (items.size() > list.size()) {

        // Items past the new size are removed from the end: with 5 items and 3 new records,
        // indexes 4 and 3 are removed and the loop stops at 2.
        int rest = items.size();
        do {
          if (--rest < list.size()) {
            break;
          }
          items.remove(rest);
        } while (true);
      }
      listPanel.populate(this.title, items);
    } else {
      System.out.println("数据出错:" + title + "," + list);
      MessageOverlay.show("暂时没有适合人选推荐给您,请稍后再试!!!");
    }
  }

  /**
   * 显示描述面板。
   *
   * @param desc 描述信息
   */
  public final void showText(String desc) {
    showDescription(desc);
  }

  public final void showDescription(String desc) {
    // mode is set before the check, so it is 2 even when no dialog opens.
    mode = 2;
    if (TextUtil.isEmpty(desc)) {
      KnightLog.log("描述信息出错:" + desc);
    } else {
      dialog.showConfirmCancel(desc, callback);
    }
  }
}
