/*
 * A grid list that draws no background of its own. It keeps the quest panel's main-task and stage
 * entries in two separate lists and exposes its raw child list for reordering.
 */
package com.solnonia.quest.panel;

import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;

import java.util.ArrayList;
import java.util.List;

final class QuestListPanel extends GridListView {
    final QuestPanel panel;
    List taskItems = new ArrayList(5);
    List stageItems = new ArrayList(5);

    QuestListPanel(QuestPanel p) {
        super();
        panel = p;
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int flags) {
    }

    final List getChildList() { return children; }
}
