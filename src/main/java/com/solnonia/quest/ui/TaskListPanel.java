/*
 * Group browser placed in a tab page, with a narrow left column of TaskGroup tabs and a wide right
 * column of TaskEntryItem rows for the selected group. QuestScreen fills the groups from a packet
 * and shows the first one. Clicks then switch groups or run an entry's action. Running an action
 * either hides the whole quest screen or shows the entry's action text as a message.
 */
package com.solnonia.quest.ui;

import com.solnonia.ActionDispatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.Painter;
import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.text.HtmlTags;

public final class TaskListPanel extends SimpleWidget {
    TaskGroup selectedGroup;
    TaskEntryItem selectedEntry;
    GridListView groupList;
    GridListView entryList;
    PartButtonGroup groupBar;
    PartButtonGroup entryBar;
    
    TaskListPanel() {
        this.groupList = new GridListView();
        this.entryList = new GridListView();
        this.groupBar = new PartButtonGroup();
        this.entryBar = new PartButtonGroup();
        this.groupList.setShowScrollbar(false);
    }
    
    /**
     * When ActionDispatcher cannot trigger the entry's id, the action string is shown as a
     * message; when it can, the quest screen is hidden.
     */
    private static void runEntryAction(final TaskEntryItem item) {
        if (!ActionDispatcher.triggerFunction(item.taskId)) {
            MessageOverlay.show(item.action);
        }
        else {
            GameScreen.questScreen.setShown(false);
        }
    }
    
    /**
     * Clears the right column and refills it with the group's items. The same item objects are
     * resized and laid out again on every call.
     */
    final void showGroup(final TaskGroup group) {
        this.allocateId();
        for (int i = 0; i < group.entries.size(); ++i) {
            final TaskEntryItem item = (TaskEntryItem)group.entries.get(i);
            // Row height is the icon sprite height plus 10, and the description wraps at half the
            // row width plus 20.
            item.setSize(this.entryList.getWidth(), ImageCache.getSprite(item.iconId).getImageHeight() + 10);
            final String desc = HtmlTags.colorFont(item.titleText, 16755247) + "<br>" + HtmlTags.colorFont(item.descText, -1);
            item.descLabel.setTextWithFont(desc, item.getWidth() / 2 + 20);
            // The button label is right-aligned 15 pixels from the row edge and centred
            // vertically.
            item.nameLabel.setPosition(item.getWidth() - item.nameLabel.getWidth() - 15, (item.getHeight() - item.nameLabel.getHeight()) / 2);
            this.entryList.addChild(item);
            item.attachTo(this.entryBar);
        }
        this.resetScroll();
    }
    
    @Override
    protected final void paintSelf(final Renderer g, final int x, final int y, final int alpha) {
        Painter.fillBackground(g, this.groupList.getX() + x - 5, this.groupList.getY() + y - 5, this.groupList.getWidth() + 5, this.groupList.getHeight() + 5);
        Painter.fillBackground(g, this.entryList.getX() + x - 2, this.entryList.getY() + y - 5, this.entryList.getWidth() + 10, this.entryList.getHeight() + 5);
    }
    
    /**
     * Attaches the panel to the page the first time and lays out both columns. A 773 by 375 page
     * gives a group column 173 wide at x 20 and an entry column 544 wide at x 213, both 355 tall.
     */
    final void removeEventListener(final Widget parent) {
        if (parent.indexOfChild(this) == -1) {
            parent.addChild(this);
            this.setSize(parent.getWidth(), parent.getHeight());
            this.setPosition(0, 0);
            this.addChild(this.groupList);
            this.addChild(this.entryList);
            this.groupList.setSize(this.width / 4 - 20, this.height - 20);
            this.entryList.setSize(this.width / 4 * 3 - 35, this.height - 20);
            this.groupList.setPosition(20, 10);
            this.entryList.setPosition(this.width / 4 + 20, 10);
        }
    }
    
    /**
     * Empties the entry column and its button group; call it before adding a group's items.
     */
    final void allocateId() {
        this.entryList.removeAllChildren();
        this.entryBar.clear();
    }
    
    final void resetScroll() {
        this.entryList.setOrientation(1);
        this.entryList.layoutColumns(Integer.MAX_VALUE);
    }
    
    /**
     * Clicking the already selected group or entry is ignored, but a click on an entry's child
     * always runs the action again.
     */
    final boolean handleClick(final Widget source) {
        boolean handled = false;
        if (source instanceof TaskGroup) {
            if (this.selectedGroup != source) {
                this.selectedGroup = (TaskGroup)source;
                this.showGroup(this.selectedGroup);
                handled = true;
            }
        }
        else if (source instanceof TaskEntryItem) {
            if (this.selectedEntry != source) {
                this.selectedEntry = (TaskEntryItem)source;
                runEntryAction(this.selectedEntry);
                handled = true;
            }
        }
        else if (source.getParent() instanceof TaskEntryItem) {
            this.selectedEntry = (TaskEntryItem)source.getParent();
            runEntryAction(this.selectedEntry);
            handled = true;
        }
        return handled;
    }
}
