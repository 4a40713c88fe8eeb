/*
 * Runs the quest board. Opening it either asks the server for the category list or selects a
 * remembered category. Each tab click then picks, by category id, whether to show a shared tabbed
 * panel, show the daily panel, or ask the server for that category's data. The load methods parse
 * incoming packets into the selected TaskEntry's own TaskListPanel or TaskDetailPanel, placed
 * inside the current tab page. Every load and click handler reads selectedEntry, so selectTask or
 * a tab click must set it before any of those packets are handled. The screen only becomes visible
 * through selectTask.
 */
package com.solnonia.quest.ui;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.activity2.DailyTaskPanel;
import com.solnonia.activity2.TaskScreen;
import com.solnonia.widget.CampMatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Quest board screen with one tab per task category.
 * Each tab shows either a task list with details or a grouped entry list,
 * filled from the packets handled below.
 */
public final class QuestScreen extends WidgetNode {
    public DailyTaskPanel taskPanel;
    /**
     * Task id that loadTasks prefers when it picks a row, cleared to 0 after each list. When it is
     * non-zero, selectTask also resets the entry's throttle.
     */
    private short activeTaskId;
    private short pendingTaskId; // category to select once the list is loaded
    TaskEntry selectedEntry;
    private FlowGroup entryList;
    /**
     * Set once the category list has been parsed; until then openTask requests the list instead of
     * selecting a tab.
     */
    private boolean loaded;
    public TaskScreen infoPanel;

    public QuestScreen() {
        this.entryList = new FlowGroup();
        this.setSize(800, 480);
        centerOnScreen();
        this.addChild(this.entryList);
        this.taskPanel = new DailyTaskPanel();
        this.taskPanel.setSize(773, 375);
        this.infoPanel = new TaskScreen();
        this.infoPanel.setSize(773, 375);
    }

    /**
     * Acts on a category tab according to its id. It does nothing when the entry's throttle check
     * fails, so rapid repeated activations are dropped.
     */
    private void showEntry(final TaskEntry entry) {
        if (!entry.effect.shouldCheck()) {
            return;
        }
        switch (entry.taskId) {
            // Any other category asks for its group list using the category id, once per opening:
            // loadTaskGroups sets claimed and onClose clears it.
            default: {
                if (!entry.claimed) {
                    final Message2 pkt = PacketSender.newPacket(12003);
                    pkt.writeShort(entry.taskId);
                    ServerManager.sendToGame(pkt);
                    TipDialog.show();
                    break;
                }
                break;
            }
            case 179: { // tabbed quest screen
                // The shared info panel is added to the current tab page only when that page does
                // not already hold it.
                this.infoPanel.selectTab(entry.taskId);
                if (this.entryGroup().indexOfChild(this.infoPanel) == -1) {
                    this.entryGroup().addChild(this.infoPanel);
                    break;
                }
                break;
            }
            case 206: { // tabbed quest screen
                this.infoPanel.selectTab(entry.taskId);
                if (this.entryGroup().indexOfChild(this.infoPanel) == -1) {
                    this.entryGroup().addChild(this.infoPanel);
                    break;
                }
                break;
            }
            case 202: { // daily tasks
                // The daily panel is re-laid out and attached to the current page the same way.
                this.taskPanel.allocateId();
                if (this.entryGroup().indexOfChild(this.taskPanel) == -1) {
                    this.entryGroup().addChild(this.taskPanel);
                    break;
                }
                break;
            }
            case 207: { // tabbed quest screen
                this.infoPanel.selectTab(entry.taskId);
                if (this.entryGroup().indexOfChild(this.infoPanel) == -1) {
                    this.entryGroup().addChild(this.infoPanel);
                    break;
                }
                break;
            }
            case 204: { // tabbed quest screen
                this.infoPanel.selectTab(entry.taskId);
                if (this.entryGroup().indexOfChild(this.infoPanel) == -1) {
                    this.entryGroup().addChild(this.infoPanel);
                    break;
                }
                break;
            }
            // Sends a request with no body. 228 is also the category that setShown falls back to
            // when none is pending.
            case 228: {
                final Message2 pkt = PacketSender.newPacket(12001);
                ServerManager.sendToGame(pkt);
                TipDialog.show();
                break;
            }
        }
    }

