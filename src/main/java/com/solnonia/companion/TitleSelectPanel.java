/*
 * Panel that lists the player's titles from a server reply and lets the player pick one or hide
 * the title. onShow builds the layout once and shows the owner's portrait sprite. It requests the
 * list with packet 7825 unless confirmState has not finished. loadTitles rebuilds the list from
 * the reply and starts confirmState for 10 seconds, so reopening within that time reuses the list.
 * refreshTitles stops the timer and requests again while visible. selectionState lets picks
 * through at most once per second.
 */
package com.solnonia.companion;

import com.solnonia.widget.CampMatcher;
import com.solnonia.MessageOverlay;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

final class TitleSelectPanel extends com.solnonia.ui.BaseScreen
{
    /**
     * This is set after the first onShow, so the layout is built only once.
     */
    private boolean built;
    final GeneralScreen owner;

    private RichTextView titleLabel = new RichTextView();

    private GridListView titleList = new GridListView();

    private com.solnonia.widget.TextLabel2 hiddenTitleButton = new com.solnonia.widget.TextLabel2("\u9690\u85cf\u79f0\u53f7");

    /**
     * A tap is handled only once this has finished, and each handled pick restarts it for 1
     * second.
     */
    private com.solnonia.config.CountdownTimer selectionState = new com.solnonia.config.CountdownTimer();

    /**
     * While running, onShow skips the list request. It is started when a list arrives and stopped
     * by refreshTitles.
     */
    com.solnonia.config.CountdownTimer confirmState = new com.solnonia.config.CountdownTimer();

    private RichTextView inputField = new RichTextView();

    /**
     * Text shown in place of titles when the reply has none, read from the reply after the
     * terminator.
     */
    private String searchText = "";

    private TitleSelectPanel(GeneralScreen screen)
    {
        owner = screen;
    }

    TitleSelectPanel(GeneralScreen screen, byte unused)
    {
        this(screen);
    }

    final void loadTitles(DataReader reader)
    {
        // A leading 0 byte means a list follows. Any other value is followed by a message string
        // shown in an overlay.
        if(reader.readByte() == 0)
        {
            confirmState.startSeconds(10);
            // This also removes inputField if an earlier empty reply added it.
            titleList.removeAllChildren();
            int i = 0;
            int titleId;
            // Entries end with a title id of -1
            while((titleId = reader.readInt()) != -1) 
            {
                // Only the first entry in the reply is marked current.
                boolean current = i == 0;
                // Each entry is id, rank and name, in that order, and TitleItem uses the rank as
                // its icon image id.
                int rank = reader.readInt();
                String name = reader.readString();
                titleList.addChild(new TitleItem(this, current, titleId, rank, name));
                i++;
            }

            // For example, a reply of byte 0, ints 5 and 1, string "A", then -1 yields one item
            // and enables the hide button.
            boolean hasItems = i > 0;
            hiddenTitleButton.setEnabled(hasItems);
            if(hasItems)
            {
                owner.portraitSprite.setVisible(true);
                // An empty reply gets a taller list, 290 instead of 250, holding only the wrapped
                // text.
                titleList.setSize(270, 250);
            } else
            {
                searchText = reader.readString();
                inputField.setWrappedText(titleList.getWidth(), searchText);
                titleList.addChild(inputField);
                titleList.setSize(270, 290);
            }
            titleList.setOrientation(1);
            titleList.setScrollBar(0x7fffffff, 1, 0, 20);
        } else
        {
            MessageOverlay.show(reader.readString());
        }
    }

    /**
     * A new title was gained: the list is fetched again at once while shown, otherwise on the
     * next show.
     */
    final void refreshTitles()
    {
        // Stopping the timer makes the next onShow request again, even within the 10 seconds.
        confirmState.stop();
        if(isVisible())
        {
            ProtocolHandler.sendRequest(com.solnonia.network.PacketSender.newPacket(7825));
        }
    }

    @Override
    public final void onHit(Widget source, TouchEvent event)
    {
        // Base handling runs first, even while picks are throttled.
        super.onHit(source, event);
        if(selectionState.isFinished())
        {
            if(hiddenTitleButton == source)
            {
                // The hide button passes null instead of an item.
                GeneralScreen.selectTitle(owner, null);
                selectionState.startSeconds(1);
            } else
            {
                // The use label is a child of a TitleItem, so the item is found through the tapped
                // widget's parent. Taps on other parts of an item do nothing.
                Widget parent = source.getParent();
                if(parent instanceof TitleItem)
                {
                    TitleItem item = (TitleItem)parent;
                    if(item.useLabel == source)
                    {
                        GeneralScreen.selectTitle(owner, item);
                        selectionState.startSeconds(1);
                    }
                }
            }
        }
    }

    @Override
    protected final void paintSelf(com.cyvolia.kvm.platform.Renderer g, int x, int y, int anchor)
    {
        // Sprite 2888 is stretched over the whole panel, then sprite 3066 is centered 3 pixels
        // below the title.
        SpriteImage spriteimage = ImageCache.getSprite(2888);
        if(spriteimage != null)
            spriteimage.drawFrameBasic(g, x, y, getWidth(), getHeight());
        SpriteImage spriteimage1 = ImageCache.getSprite(3066);
        if(spriteimage1 != null)
            spriteimage1.drawFrame(g, (width - spriteimage1.getImageWidth()) / 2 + x, y + titleLabel.getY() + titleLabel.getHeight() + 3, 0);
    }

    @Override
    public final void onShow()
    {
        if(!built)
        {
            // Width 290 is fixed from the start. Height begins at 0 and gains 15 after the themed
            // layout.
            setSize(290, 0);
            titleLabel.setText("\u534e\u4e3d\u79f0\u53f7", 18);
            addChild(titleLabel);
            titleList.setSize(270, 250);
            // The list goes 20 pixels below the title and the hide button 15 below the list, both
            // centered on 290, so a 270-wide list sits at x 10.
            titleList.setPosition((width - titleList.getWidth()) / 2, titleLabel.getY() + titleLabel.getHeight() + 20);
            addChild(titleList);
            hiddenTitleButton.setPosition((width - hiddenTitleButton.getWidth()) / 2, titleList.getY() + titleList.getHeight() + 15);
            addChild(hiddenTitleButton);
            CampMatcher.applyTheme(this);
            setSize(width, height + 15);
            // The title is centered again once the final size is known.
            titleLabel.setPosition(getWidth() / 2 - titleLabel.getWidth() / 2, 6);
            built = true;
        }
        // The portrait is shown on every open, not only the first.
        owner.portraitSprite.setVisible(true);
        if(confirmState.isFinished())
        {
            ProtocolHandler.sendRequest(com.solnonia.network.PacketSender.newPacket(7825));
        }
    }

    @Override
    public final void onHide()
    {
        owner.portraitSprite.setVisible(false);
        // ImageCache.release is called once for each TitleItem child. inputField is skipped.
        for(int i = 0; i < titleList.getChildCount(); i++)
        {
            Widget child = titleList.getChildAt(i);
            if(child instanceof TitleItem)
            {
                int rank = ((TitleItem)child).rank;
                ImageCache.release();
            }
        }

    }
}
