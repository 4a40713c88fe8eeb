/*
 * One page of the paged general list, holding a single-column list of General labels and a centred
 * title. loadGenerals sorts the labels by rank and puts them all in one button group, so
 * getCurrent reports the label chosen in the group while getSelected always returns the first list
 * item. Every page shares one detail panel (panel 32), which GeneralScreen moves into whichever
 * page is selected. GeneralScreen sets the loaded flag after a page reply, and an unloaded page is
 * requested from the server when it is selected.
 */
package com.solnonia.bonus;
import com.cyvolia.kvm.engine.widget.PartButton;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

import java.util.Arrays;

final class GeneralPage
    extends SimpleWidget {

    byte pageIndex;
    short page;

    boolean loaded;

    private final GridListView listView = new GridListView();
    private final PartButtonGroup pendingQueue = new PartButtonGroup();
    private final TextLabel titleLabel = new TextLabel();
    /**
     * Static and reassigned by each constructor, so every page compares against the same panel
     * that GeneralScreen moves between pages.
     */
    private static PartContainer display;

    GeneralPage() {
        super();
        listView.setColumnCount(1);
        listView.setPosition(listView.getX(), 35);
        listView.setSize(140, 360);
        listView.setScrollable(false);
        add(listView);
        
        setSize(710, 420);
        titleLabel.color = 0x9900;
        add(titleLabel);
        
        ResourceManager.instance();
        display = ResourceManager.getPanel(32);
    }

    @Override
    public final void paintSelf(Renderer g, int x, int y, int state) {
        // A page that does not currently hold the shared panel draws only a frame sprite at (140,
        // 25), the offset onSelected gives the panel.
        if(display.getParent() != this){
            ResourceManager.instance();
            SpriteImage frame = ResourceManager.getSprite(4893);
            if (frame != null) {
                frame.drawFrame(g, x + 140, y + 25, state);
            }
        }
    }

    final void setTitle(String title) {
        titleLabel.setText(title);
        // Centres the title in the page, which is 710 wide, so a label 100 wide lands at x 305.
        titleLabel.setPosition((width - titleLabel.getWidth()) / 2, 0);
    }

    final void loadGenerals(General[] generals, int count) {
        // Only the first count slots are sorted and added, because onPageLoaded leaves trailing
        // null slots for entries it skipped.
        Arrays.sort(generals, 0, count);
        for (int i = 0; i < count; i++) {
            General g = generals[i];
            g.setBackgroundSprites(0x0E78, 0x85E);
            g.setStyle((byte)2);
            g.setSize(140, g.getHeight());
            // The name colour comes from intTable keyed by rank, so every rank that arrives needs
            // an Integer entry there.
            int color = ((Integer) ProtocolHandler.intTable.get(g.rank)).intValue();
            g.setColoredText(g.name, color);
            // Joining pendingQueue is what lets getCurrent later report the label the user chose
            // on this page.
            g.setGroup(pendingQueue);
            listView.add(g);
        }
        listView.arrange(Integer.MAX_VALUE, 1, 0, 15);
    }

    final General getSelected() {
        // After sorting this is the lowest-ranked general, which onPageLoaded selects by default.
        return (General) listView.getItem(0);
    }

    /**
     * Resetting the group as well as the list keeps getCurrent from returning a label that is no
     * longer shown.
     */
    public final void clear() {
        pendingQueue.reset();
        listView.clear();
    }

    final General getCurrent() {
        return (General) pendingQueue.getSelected();
    }

    @Override
    public final String toString() {
        return "pageIndex=" + pageIndex + " page=" + page;
    }
}