    /**
     * Requests data for one task row by id and shows the wait tip. It is used after loadTasks
     * picks a row, and again when a row's throttle allows a refresh.
     */
    public static void sendTaskRequest(short taskId) {
        Message2 pkt = PacketSender.newPacket(12002);
        pkt.writeShort(taskId);
        ServerManager.sendToGame(pkt);
        TipDialog.show();
    }

    /**
     * Finds the tab whose id matches, focuses it by its stored index and shows it. The screen is
     * made visible even when no tab matches, for example when pendingTaskId is still 0 after the
     * list loads.
     */
    private void selectTask(final short taskId) {
        for (int i = 0; i < this.entryList.getChildCount(); ++i) {
            final TaskEntry child = (TaskEntry)this.entryList.getSlot(i).widget;
            if (child.taskId != taskId) {
                continue;
            }
            this.selectedEntry = child;
            // A non-zero activeTaskId resets the entry's throttle before showEntry, which returns
            // early when that throttle check fails.
            if (this.activeTaskId != 0) {
                child.effect.reset();
            }
            this.entryList.focusIndexWithEvent(child.index);
            this.showEntry(child);
            break;
        }
        // Calls super directly because this class's own setShown(true) would route back into
        // openTask.
        super.setShown(true);
    }

    /**
     * Page widget of the currently selected tab. Every category's panels are parented here, so the
     * result depends on which tab is selected when a packet arrives.
     */
    private Widget entryGroup() {
        return this.entryList.getSelectedSlot().item;
    }

    /**
     * Parses the category list: an int count, then for each entry a name string followed by a
     * short id. Tabs are placed in one row; with buttons 100 wide, entry 2 sits at x = 120 * 2 +
     * 20 = 260.
     */
    public final void loadTaskList(final Packet packet) {
        TipDialog.hideTip();
        for (int count = packet.readInt(), i = 0; i < count; ++i) {
            final String name = packet.readString();
            final TaskEntry btn = new TaskEntry(packet.readShort(), name, i);
            final Widget slot = new SimpleWidget();
            this.entryList.add(btn, slot);
            btn.setPosition((btn.getWidth() + 20) * i + 20, 20);
            slot.setSize(773, 375);
            slot.setPosition(13, 80);
        }
        // Selection runs before loaded is set, so the id that openTask stored is applied here.
        this.selectTask(this.pendingTaskId);
        this.loaded = true;
    }

    /**
     * The close hit area is tested first, so it wins over any child click.
     */
    @Override
    public final void onHit(final Widget source, final TouchEvent event) {
        if (CampMatcher.hitsClose(event, this, 80)) {
            this.setShown(false);
        }
        else if (source instanceof TaskEntry) {
            // Clicking the already selected tab does nothing. A newly chosen tab is kept in
            // pendingTaskId, so reopening the screen returns to it.
            if (this.selectedEntry != source) {
                this.selectedEntry = (TaskEntry)source;
                this.pendingTaskId = this.selectedEntry.taskId;
                this.showEntry(this.selectedEntry);
            }
        }
        else if (!this.selectedEntry.taskPanel.handleClick(source)) {
            this.selectedEntry.detailPanel.handleClick(source);
        }
    }

    @Override
    protected final void paintSelf(final Renderer g, int x, int y, final int alpha) {
        super.paintSelf(g, x, y, alpha);
        ResourceManager.getInstance();
        // Sprite 3045 is drawn after the base paint, at the screen's top-left corner.
        final SpriteImage frame = ResourceManager.peekSprite(3045);
        if (frame != null) {
            frame.drawFrame(g, x, y, 0);
        }
    }

    /**
     * Remembers the category, then either asks for the list (before the first load) or selects it
     * now.
     */
    /** The function handler's name for {@link #openTask(short)}: the board on that category. */
    public final void open(final short taskId) {
        this.openTask(taskId);
    }

