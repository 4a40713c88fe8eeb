/*
 * Two-column detail view placed in a tab page. The left column lists TaskRow items; the right
 * column shows the selected row's objective text, reward icons and, when the task is eligible, a
 * claim button. QuestScreen fills the list and each row's info from packets. This panel chooses
 * the selected row, lays out the right column from that row's TaskInfo, and turns clicks into
 * detail requests, claim requests or reward tooltips. QuestScreen reads selectedTask when detail
 * data arrives.
 */
package com.solnonia.quest.ui;

import com.solnonia.KnightGameLogic;
import com.solnonia.Painter;
import com.solnonia.TipDialog;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.config.Entity;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.Dialog;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;

final class TaskDetailPanel extends SimpleWidget {
    TaskRow selectedTask;
    GridListView taskList;
    PartButtonGroup titleBar;
    SimpleWidget rewardPanel;
    PartButtonGroup rewardBox;
    Dialog dialog;
    
    {
        this.taskList = new GridListView();
        this.titleBar = new PartButtonGroup();
        this.rewardPanel = new SimpleWidget();
        this.rewardBox = new PartButtonGroup();
        this.dialog = new Dialog('\0');
    }
    
    /**
     * A row whose throttle check passes triggers a fresh server request for its data; otherwise
     * the info already stored on the row is redrawn.
     */
    private void onTaskSelected(final TaskRow row) {
        if (row.isComplete()) {
            QuestScreen.sendTaskRequest(row.taskId);
        }
        else {
            this.showTaskDetail(row);
        }
    }
    
    /**
     * Drops the given row from the list and from its button group, then selects the first
     * completed remaining row, or the first row, and scrolls it to the top. When no rows are left,
     * the right column is emptied instead.
     */
    final void showTasks(final TaskRow row) {
        this.taskList.removeChild(row);
        this.titleBar.remove(row);
        if (this.taskList.getChildCount() > 0) {
            for (int i = 0; i < this.taskList.getChildCount(); ++i) {
                final TaskRow btn = (TaskRow)this.taskList.getChild(i);
                if (btn.completed) {
                    this.selectedTask = btn;
                    break;
                }
                this.selectedTask = (TaskRow)this.taskList.getChild(0);
            }
            this.selectedTask.setSelected(true);
            this.onTaskSelected(this.selectedTask);
            // Layout runs before scrolling so the selected row's getY is current.
            this.allocateId();
            this.taskList.setScrollPosition(0, -this.selectedTask.getY());
            return;
        }
        this.rewardPanel.removeAllChildren();
    }
    
    @Override
    protected final void paintSelf(final Renderer g, final int x, final int y, final int alpha) {
        // Each column's background starts 5 pixels above the column and is 5 pixels taller.
        Painter.fillBackground(g, this.taskList.getX() + x, this.taskList.getY() + y - 5, this.taskList.getWidth(), this.taskList.getHeight() + 5);
        Painter.fillBackground(g, this.rewardPanel.getX() + x, this.rewardPanel.getY() + y - 5, this.rewardPanel.getWidth(), this.rewardPanel.getHeight() + 5);
        if (this.rewardPanel.getChildCount() <= 0) {
            // placeholder text centred in the empty reward area
            final int left = this.rewardPanel.getX() + x;
            final int centerX = this.rewardPanel.getWidth() / 2 + left;
            final int top = this.rewardPanel.getY() + y - 5;
            KnightGameLogic.drawTextOutline(g, "暂无数据", centerX, this.rewardPanel.getHeight() / 2 + top, 3, 0, -1);
        }
    }
    
