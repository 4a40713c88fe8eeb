/*
 * Shows a ranking list as a full-size panel. Making it visible opens the loading screen and sends
 * request 12500. The reply is passed through onAchievementData to populate, which reads the title,
 * the countdown or status text, the summary and the rows from the packet. It reuses or creates
 * RankingRow children, trims any extra ones and closes the loading screen. paintSelf draws the
 * backdrop, the column headings and either the status text or a reward countdown that it rebuilds
 * only when the countdown's seconds part changes. A tap in the bottom-right link area sends
 * request 12501, and showRankingFromMessage shows the reply in the session dialog.
 */
package com.solnonia.ranking;

import com.solnonia.KnightGameLogic;
import com.solnonia.config.CountdownTimer;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.session.GameSession;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.EntryListBase;
import com.solnonia.widget.TextButton;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * Knight energy ranking screen. Parses server data including rank positions,
 * player names, energy values, and reward descriptions. Shows a countdown
 * until reward collection.
 */
public final class RankingScreen extends WidgetNode {

    /**
     * Text drawn in place of the countdown; while it is non-null the countdown is not shown.
     * populate sets it from the packet when the countdown value is -1, and paintSelf sets it once
     * the countdown reaches zero.
     */
    private String statusText;

    /**
     * Title drawn at the top-left of the screen.
     */
    String rankTitle = null;

    /**
     * Ranking list widget. Scrollable list of RankingRow entries.
     */
    GridListView rankList = null;

    /**
     * Bottom line of the panel, replaced by populate with the summary string from the packet.
     */
    EntryListBase summaryLabel = null;

    TextButton energyLabel = null;

    /**
     * Started by populate with the packet's long value; paintSelf reads its hour, minute and
     * second parts on every paint.
     */
    private CountdownTimer countdown = new CountdownTimer();

    /**
     * Width of statusText in the renderer's palette, measured lazily in paintSelf; 0 means not yet
     * measured, so it is reset whenever statusText changes.
     */
    private int statusTextId = 0;

    /**
     * Seconds part seen on the previous paint; the countdown text is rebuilt only when the current
     * seconds part differs from it.
     */
    private int lastCountdown = 0;

    private String countdownText = null;

    private int countdownTextId = 0;

    PartButton closeButton;

    /**
     * Creates a new RankingScreen with the close button, summary line,
     * title button and rank list.
     */
    public RankingScreen() {
        setSize(800, 480);
        centerOnScreen();

        if (closeButton == null) {
            closeButton = new PartButton();
            closeButton.setSize(80, 80);
            closeButton.setPosition(width - closeButton.getWidth(), 0);
            add(closeButton);
        }

        rankTitle = "能量榜";

        summaryLabel = new EntryListBase();
        summaryLabel.setContent("当前排名：0   骑士能量：0");
        // Placed 55 pixels above the bottom of the screen, the same band that paintSelf and onHit
        // use for the explanation link.
        summaryLabel.setPosition(40, EngineDispatcher.getScreenHeight() - 55);
        add(summaryLabel);

        energyLabel = new TextButton();
        energyLabel.setText("骑士能量");
        energyLabel.setPosition(150, 15);
        energyLabel.setHighlighted(true);
        add(energyLabel);

        rankList = new GridListView();
        rankList.setDirection(1);
        add(rankList);
        rankList.setPosition(35, 125);
        // The list is inset 35 pixels on each side and starts below the heading row, leaving a
        // 75-pixel band under it for the summary and the link.
        rankList.setSize(width - 70, height - 200);
    }

    /**
     * Handles the 12501 reply: reads one string from the packet, shows it in the session dialog,
     * then hides the loading screen that onHit opened.
     */
    public static void showMessage(Packet message) {
        GameSession.dialog.setMessage(message.readString());
        GameSession.dialog.open();
        GameSession.loadingScreen.setShown(false);
    }