    public final void openTask(final short taskId) {
        this.pendingTaskId = taskId;
        if (!this.loaded) {
            final Message2 pkt = PacketSender.newPacket(12000);
            ServerManager.sendToGame(pkt);
            TipDialog.show();
        }
        else {
            this.selectTask(this.pendingTaskId);
        }
    }

    @Override
    public final void setShown(final boolean visible) {
        // Showing never calls super directly: it defaults to category 228 when nothing is pending
        // and lets selectTask make the screen visible. Hiding goes straight to the base class.
        if (visible) {
            if (this.pendingTaskId == 0) {
                this.openTask((short)228);
            }
            else {
                this.openTask(this.pendingTaskId);
            }
        }
        else {
            super.setShown(visible);
        }
    }

    @Override
    public final void onShow() {
    }

    /**
     * Parses a task row list into the selected entry's detail panel. Each record is a short id,
     * title, description, completed flag and an ignored short, and an id of -1 ends the list. When
     * GameScreen.taskPanel exists, the rows are also mirrored to it between beginUpdate and
     * endUpdate.
     */
    public final void loadTasks(final Packet packet) {
        TipDialog.hideTip();
        // Cleared first so a row from a previous list is never kept as the selection.
        this.selectedEntry.detailPanel.selectedTask = null;
        this.selectedEntry.detailPanel.attachDetail(this.entryGroup());
        final GridListView list = this.selectedEntry.detailPanel.taskList;
        list.removeAllChildren();
        this.selectedEntry.detailPanel.titleBar.clear();
        if (GameScreen.taskPanel != null) {
            GameScreen.taskPanel.beginUpdate();
        }
        boolean foundActive = false;
        while (true) {
            final short taskId = packet.readShort();
            if (taskId == -1) {
                break;
            }
            final String title = packet.readString();
            final String desc = packet.readString();
            final boolean completed = packet.readBoolean();
            packet.readShort(); // not used
            final TaskRow row = new TaskRow(list, title, desc, completed, taskId);
            list.addChild(row);
            row.attachTo(this.selectedEntry.detailPanel.titleBar);
            if (row.taskId == this.activeTaskId) {
                foundActive = true;
                this.selectedEntry.detailPanel.selectedTask = row;
            }
            if (GameScreen.taskPanel != null) {
                GameScreen.taskPanel.addTask(title, desc, completed);
            }
        }
        if (GameScreen.taskPanel != null) {
            GameScreen.taskPanel.endUpdate();
        }
        // Selection order is the row matching activeTaskId, then the first completed row, then the
        // first row. With rows (5, not completed) and (7, completed) and activeTaskId 0, row 7 is
        // chosen.
        if (list.getChildCount() > 0) {
            if (!foundActive) {
                for (int i = 0; i < list.getChildCount(); ++i) {
                    final TaskRow row = (TaskRow)list.getChild(i);
                    if (row.completed) {
                        this.selectedEntry.detailPanel.selectedTask = row;
                        break;
                    }
                }
            }
            if (this.selectedEntry.detailPanel.selectedTask == null) {
                this.selectedEntry.detailPanel.selectedTask = (TaskRow)list.getChild(0);
            }
            this.selectedEntry.detailPanel.selectedTask.setSelected(true);
            // Layout must run before scrolling so getY is current; the negative offset brings the
            // selected row to the top of the list.
            this.selectedEntry.detailPanel.allocateId();
            list.setScrollPosition(0, -this.selectedEntry.detailPanel.selectedTask.getY());
            sendTaskRequest(this.selectedEntry.detailPanel.selectedTask.taskId);
        }
        // Reset so the preferred id applies to one list load only.
        this.activeTaskId = 0;
    }

