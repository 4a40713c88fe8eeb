/*
 * Runs the quest dialog. populate fills a tab image, a description, a detail area and a list of
 * entries, with sub-tasks first and then registered main tasks; any entry the active guide targets
 * is moved to the front. Tapping a type 1 entry triggers a function. The first tap on a type 2
 * entry narrows the list to that entry alone, and each later tap walks its steps through
 * refreshAction. When the steps run out, refreshAction arms activeAction, and the next tap sends
 * the matching packet and closes the panel. The fields currentTask, noticeShown and activeAction
 * carry this walk between taps, and onHide resets them.
 */
package com.solnonia.quest.panel;

import com.solnonia.ActionDispatcher;
import com.solnonia.dispatch.handlers.TaskPacketHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.network.GameScreen;
import com.solnonia.task.TaskData;
import com.solnonia.task.TaskDetail;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.List;

public final class QuestPanel extends BaseScreen {
    /**
     * Half the default line height, used as the gap between the description and the detail list.
     */
    private static final int HALF_LINE_HEIGHT = TextMetrics.getDefault().getLineHeight() / 2;
    private int textX;
    private int textY;
    /**
     * The task whose steps are being walked once the list has been narrowed to one entry.
     * onPressed sets it, and onHide calls its reset.
     */
    private TaskDetail currentTask;
    private QuestItem selectedItem;
    /**
     * True once the first tap on a narrowed entry has shown its current name. onHide clears it so
     * the next showing starts over.
     */
    private boolean noticeShown;
    private boolean initialized;
    private int backgroundId = 5090;
    private QuestTabBar tabBar = new QuestTabBar(this);
    private RichTextView descriptionView = new RichTextView();
    private RichTextView detailView = new RichTextView();
    private QuestListPanel mainList = new QuestListPanel(this);
    private QuestListPanel detailList = new QuestListPanel(this);
    /**
     * The mode chosen by refreshAction (0 go, 1 accept, 2 submit). A value of -1 means the next
     * tap on a type 2 entry walks the task instead of sending a packet.
     */
    private int activeAction = -1;

    public QuestPanel() {
        super(true);
        setSize(506, 310);
        initLayout();
    }

    /** The panel keeps its design size and opens in the middle of the screen. */
    private void initLayout() {
        centerOnScreen();
    }

    /** Shows the panel with its entries, or closes it. */
    private void setContentVisible(boolean visible) {
        setShown(visible);
    }

    private void setDescription(String description) {
        // The text wraps to the space right of the tab bar, leaving a 10 px margin on the right.
        this.descriptionView.setTextWrapped(description, this.width - this.textX - 10);
        this.descriptionView.setPosition(this.textX, this.textY);
    }

    private void setDetailText(String detail) {
        this.detailView.setTextWrapped(detail, this.width - this.textX - 10);
        // The detail list sits half a line below the description's content and is three lines
        // tall, so this must run after setDescription.
        this.detailList.setPosition(this.textX, this.textY + this.descriptionView.getContentHeight() + HALF_LINE_HEIGHT);
        this.detailList.setSize(this.width - this.textX - 15, TextMetrics.getDefault().getLineHeight() * 3);
        this.detailList.setOrientation(1);
        this.detailList.layoutColumns(1);
    }

    private void selectTab(int tabId) {
        // Only a change of tab image clears the image cache and recomputes the text origin;
        // passing the same id does nothing.
        if (this.tabBar.getImageId() != tabId) {
            this.tabBar.getImageId();
            ImageCache.clearAll();
            this.tabBar.setImage(tabId);
            // A tab bar at least as tall as the panel is pinned 10 px above the bottom; otherwise
            // it sits at y 0.
            int tabY = this.tabBar.getHeight() >= this.height ? this.height - this.tabBar.getHeight() - 10 : 0;
            this.tabBar.setPosition(10, tabY);
            // The text column starts 15 px right of the tab bar. A 100-wide bar gives textX 115
            // and, at panel width 506, a description wrap width of 381.
            this.textX = this.tabBar.getWidth() + 15;
            this.textY = 15;
        }
    }

