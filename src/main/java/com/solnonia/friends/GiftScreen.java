/*
 * Shows the current couple: two player cards, a title, a two-part story, a countdown, and buttons
 * to send flowers or whisper to the right-hand player. The server pushes state through onNetData,
 * which fills two RankEntry records, binds them to the cards, and starts, pauses or stops the
 * timer that paintSelf draws at the top. initLayout builds the widgets once behind layoutDone and
 * is called from both onNetData and onShow, so the screen is ready whichever runs first. onHit
 * routes clicks to the player menu, the flower exchange or the chat screen.
 */
package com.solnonia.friends;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskManager;
import com.solnonia.ui.BaseScreen;
import com.solnonia.ui.ExchangeConfirm;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

public final class GiftScreen extends BaseScreen
{
    /**
     * Builds and places every child on a 480x380 screen. The layoutDone flag turns repeat calls
     * into no-ops, so children are never added twice. Right-aligned positions subtract the child's
     * width from 480: rightCard sits at 480 - 50 - 70 = 360, mirroring leftCard at 70.
     */
    private void initLayout()
    {
        if(!layoutDone)
        {
            setSize(480, 380);
            closeButton.setImage(3467, SpriteWidget.DEFAULT_FRAME);
            closeButton.setPosition(width - closeButton.getWidth() - 5, 8);
            add(closeButton);
            leftCard.setSize(50, 50);
            leftCard.setPosition(70, 40);
            add(leftCard);
            rightCard.setSize(50, 50);
            rightCard.setPosition((width - rightCard.getWidth()) - 70, 40);
            add(rightCard);
            leftCorner.setSize(100, 40);
            // Centered horizontally: (480 - 100) / 2 = 190.
            leftCorner.setPosition((width - leftCorner.getWidth()) / 2, 60);
            TextLabel label = new TextLabel("\u524d\u4e16\u60c5\u7f18");
            label.color = 16755247;
            label.shadowColor = 16755247;
            leftCorner.add(label);
            add(leftCorner);
            giveFlowerButton.setFontId(22);
            giveFlowerButton.setFrameIds(5406, 2461);
            // Both buttons are anchored 10px above the bottom edge.
            giveFlowerButton.setPosition(50, (height - giveFlowerButton.getHeight()) - 10);
            add(giveFlowerButton);
            whisperButton.setFontId(22);
            whisperButton.setFrameIds(5406, 2461);
            whisperButton.setPosition((width - whisperButton.getWidth()) - 50, (height - whisperButton.getHeight()) - 10);
            add(whisperButton);
            hintLabel.color = 48648;
            hintLabel.setText("\u9001\u70b9\u9c9c\u82b1\u7ed9\u4f60\u7684\u60c5\u4eba\u5427\uff01");
            hintLabel.setPosition((width - hintLabel.getWidth()) / 2, 285);
            add(hintLabel);
            storyList.setPosition(40, 160);
            // The story list spans x 40 to 440, inside the 20 to 460 band of the panel image that
            // paintSelf draws at y 150.
            storyList.setSize(width - 80, 110);
            storyList.setLayoutMode(1);
            storyList.add(storyText);
            add(storyList);
            layoutDone = true;
        }
    }