    /**
     * Parses one task's detail: a title, an eligibility flag and an int count, then for each
     * objective a sprite id, name and quantity. Description and hint strings follow only when the
     * quantity is 0 or less. The result is stored on the detail panel's selected row, which must
     * be non-null, and then drawn.
     */
    public final void loadTaskDetail(final Packet packet) {
        TipDialog.hideTip();
        final String title = packet.readString();
        final boolean eligible = packet.readBoolean();
        final int objCount = packet.readInt();
        final RewardItem[] objectives = new RewardItem[objCount];
        for (int i = 0; i < objCount; ++i) {
            final int spriteId = packet.readInt();
            final String name = packet.readString();
            final int quantity = packet.readInt();
            String desc = null;
            String hint = null;
            if (quantity <= 0) {
                desc = packet.readString();
                hint = packet.readString();
            }
            objectives[i] = new RewardItem(spriteId, name, quantity, desc, hint);
        }
        final TaskInfo info = new TaskInfo(eligible, title, objectives);
        this.selectedEntry.detailPanel.selectedTask.setInfo(info);
        this.selectedEntry.detailPanel.showTaskDetail(this.selectedEntry.detailPanel.selectedTask);
    }

    @Override
    public final void onHide() {
        // Clearing claimed makes the next activation of a default category request its groups
        // again.
        for (int i = 0; i < this.entryList.getChildCount(); ++i) {
            ((TaskEntry)this.entryList.getSlot(i).widget).claimed = false;
        }
        if (this.taskPanel.content != null) {
            this.taskPanel.content.hide();
            this.taskPanel.content.dispose();
        }
    }

    /**
     * Parses a category's groups. Result 0 carries a short group count; each group has a name, a
     * short entry count, and per entry a title, short id, int icon, then button name, description
     * and action strings. Any other result carries a single message string, which is shown
     * instead.
     */
    public final void loadTaskGroups(final Packet packet) {
        TipDialog.hideTip();
        final byte result = packet.readByte();
        if (result == 0) {
            // Attaches the group panel to the current tab page (first time only) and clears old
            // groups and entries before refilling them.
            this.selectedEntry.taskPanel.removeEventListener(this.entryGroup());
            final TaskListPanel panel = this.selectedEntry.taskPanel;
            panel.groupList.removeAllChildren();
            panel.groupBar.clear();
            this.selectedEntry.taskPanel.allocateId();
            final short groupCount = packet.readShort();
            for (int i = 0; i < groupCount; ++i) {
                final String groupName = packet.readString();
                final TaskGroup group = new TaskGroup(groupName);
                final TaskListPanel panel2 = this.selectedEntry.taskPanel;
                panel2.groupList.addChild(group);
                group.attachTo(panel2.groupBar);
                final short entryCount = packet.readShort();
                for (int j = 0; j < entryCount; ++j) {
                    final String title = packet.readString();
                    final Short taskId = packet.readShort();
                    final int iconId = packet.readInt();
                    final String btnName = packet.readString();
                    final String description = packet.readString();
                    final String action = packet.readString();
                    // The button name, read fourth, becomes the first constructor argument, and
                    // the title read first moves to the fourth position.
                    group.entries.add(new TaskEntryItem(btnName, taskId.shortValue(), iconId, title, description, action));
                }
            }
            final TaskListPanel panel3 = this.selectedEntry.taskPanel;
            panel3.groupList.setOrientation(1);
            panel3.groupList.layoutGrid(Integer.MAX_VALUE, 1, 10, 10);
            // The first group is selected and shown by default through the group bar's first
            // button.
            this.selectedEntry.taskPanel.groupBar.select(0);
            this.selectedEntry.taskPanel.showGroup((TaskGroup)this.selectedEntry.taskPanel.groupBar.getButton(0));
            this.selectedEntry.taskPanel.resetScroll();
            // Marks the category so showEntry's default case does not request it again until
            // onClose.
            this.selectedEntry.claimed = true;
        }
        else {
            MessageOverlay.show(packet.readString());
        }
    }

    /**
     * Delegates to showTasks, which removes the current row from the list and selects another.
     */
    public final void showSelectedTask() {
        this.selectedEntry.detailPanel.showTasks(this.selectedEntry.detailPanel.selectedTask);
    }
}