    /**
     * Rebuilds the right column from the row's info. y counts the space reserved at the bottom for
     * the claim button, so the reward heading and icons shift up by the button height plus 5 when
     * the button is present.
     */
    final void showTaskDetail(final TaskRow row) {
        this.rewardPanel.removeAllChildren();
        this.rewardBox.clear();
        if (row != null) {
            final int w = this.rewardPanel.getWidth();
            final int h = this.rewardPanel.getHeight();
            int y = 0;
            // The claim label is empty when the task is not eligible, so no button is created.
            if (!TextUtil.isEmpty(row.info.claimLabel)) {
                final TextLabel2 txt = new TextLabel2();
                txt.withText(row.info.claimLabel);
                txt.setSize(120, txt.getHeight());
                y += txt.getHeight() + 5;
                this.rewardPanel.addChild(txt);
                txt.setPosition((w - txt.getWidth()) / 2, h - txt.getHeight() - 5);
            }
            final RichTextView txt2 = new EntryListBase();
            txt2.setTextWithFont(row.info.objectiveLabel, this.rewardPanel.getWidth() - 20);
            this.rewardPanel.addChild(txt2);
            // The objective heading sits 10 pixels from the top, centred on its wrapped content
            // width; the title follows 20 pixels below the heading's height.
            txt2.setPosition((w - txt2.getContentWidth()) / 2, 10);
            final RichTextView txt3 = new EntryListBase();
            txt3.setTextWithFont(row.info.title, this.rewardPanel.getWidth() - 20);
            this.rewardPanel.addChild(txt3);
            txt3.setPosition((w - txt3.getContentWidth()) / 2, txt2.getContentHeight() + 20);
            final RichTextView txt4 = new EntryListBase();
            txt4.setTextWithFont(row.info.rewardLabel, this.rewardPanel.getWidth() - 20);
            this.rewardPanel.addChild(txt4);
            // With no claim button (y = 0) and h = 355, the reward heading is placed at y 205.
            txt4.setPosition((w - txt4.getContentWidth()) / 2, h - y - 150);
            GridListView list = null;
            for (int i = 0; i < row.info.rewards.length; ++i) {
                final RewardItem btn = row.info.rewards[i];
                // The reward grid is created from the first item's height: with items 60 tall and
                // y 0, it is 90 tall and placed at 355 - 60 - 35 = 260.
                if (list == null) {
                    list = new GridListView();
                    list.setSize(this.rewardPanel.getWidth() - 10, btn.getHeight() + 30);
                    list.setPosition(5, h - y - btn.getHeight() - 5 - 30);
                }
                list.addChild(btn);
                btn.attachTo(this.rewardBox);
            }
            if (list != null) {
                this.rewardPanel.addChild(list);
                list.setOrientation(0);
                list.layoutGrid(1, Integer.MAX_VALUE, 10, 0);
            }
        }
    }
    
    /**
     * Attaches only once per page and splits it into halves with 20-pixel margins. A 773 by 375
     * page gives two columns 366 wide and 355 tall, at x 10 and x 396.
     */
    final void attachDetail(final Widget parent) {
        if (parent.indexOfChild(this) == -1) {
            parent.addChild(this);
            this.setSize(parent.getWidth(), parent.getHeight());
            this.setPosition(0, 0);
            this.addChild(this.taskList);
            this.addChild(this.rewardPanel);
            this.taskList.setSize(this.width / 2 - 20, this.height - 20);
            this.rewardPanel.setSize(this.width / 2 - 20, this.height - 20);
            this.taskList.setPosition(10, 10);
            this.rewardPanel.setPosition(this.width / 2 + 10, 10);
        }
    }
    
    /**
     * Re-lays out the row list; callers run it after changing rows and before reading row
     * positions.
     */
    final void allocateId() {
        this.taskList.setOrientation(1);
        this.taskList.layoutGrid(Integer.MAX_VALUE, 1, 10, 10);
    }
    
    /**
     * Routes a click inside the panel and reports whether it was consumed, so QuestScreen can stop
     * forwarding it.
     */
    final boolean handleClick(final Widget source) {
        boolean handled = false;
        if (source instanceof TaskRow) {
            // Clicking the already selected row is ignored, but a click on a row's child always
            // reselects that row.
            if (this.selectedTask != source) {
                this.selectedTask = (TaskRow)source;
                this.onTaskSelected(this.selectedTask);
                handled = true;
            }
        }
        else if (source.getParent() instanceof TaskRow) {
            this.selectedTask = (TaskRow)source.getParent();
            this.onTaskSelected(this.selectedTask);
            handled = true;
        }
        else if (source instanceof TextLabel2 && source.getParent() == this.rewardPanel) {
            final TextLabel2 claimBtn = (TextLabel2)source;
            // Only the claim button's text, the same string TaskInfo sets for eligible tasks,
            // sends the claim request. The task id is read through GameScreen.questScreen rather than
            // from this panel.
            if (claimBtn.getText().equals("领取奖励")) {
                final short taskId = GameScreen.questScreen.selectedEntry.detailPanel.selectedTask.taskId;
                final Message2 pkt = PacketSender.newPacket(12005);
                pkt.writeShort(taskId);
                ServerManager.sendToGame(pkt);
                TipDialog.show();
            }
            handled = true;
        }
        else if (source instanceof RewardItem) {
            final RewardItem item = (RewardItem)source;
            // A positive count shows the item tooltip. A zero or negative count, which arrived
            // with description and hint strings, opens the info dialog instead.
            if (item.count > 0) {
                ItemGridPanel.cellTemplate.showItemTip(Entity.current().id, false, item.count, item.count);
            }
            else {
                this.dialog.showInfo(item.description, item.hint);
            }
            handled = true;
        }
        return handled;
    }
}
