/*
 * A centred popup listing recommended players under a title header, one RecommendRow each, with a
 * button per row for a master–apprentice request. populate fills and shows it: it reuses pooled
 * rows, creates more as needed, trims extras, then sizes the list and the window. onHit matches
 * the tapped widget against each row's name label and action button. The name opens the player
 * menu, and the button passes the name to the apprentice panel's send; both close the popup.
 */
package com.solnonia.friend;

import com.solnonia.MenuScreen;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.solnonia.ui.BaseScreen;

import java.util.ArrayList;

final class FriendListPanel extends BaseScreen
{
    EntryListBase     header   = new EntryListBase();
    GridListView listView = new GridListView();
    /**
     * Header band height of three default line heights; the list starts at this y, and the
     * background sprite is drawn 5 px above it.
     */
    int         rowHeight = TextMetrics.getDefault().getLineHeight() * 3;
    /**
     * Row pool kept across populate calls so rows are reused; after populate it holds exactly one
     * row per record.
     */
    ArrayList           items     = new ArrayList(3);
    MenuScreen          selector  = new MenuScreen();

    final RecommendController owner;

    FriendListPanel(RecommendController owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onHit(Widget component, TouchEvent event)
    {
        // Stops at the first row whose label or button was tapped; a row without a record does
        // nothing but still ends the search.
        for (RecommendRow item : (ArrayList<RecommendRow>) items)
        {
            if (component == item.nameLabel)
            {
                if (item.record != null)
                {
                    GameScreen.playerMenu.showPlayer(item.record.id, item.record.name);
                    setShown(false);
                }
                break;
            }
            if (component == item.actionButton)
            {
                if (item.record != null)
                {
                    ApprenticePanel request = GameScreen.relationScreen.apprenticePanel;
                    request.send(item.record.name);
                    setShown(false);
                }
                break;
            }
        }
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int transform)
    {
        super.paintSelf(g, x, y, transform);
        SpriteImage background;
        if ((background = ImageCache.load(2443)) != null)
        {
            // The clip keeps the background sprite 5 px inside each side edge.
            g.clipRect(x + 5, y, width - 10, height);
            background.draw(g, (width - background.getWidth()) / 2 + x, rowHeight + y - 5, 0);
            g.resetClip();
        }
    }

    final void populate(String title, ArrayList records)
    {
        removeAllChildren();
        listView.removeAllChildren();
        header.setText(title);
        addChild(header);
        for (int i = 0; i < records.size(); i++)
        {
            com.solnonia.config.Record record = (com.solnonia.config.Record)records.get(i);
            RecommendRow            item;
            // A reused row keeps its previous record and label when the new entry is null, because
            // both are set only for non-null entries.
            if (i < items.size()) {
                item = (RecommendRow)items.get(i);
            }
            else
            {
                items.add(item = new RecommendRow(owner));
            }
            if (record != null)
            {
                item.record        = record;
                item.nameLabel.setText(record.name + " Lv : " + record.level);
            }
            if (!TextUtil.isEmpty("建立师徒"))
            {
                item.actionButton.setBackground(3704, 2142);
                item.actionButton.setLabel("建立师徒");
            }
            // Row width is the name width plus the button width plus 30, raised to at least a
            // third of the screen: a 960 px screen, a 120 px name and a 100 px button give 250,
            // which becomes 320.
            int itemWidth = (item.record != null ? TextMetrics.getDefault().measureString(item.record.name) : 0) + item.actionButton.getWidth() + 30;
            if (itemWidth <= EngineDispatcher.getScreenWidth() / 3)
            {
                itemWidth = EngineDispatcher.getScreenWidth() / 3;
            }
            // The row is 20 px taller than the button, which sits flush right and vertically
            // centred; the name label sits 5 px in from the left.
            item.setSize(itemWidth, item.actionButton.getHeight() + 20);
            item.nameLabel.setPosition(5, (item.getHeight() - item.nameLabel.getTextHeight()) / 2);
            item.actionButton.setPosition(item.getWidth() - item.actionButton.getWidth(), (item.getHeight() - item.actionButton.getHeight()) / 2);
            listView.addChild(item);
        }
        // Drops pooled rows past the record count, counting down from the end so indices stay
        // valid: with 5 rows and 3 records, n removes 4 and 3, then stops at 2.
        if (items.size() > records.size())
        {
            int n = items.size();
            while (--n >= records.size())
            {
                items.remove(n);
            }
        }
        addChild(listView);
        if (!TextUtil.isEmpty(items))
        {
            // The list takes the first row's width plus 10 and five times its height; with no rows
            // the list keeps its earlier size.
            listView.setSize(((RecommendRow)items.get(0)).getWidth() + 10, ((RecommendRow)items.get(0)).getHeight() * 5);
        }
        listView.setLayoutMode(1);
        listView.setScrollRange(1000);
        // The window is the list width plus 10 wide and the header band plus the list height plus
        // 20 tall. The list sits 5 px in, just below the band, and the header text is centred in
        // the band.
        setSize(listView.getWidth() + 10, rowHeight +listView.getHeight() + 20);
        listView.setPosition(5, rowHeight);
        header.setPosition((width - header.getTextWidth()) / 2, (rowHeight - header.getTextHeight()) / 2);
        showCentered();
    }
}