    private void refreshAction() {
        String actionText = "";
        // If advance() returns true, another step text remains and is shown with a 继续 label. If it
        // returns false, the walk ends and activeAction is armed from the task mode; modes outside
        // 0 to 2 leave the label empty.
        if (this.currentTask.advance()) {
            setDetailText(this.currentTask.getCurrentName());
            actionText = HtmlTags.namedColorFont("继续", "ffaa2f");
        } else {
            setDetailText(this.currentTask.getExtraText());
            this.activeAction = this.currentTask.getMode();
            switch (this.activeAction) {
                case 0: 
                    actionText = HtmlTags.namedColorFont("马上去做", "ffaa2f");
                    break;
                case 1: 
                    actionText = HtmlTags.namedColorFont("接受任务", "ffaa2f");
                    break;
                case 2: 
                    actionText = HtmlTags.namedColorFont("提交任务", "ffaa2f");
                    break;
            }
        }
        this.selectedItem.setLabel(actionText);
    }

    public final void populate(int tabId, String description, String detail, List mainTasks, List subTasks) {
        // Entries are rebuilt from scratch on each call. The two lists record which children came
        // from subTasks and which from mainTasks.
        this.mainList.clearChildren();
        this.mainList.stageItems.clear();
        this.mainList.taskItems.clear();
        selectTab(tabId);
        setDescription(description);
        setDetailText(detail);
        for (int i = 0; i < subTasks.size(); i++) {
            QuestItem item = new QuestItem(this);
            this.mainList.stageItems.add(item);
            TaskDetail taskDetail = (TaskDetail) subTasks.get(i);
            item.setTask(taskDetail);
            this.mainList.addChild(item);
            // An entry the guide currently targets is swapped to the front of the child list.
            // Sub-tasks are matched against guide kind 2 and main tasks against kind 3.
            if (GameScreen.taskStateStore.matchesEntry((byte) 2, taskDetail.amount)) {
                int childIndex = this.mainList.indexOfChild(item);
                if (childIndex != -1) {
                    TextUtil.swapWithFirst(this.mainList.getChildList(), childIndex);
                }
            }
        }
        for (int i = 0; i < mainTasks.size(); i++) {
            QuestItem item = new QuestItem(this);
            this.mainList.taskItems.add(item);
            TaskData taskData = (TaskData) mainTasks.get(i);
            item.setTask(taskData);
            // A main task is added as a visible child only when NodeRegistry has its amount
            // registered, but it stays in taskItems either way.
            if (TaskManager.NodeRegistry.instance.isRegistered((short) taskData.amount)) {
                this.mainList.addChild(item);
                if (GameScreen.taskStateStore.matchesEntry((byte) 3, taskData.amount)) {
                    int childIndex = this.mainList.indexOfChild(item);
                    if (childIndex != -1) {
                        TextUtil.swapWithFirst(this.mainList.getChildList(), childIndex);
                    }
                }
            }
        }
        // The list is as wide as the panel minus the tab bar and 30 px, and half the panel height
        // tall (155 at height 310), starting at y 145.
        this.mainList.setSize(this.width - this.tabBar.getWidth() - 30, this.height / 2);
        this.mainList.setPosition(this.textX, 145);
        this.mainList.setOrientation(1);
        this.mainList.layoutGrid(Integer.MAX_VALUE, 1, 0, 8);
        setContentVisible(true);
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        // A touch that CampMatcher.isTouchWithin accepts for this panel with margin 50 closes the
        // panel before any entry handling.
        if (CampMatcher.isTouchWithin(event, this, 50)) {
            setContentVisible(false);
            return;
        }
        if (!(widget instanceof QuestItem)) {
            return;
        }
        this.selectedItem = (QuestItem) widget;
        // The guide lock applies only while a guide of kind 2 or 3 is active and the network
        // manager reports that it is locked.
        boolean touchActive = GameScreen.taskStateStore.isActive((byte) 2) || GameScreen.taskStateStore.isActive((byte) 3);
        boolean guideLocked = touchActive ? GameScreen.world.textPanel.isLocked() : false;
        // While a guide step is locked, only the entry it points at reacts
        if (!guideLocked || GameScreen.taskStateStore.getLoopCount() == this.selectedItem.task.amount || GameScreen.taskStateStore.getProgress() == this.selectedItem.task.amount) {
            this.selectedItem.setShowFrame(false);
            this.selectedItem.hideBubble();
            TaskData taskData = this.selectedItem.task;
            // Type 1 entries fire a function directly. Type 2 entries either send the armed action
            // or walk their steps.
            if (taskData.type == 1) {
                ActionDispatcher.triggerFunction((short) taskData.amount);
            } else if (taskData.type == 2) {
                // An armed activeAction is used once: the panel closes, the mode goes back to -1,
                // and one packet is sent for the current task.
                switch (this.activeAction) {
                    case 0: 
                        setContentVisible(false);
                        this.activeAction = -1;
                        TaskPacketHandler.sendToggle(this.currentTask.amount, false);
                        break;
                    case 1: 
                        setContentVisible(false);
                        this.activeAction = -1;
                        TaskPacketHandler.sendItemAction(this.currentTask.amount);
                        break;
                    case 2: 
                        setContentVisible(false);
                        this.activeAction = -1;
                        TaskPacketHandler.sendAmount(this.currentTask.amount);
                        break;
                    default: 
                        // On the first walk of a type 2 entry, all main-task items and every other
                        // stage item are removed, leaving only the chosen entry.
                        int i = this.mainList.taskItems.size() - 1;
                        while (i >= 0) {
                            this.mainList.removeChild((Widget) this.mainList.taskItems.get(i));
                            i--;
                        }
                        i = this.mainList.stageItems.size() - 1;
                        while (i >= 0) {
                            QuestItem item = (QuestItem) this.mainList.stageItems.get(i);
                            if (item != this.selectedItem) {
                                this.mainList.removeChild(item);
                            }
                            i--;
                        }
                        this.currentTask = (TaskDetail) taskData;
                        selectTab(this.currentTask.getCurrentValue());
                        setDescription(this.currentTask.title);
                        // The first tap shows the task's current name with 继续 without advancing;
                        // an empty name falls through to refreshAction. Later taps always advance.
                        if (!this.noticeShown) {
                            String currentName = this.currentTask.getCurrentName();
                            if (!TextUtil.isEmpty(currentName)) {
                                setDetailText(currentName);
                                this.selectedItem.setLabel(HtmlTags.namedColorFont("继续", "ffaa2f"));
                            } else {
                                refreshAction();
                            }
                            this.noticeShown = true;
                            return;
                        }
                        refreshAction();
                        return;
                }
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int flags) {
        SpriteImage sprite = ImageCache.getSprite(this.backgroundId);
        sprite.drawFrame(renderer, x, y, 0);
    }

    @Override
    public final void onShow() {
        // Children are added only on the first showing and reused afterwards. The tab bar and both
        // text views are disabled, while the two lists stay enabled.
        if (!this.initialized) {
            addChild(this.tabBar);
            addChild(this.descriptionView);
            addChild(this.detailList);
            this.detailList.addChild(this.detailView);
            addChild(this.mainList);
            this.tabBar.setEnabled(false);
            this.descriptionView.setEnabled(false);
            this.detailView.setEnabled(false);
            this.initialized = true;
        }
        GameScreen.hero.pause();
        GameScreen.autoPathTask.stop();
    }

    @Override
    protected final void paintChildren(Renderer renderer, int x, int y, int flags) {
        // Bubbles are drawn after all children so they lie on top of the other widgets.
        super.paintChildren(renderer, x, y, flags);
        QuestListPanel list = this.mainList;
        for (int i = 0; i < list.getChildCount(); i++) {
            Widget child = list.getChild(i);
            QuestItem item = (QuestItem) child;
            // Only active items whose scrolled top lies within half an item height of the visible
            // range get a bubble. Example: a list height of 155 and an item height of 40 allow
            // scrolled y values strictly between -20 and 175.
            if (item.getY() + list.getScrollY() > (-item.getHeight()) / 2 && item.getY() + list.getScrollY() < list.getHeight() + item.getHeight() / 2 && item.isBubbleActive()) {
                item.paintBubble(renderer, list.getX() + x + list.getScrollX(), list.getY() + y + list.getScrollY(), flags);
            }
        }
    }

    @Override
    public final void onHide() {
        ImageCache.clearAll();
        ImageCache.clearAll();
        ImageCache.clearAll();
        this.tabBar.getImageId();
        ImageCache.clearAll();
        // Calls reset on the walked task and clears noticeShown and activeAction, so a reopened
        // panel starts with no armed action.
        if (this.currentTask != null) {
            this.currentTask.reset();
        }
        this.noticeShown = false;
        this.activeAction = -1;
    }

    /** The world's name for {@link #populate}: the dialog of a tapped NPC. */
    public final void show(int tabId, String description, String detail, List mainTasks, List subTasks) {
        populate(tabId, description, detail, mainTasks, subTasks);
    }

    public final TaskDetail getCurrentDetail() {
        return getCurrentTask();
    }

    /** True while the NPC dialog is shown. */
    public final boolean isDown() {
        return isVisible();
    }

    public final TaskDetail getCurrentTask() {
        return this.currentTask;
    }
}