    /** Reads the couple's data and either fills or closes the screen. */
    public final void onNetData(DataReader packet)
    {
        initLayout();
        // DataReader layout: shown, close, refreshHud, then, if not closing, a has-couple flag with
        // countdown, two players and three strings.
        setShown(packet.readBoolean());
        // When closeNow is true, the packet ends after these three flags.
        boolean closeNow = packet.readBoolean();
        boolean refreshHud = packet.readBoolean();
        if(!closeNow)
        {
            if(packet.readBoolean())
            {
                long countdown = packet.readLong();
                long firstId = packet.readLong();
                int firstAvatar = packet.readInt();
                String firstName = packet.readString();
                int firstLevel = packet.readInt();
                RankEntry first;
                RankEntry second;
                // If the first record is the current player it goes into entryB; otherwise it goes
                // into entryA and the second record into entryB. Since leftCard shows entryB and
                // rightCard shows entryA, the current player (when in the pair) lands on the left,
                // and the flower and whisper buttons target the right.
                if(Entity.current().id != firstId)
                {
                    first = entryA;
                    second = entryB;
                } else
                {
                    first = entryB;
                    second = entryA;
                }
                first.id = firstId;
                first.avatarId = firstAvatar;
                first.name = firstName;
                first.level = firstLevel;
                // DataReader is sequential, so the second record must be read only after the
                // first.
                long secondId = packet.readLong();
                int secondAvatar = packet.readInt();
                String secondName = packet.readString();
                int secondLevel = packet.readInt();
                second.id = secondId;
                second.avatarId = secondAvatar;
                second.name = secondName;
                second.level = secondLevel;
                leftCard.setPlayer(entryB);
                rightCard.setPlayer(entryA);
                String title = packet.readString();
                String storyPart1 = packet.readString();
                String storyPart2 = packet.readString();
                leftCorner.setText(title);
                // Each part is passed through HtmlTags.format on its own, joined with a line
                // break, and wrapped to the list width.
                String story = HtmlTags.format(storyPart1) + "<br>" + HtmlTags.format(storyPart2);
                storyText.setText(story, storyList.getWidth());
                storyList.setLayoutMode(1);
                timer.startMillis(countdown);
            } else
            {
                // Without a couple the timer is paused, whereas the closing branch stops it.
                timer.pause();
            }
            // Task 116 is added whenever the screen is not closing, whether or not a couple was
            // sent.
            TaskManager.INSTANCE.add(TaskManager.INSTANCE.get((short) 116));
        } else
        {
            // Closing stops the timer, clears the world's loveNotice flag, and removes the same
            // task 116.
            timer.stop();
            GameScreen.world.loveNotice.active = false;
            TaskManager.remove(TaskManager.INSTANCE.get((short) 116));
        }
        // refreshHud was read before the branch, so it applies in both cases.
        if(refreshHud)
            GameScreen.world.hintBar.show(411);
    }

    @Override
    public final void onHit(Widget component, TouchEvent touch)
    {
        if(closeButton.equals(component))
        {
            setShown(false);
        } else if(leftCard == component)
        {
            GameScreen.playerMenu.open(leftCard.entry.id, leftCard.entry.name);
        } else if(rightCard == component)
        {
            GameScreen.playerMenu.open(rightCard.entry.id, rightCard.entry.name);
        } else if(giveFlowerButton == component)
        {
            // Flower and whisper both act on rightCard.entry, the entryA record set by onNetData.
            ExchangeConfirm.INSTANCE.send(rightCard.entry.id, true);
        } else if(whisperButton == component)
        {
            GameScreen.chatScreen.openChat(rightCard.entry.id, rightCard.entry.name);
        }
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int color)
    {
        // Background scaled to the full widget size; it is skipped while the image is not cached.
        SpriteImage image = ImageCache.get(1852);
        if(image != null)
        {
            image.drawScaled(g, x, y, width, height);
        }
        image = ImageCache.get(4661);
        if(image != null)
        {
            // Story panel: 440x130 at (20, 150), framing the story list.
            image.drawScaled(g, x + 20, y + 150, width - 40, 130);
        }
        g.setPalette(TextMetrics.getDefault());

        String text = timer.toString();
        // Timer text is centered on x + 240 at the top edge.
        KnightGameLogic.drawTextOutline(g, text, x + width / 2, y + 8, 1, 0, -1);
    }

    @Override
    public final void onShow()
    {
        // initLayout sets the size, so it must run before centerOnScreen.
        initLayout();
        centerOnScreen();
    }

    @Override
    public final void onHide()
    {
    }

    private boolean layoutDone;
    private SpriteWidget closeButton = new SpriteWidget();
    private PlayerCard leftCard = new PlayerCard();
    private PlayerCard rightCard = new PlayerCard();
    private SpriteWidget leftCorner = new SpriteWidget();
    private TextLabel2 giveFlowerButton = new TextLabel2("\u8d60\u9001\u9c9c\u82b1");
    private TextLabel2 whisperButton = new TextLabel2("\u6084\u6084\u8bdd");
    private TextLabel hintLabel = new TextLabel();
    private GridListView storyList = new GridListView();
    private RichTextView storyText = new RichTextView();
    public CountdownTimer timer = new CountdownTimer(false, true);
    /**
     * entryB feeds leftCard and entryA feeds rightCard; onNetData decides which player goes in
     * each.
     */
    private RankEntry entryB = new RankEntry();
    private RankEntry entryA = new RankEntry();

}