    @Override
    public final void onHit(Widget target, TouchEvent event) {
        // The close button is checked first; any other hit counts as the link when it lies within
        // 120 pixels of the right edge and 55 of the bottom, the area where paintSelf draws the
        // link text.
        if (target == closeButton) {
            setShown(false);
        } else if (event.x >= getX() + getWidth() - 120 && event.y >= getY() + getHeight() - 55) {
            // Tap on the "能量说明" link in the bottom-right corner
            GameSession.loadingScreen.open();
            // The request carries no payload; the loading screen stays up until showMessage
            // handles the reply.
            Message2 packet = PacketSender.newPacket(12501);
            ServerManager server = ServerManager.instance;
            ServerManager.sendToGame(packet);
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int offsetX, int offsetY, int extra) {
        super.paintSelf(renderer, offsetX, offsetY, extra);

        SpriteImage bgSprite = ImageCache.get(4334);
        if (bgSprite != null) {
            bgSprite.drawFrame(renderer, offsetX, offsetY, 0);
        }

        if (rankTitle != null) {
            CampMatcher.drawTitle(renderer, rankTitle, offsetX + 10, offsetY + 17, 0);
        }
        ImageCache.instance();
        SpriteImage separatorSprite = ImageCache.get(2875);
        if (separatorSprite != null) {
            separatorSprite.drawFrame(renderer, (width - separatorSprite.getImageWidth()) / 2 + offsetX, offsetY + 80, 0);
        }
        // An empty list draws a centred placeholder text instead of rows.
        if (rankList.getChildCount() <= 0) {
            KnightGameLogic.drawTextOutline(renderer, "暂无数据", offsetX + width / 2, offsetY + height / 2, 1, 0, -1);
        }
        // Status text wins over the countdown; once it is set, the countdown is not read again
        // until populate clears it.
        if (statusText != null) {
            if (statusTextId == 0) {
                statusTextId = renderer.getPalette().stringWidth(statusText);
            }
            renderer.setColor(16711680);
            renderer.drawText(statusText, EngineDispatcher.getLoadingX(), offsetY + 30, 0);
        } else {
            int remaining = countdown.secondsPart();
            if (lastCountdown != remaining) {
                lastCountdown = remaining;
                int hours = countdown.hoursPart();
                int minutes = countdown.minutesPart();
                // The text drops its larger units when they are zero: with 0 hours, 5 minutes and
                // 12 seconds it uses the minutes form, giving 5分钟12秒 after the prefix.
                if (hours > 0) {
                    countdownText = "领奖倒计：" + hours + "小时" + minutes + "分钟" + lastCountdown + "秒";
                } else if (minutes > 0) {
                    countdownText = "领奖倒计：" + minutes + "分钟" + lastCountdown + "秒";
                } else if (lastCountdown > 0) {
                    countdownText = "领奖倒计：" + lastCountdown + "秒";
                } else {
                    // With every part at zero the countdown has ended: the end text becomes the
                    // status text, and statusTextId is cleared so that its width is measured
                    // again.
                    statusText = "活动结束";
                    statusTextId = 0;
                }
            }
            if (countdownTextId == 0 && countdownText != null) {
                countdownTextId = renderer.getPalette().stringWidth(countdownText);
            }

            if (countdownText != null) {
                renderer.setColor(16774656);
                renderer.drawText(countdownText, EngineDispatcher.getLoadingX(), offsetY + 30, 0);
            }
        }

        // Column headings sit at fixed x offsets from the panel's left edge, in a row above the
        // list.
        renderer.setColor(16755247);
        renderer.drawText("排名", offsetX + 40, offsetY + 90, 0);
        renderer.drawText("玩家名称", offsetX + 110, offsetY + 90, 0);
        renderer.drawText("骑士能量", offsetX + 230, offsetY + 90, 0);
        renderer.drawText("获得奖励", offsetX + 520, offsetY + 90, 0);
        renderer.drawText("能量说明", width + offsetX - 120, height + offsetY - 55, 0);
        // Underline under the link text: a span from 123 to 43 pixels left of the right edge, one
        // line height below the text's top.
        renderer.fillRectPixels(width + offsetX - 123, height + offsetY - 55 + renderer.getPalette().lineHeight(), width + offsetX - 43, height + offsetY - 55 + renderer.getPalette().lineHeight());
        SpriteImage arrowSprite = ImageCache.get(1850);
        // The same sprite is drawn 5 pixels above the list and 5 pixels below its bottom edge,
        // centred horizontally both times.
        arrowSprite.drawFrame(renderer, (width - arrowSprite.getImageWidth()) / 2 + offsetX, rankList.getY() + offsetY - 5, 0);
        arrowSprite.drawFrame(renderer, (width - arrowSprite.getImageWidth()) / 2 + offsetX, rankList.getY() + offsetY + rankList.getHeight() + 5, 0);
    }

    @Override
    public final void setShown(boolean shown) {
        // Showing the panel always requests fresh data: the loading screen opens and an empty
        // 12500 request goes out. Hiding sends nothing.
        if (shown) {
            GameSession.loadingScreen.open();
            Message2 packet = PacketSender.newPacket(12500);
            ServerManager server = ServerManager.instance;
            ServerManager.sendToGame(packet);
        }
        super.setVisible(shown);
    }

    /**
     * Populates ranking data from a server response message. Each entry holds
     * a rank and a player id; an id of -1 is followed by one text, any other id
     * by name, energy and reward. Creates new RankingRow widgets as needed and
     * reuses existing ones.
     */
    public final void populate(Packet message) {
        // Clears the status text and both cached widths first, so a reply that carries a countdown
        // drops any earlier status or end text.
        statusText = null;
        countdownTextId = 0;
        statusTextId = 0;

        // Packet order: a title string, a long, a status string only when that long is -1, then
        // the summary string, a byte row count and the rows.
        rankTitle = message.readString();

        long data = message.readLong();
        // A long of -1 means no countdown, and the status string that follows is shown instead.
        // Any other value starts the countdown.
        if (data != -1L) {
            countdown.startMillis(data);
        } else {
            statusText = message.readString();
        }

        String rankinDesc = message.readString();
        // The count is a signed byte; a negative value runs no row loop, and the trim loop below
        // then removes every existing row.
        byte rowCount = message.readByte();
        summaryLabel.setContent(rankinDesc);
        // Taken before the loop adds rows, so the trim below only visits rows that were there
        // before this reply.
        int existingCount = rankList.getChildCount();

        for (int i = 0; i < rowCount; i++) {
            RankingRow row;
            // Rows are reused by index. A new row gets the alternate background on even indexes,
            // the same choice the row at that index got when it was first created.
            if (rankList.getChildCount() > i) {
                row = (RankingRow) rankList.getChildAt(i);
            } else {
                row = new RankingRow(this, i % 2 == 0);
                rankList.add(row);
            }

            // Width is set on every pass so that reused rows follow the list's current width.
            row.setSize(rankList.getWidth(), row.getHeight());
            int rank = message.readInt();
            long playerId = message.readLong();
            // Each row reads an int rank and a long id. An id of -1 means one string follows and
            // the row shows a single text; any other id means three strings follow, name, energy
            // and reward, and the row is drawn in full.
            boolean simpleMode = playerId == -1L;
            if (simpleMode) {
                String playerName = message.readString();
                row.setRow(rank, playerId, playerName);
            } else {
                String name = message.readString();
                String school = message.readString();
                String reward = message.readString();
                row.setFullRow(rank, playerId, name, school, reward);
            }
        }

        // Removes from the last existing row down to index rowCount, so stale rows past rowCount
        // are trimmed.
        for (int i = existingCount - 1; i >= rowCount; i--) {
            // Worked example: with 5 old rows and a count of 3, rows 0 to 2 are reused and index 4
            // then 3 are removed; going downward keeps each remaining index valid.
            rankList.removeAt(i);
        }

        rankList.scrollTo(Integer.MAX_VALUE);
        rankList.setScrollStep(1);
        // Closes the loading screen that setShown opened.
        GameSession.loadingScreen.setShown(false);
    }

    @Override
    public final void onHide() {
    }

    // Other spellings the game calls
    /** 12500: the ranking list. */
    public final void onAchievementData(Packet message) {
        populate(message);
    }

    /** 12501: the energy explanation, shown in the session dialog. */
    public final void showRankingFromMessage(Packet message) {
        showMessage(message);
    }
}
