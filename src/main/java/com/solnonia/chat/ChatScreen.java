/*
 * Builds a full-screen chat window with six channel tabs, a message view, an input row, a trumpet
 * button and side lists of nearby Monster sprites and friends. Typed text builds up as markup in
 * messageBuffer, and tagPending decides when new text must open its own colour span. currentMode
 * holds the send channel and panelY the view filter; selectChannel, startWhisper and onConfirm
 * change them together. The send button turns the buffer into a channel request or a GM feedback
 * packet, and may also echo the line locally. Incoming packets and other screens go through
 * formatMessage, which adds the channel label and colours, then feeds the view and the world
 * message box.
 */
package com.solnonia.chat;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.MessageOverlay;
import com.solnonia.actor.Monster;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.dispatch.handlers.ChatPacketHandler;
import com.solnonia.dispatch.handlers.ItemListPacketHandler;
import com.solnonia.friend.FriendDetailPanel;
import com.solnonia.friend.FriendListScreen;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.TextButton;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.FlowGroup;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.engine.sprite.Sprite;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TextProvider;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConfirmCallback for the trumpet and clear dialogs. It also implements TextProvider:
 * once the input box is tapped, platform text arrives through setText.
 */
public final class ChatScreen extends WidgetNode implements ConfirmCallback, TextProvider {
    // channel bit shown by each tab, in tab order
    static final int[] channelTypes = {
            -1,
            16,
            256,
            32,
            64,
            128,
    };
    static final int[] offsetTable = {
            62, 181, 294, 331, 237, 308,
            281, 53, 436, 59, 155, 438,
            195, 417, 125, 72, 361, 396,
            371, 85, 68, 392, 415, 385,
            136
    };
    /**
     * Tab captions, index-aligned with channelTypes; initUi pairs the two by index when it creates
     * each of the six tabs.
     */
    private static final String[] channelNames = new String[]{
            "全部",
            "世界",
            "城镇",
            "军团",
            "阵营",
            "私密",
    };
    /**
     * The empty string goes through HtmlTags.plain once at class load; this class never reads it
     * again.
     */
    private static final String emptyText = HtmlTags.plain("");
    /**
     * Shared lookups keyed by channel bit: labelNames gives the prefix, colorNames the prefix
     * colour, defaultColors the body colour.
     */
    static final IntMap labelNames = new ChannelLabels();
    static final IntMap colorNames = new ChannelColors();
    private static final IntMap defaultColors = new DefaultChannelColors();
    private final SpriteWidget hideButton;
    private SpriteWidget clearButton;
    private ScrollableList chatView;
    TextBanner inputBox;
    private MenuPanel sideMenu;
    IndexedTextEntry[] channelTabs;
    private SpriteWidget trumpetButton;
    private SimpleWidget bottomBar;
    private TextLabel2 sendButton;
    private SpriteWidget emojiButton;
    private SpriteWidget deleteButton;
    private SpriteWidget menuButton;
    /**
     * logButton also serves as the status label: showStatus writes the current channel or private
     * target into it, and tapping it opens logPanel.
     */
    private TextLabel logButton;
    private final AniListPanel emojiPanel;
    /**
     * The widget from the previous onHit call, stored in its finally block, so it is updated even
     * on early returns.
     */
    private Object lastClicked;
    /**
     * whisperTarget and whisperRoleId hold the private chat target; an id of -1 means none, and
     * sendChat refuses channel 128 while it holds.
     */
    private String whisperTarget;
    private long whisperRoleId;
    /**
     * The value passed to chatView.setFilter. Public tabs use their channel bit plus 8 (world
     * 16+8=24), private and GM use 640 (128+512), and -1 goes with show-all.
     */
    private int panelY;
    /**
     * The send channel bit. previousMode and savedInput keep the mode and status text to restore
     * when one-shot trumpet mode (8) ends.
     */
    private int currentMode;
    private int previousMode;
    private String savedInput;
    /**
     * The draft as markup; inputBox only displays it. Send, channel switches and a delete tap
     * outside the 1-second window reset it.
     */
    StringBuilder messageBuffer;
    /**
     * Scratch buffer shared by formatMessage, onMessagesReceived, the send echo and
     * appendItemLink. Each clears it first, and callers turn it into a String before calling
     * formatMessage, which clears it again.
     */
    private StringBuilder tempBuffer;
    private boolean needsInit;
    private boolean muted;
    private ConfirmDialog trumpetConfirm;
    private ConfirmDialog clearConfirm;
    private TextLabel2 friendButton;
    private GridListView friendList;
    private TextLabel2 nearbyButton;
    private TextLabel2 gmButton;
    private GridListView nearbyList;
    private PartButtonGroup timer;
    FlowGroup scrollLayout;
    /**
     * refreshTimer re-applies the side list scroll every 60 seconds. feedbackTimer blocks GM
     * messages for 10 seconds after a successful one. deleteTimer runs for 1 second after delete
     * is released, and pauseTimer runs for 3 seconds after a world send.
     */
    private CountdownTimer refreshTimer;
    private CountdownTimer feedbackTimer;
    private CountdownTimer deleteTimer;
    private CountdownTimer pauseTimer;
    private long gold;
    /**
     * The upper bound for inputBox.textWidth() when sending; longer drafts only show a warning.
     */
    public int maxInputLength;
    private final Runnable scrollTask;
    final TextListPanel logPanel;
    /**
     * True when the next typed text must open its own white span rather than join the buffer's
     * tail. It is set after links and deleted tags, and cleared once a span is opened.
     */
    boolean tagPending;

    /** Screen size when the chat screen is built; the screen covers all of it. */
    private final int screenWidth = EngineDispatcher.getScreenWidth();
    private final int screenHeight = EngineDispatcher.getScreenHeight();

    /**
     * Creates the widgets and starts in world mode (16) with no private target and filter -1; the
     * initUi call at the end does all placement.
     */
    public ChatScreen() {
        hideButton = new SpriteWidget();
        clearButton = new SpriteWidget();
        chatView = new ScrollableList();
        inputBox = new TextBanner();
        sideMenu = new MenuPanel(this);
        channelTabs = new IndexedTextEntry[6];
        trumpetButton = new SpriteWidget();
        bottomBar = new SimpleWidget();
        sendButton = new TextLabel2();
        emojiButton = new SpriteWidget();
        deleteButton = new SpriteWidget();
        menuButton = new SpriteWidget();
        logButton = new TextLabel();
        emojiPanel = new AniListPanel(this);
        whisperTarget = "";
        whisperRoleId = -1L;
        panelY = -1;
        currentMode = 16;
        previousMode = this.currentMode;
        savedInput = "";
        messageBuffer = new StringBuilder(512);
        tempBuffer = new StringBuilder(512);
        needsInit = true;
        muted = false;
        trumpetConfirm = new ConfirmDialog();
        clearConfirm = new ConfirmDialog();
        friendButton = new TextLabel2("好友");
        friendList = new GridListView();
        nearbyButton = new TextLabel2("附近");
        gmButton = new TextLabel2("给GM留言");
        nearbyList = new GridListView();
        timer = new PartButtonGroup();
        scrollLayout = new FlowGroup();
        refreshTimer = new CountdownTimer();
        feedbackTimer = new CountdownTimer();
        deleteTimer = new CountdownTimer();
        pauseTimer = new CountdownTimer();
        maxInputLength = 50;
        scrollTask = new ScrollResetTask(this);
        logPanel = new TextListPanel(this);
        initUi();
    }

    /**
     * Adds a labelled row carrying the name and roleId to the friend list or the nearby list,
     * sized to that list's width.
     */
    private void addPlayerEntry(boolean friend, long roleId, String name) {
        TimedLabel entry = new TimedLabel(name, roleId);
        if (friend) {
            entry.setSize(friendList.getWidth(), entry.getHeight());
            friendList.addItem(entry);
        } else {
            entry.setSize(nearbyList.getWidth(), entry.getHeight());
            nearbyList.addItem(entry);
        }
    }

    /**
     * Does nothing but show a warning while muted. Private chat (128) needs a target id other than
     * -1, otherwise it prints an error line locally instead of sending. Other channels go out with
     * no target, and world (16) also starts pauseTimer.
     */
    private void sendChat(int channel, String text) {
        if (!muted) {
            if (channel == 128) {
                if (whisperRoleId == -1) {
                    formatMessage(128, HtmlTags.color("错误的用户名！", "ffffff"));
                } else {
                    PacketSender.sendNamedRequest(channel, text, true, whisperRoleId);
                }
            } else {
                PacketSender.sendNamedRequest(channel, text, false, 0);
                switch (channel) {
                    case 16:
                        pauseTimer.startSeconds(3);
                        break;
                }
            }
        } else {
            MessageOverlay.show("您已经被屏蔽发言！");
        }
    }

    /**
     * Wraps the message as label in label colour plus body in body colour, adds it to the view and
     * the world message box, then returns the markup. An empty message is returned unchanged and
     * shown nowhere. The initUi call is a no-op once the widgets exist.
     */
    public final String formatMessage(int channel, String message) {
        if (message.length() != 0) {
            initUi();
            tempBuffer.setLength(0);
            HtmlTags.appendColor(tempBuffer, (String) labelNames.get(channel), (String) colorNames.get(channel));
            HtmlTags.appendColor(tempBuffer, message, (String) defaultColors.get(channel));
            message = tempBuffer.toString();
            chatView.addEntry(channel, message);
            GameScreen.world.msgBox.setText(message);
        }
        return message;
    }

    /** The channel list's way to switch the send channel; -1 shows every channel. */
    final void updateMessagePlaceholder(int channel) {
        selectChannel(channel);
    }

    /**
     * Called after a tag was appended to messageBuffer: the buffer now ends outside a span, so
     * the next typed text opens a new one.
     */
    final void populateMessageBuffer() {
        tagPending = true;
    }

    /** Other screens' names for {@link #formatMessage(int, String)}. */
    public final String resolve(int channel, String message) {
        return formatMessage(channel, message);
    }

    /**
     * showMessage and showNotice are formatMessage with the returned markup dropped.
     */
    public final void showMessage(int channel, String message) {
        formatMessage(channel, message);
    }

    public final void showNotice(int channel, String message) {
        formatMessage(channel, message);
    }

    /** Other screens' names for {@link #receiveWhisper(long, String)}: private chat with a player. */
    public final void openChat(long roleId, String name) {
        receiveWhisper(roleId, name);
    }

    public final void openPrivateChat(long roleId, String name) {
        receiveWhisper(roleId, name);
    }

    public final void sendTeacherRequest(long roleId, String name) {
        receiveWhisper(roleId, name);
    }

    /** The relation handler's name for {@link #setNearbyList(List)}, which fills the friend list. */
    public final void setEntries(List list) {
        setNearbyList(list);
    }

    /** The gold a trumpet message costs when none is in the bag. */
    public final void setDropPrice(long gold) {
        setGold(gold);
    }

    /** Chat packets 101 and 106 carry message lists. */
    public final void handle(Packet packet) {
        onMessagesReceived(packet);
    }

    /** Packet 7600 answers a GM message. */
    public final void handlePacket(Packet packet) {
        onFeedbackReceived(packet);
    }

    /** Function 117: opens the chat on the world channel with all channels shown. */
    public final void refresh() {
        resetToWorld();
    }

    /**
     * In this class the gold value is read only for the trumpet confirmation text.
     */
    public final void setGold(long gold) {
        this.gold = gold;
    }

    /**
     * The target is set only if the screen reports itself shown after setShown(true).
     */
    public final void receiveWhisper(long roleId, String name) {
        setShown(true);
        if (isShown()) {
            startWhisper(roleId, name);
        }
    }

    /**
     * Switches straight to private chat: mode 128, filter 640, tab 5 selected and the status
     * showing the target name. Unlike selectChannel, it keeps messageBuffer and the input box as
     * they are.
     */
    private void startWhisper(long roleId, String name) {
        whisperRoleId = roleId;
        whisperTarget = name;
        currentMode = 128;
        panelY = 640;
        chatView.setShowAll(false);
        ChatScreen.this.scrollTo(panelY);
        channelTabs[5].setSelected(true);
        updateTargetLabel();
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        if (dialog == trumpetConfirm) {
            if (currentMode == 128) {
                previousMode = currentMode;
                savedInput = logButton.getText();
                currentMode = 8;
                showStatus("【大喇叭】");
                panelY = -1;
                chatView.setShowAll(true);
                channelTabs[0].setSelected(true);
            } else {
                previousMode = currentMode;
                savedInput = logButton.getText();
                currentMode = 8;
                showStatus("【大喇叭】");
            }
            trumpetButton.setSelected(true);
        } else if (clearConfirm == dialog) {
            chatView.clearEntries();
        }
    }

    @Override
    public final void onCancel() {
        trumpetButton.setSelected(false);
    }

    /**
     * An empty text is shown as six spaces. Private mode uses colour -1; other modes parse the
     * mode's label colour, with -1 as the fallback.
     */
    private void showStatus(String text) {
        if (text.length() == 0) {
            logButton.setText("      ");
        } else {
            logButton.setText(text);
        }
        if (currentMode == 128) {
            logButton.color = -1;
        } else {
            logButton.color = Geometry.parse((String) colorNames.get(currentMode), -1);
        }
        logButton.setPosition(134 - logButton.getWidth() / 2, screenHeight - 43 - logButton.getHeight() / 2);
    }

    /**
     * Sets the message view's filter; it does not scroll.
     */
    private void scrollTo(int i) {
        chatView.setFilter(i);
    }

    /**
     * The common path for the four public tabs: clears the draft, sets mode and filter, relabels
     * the status, drops the trumpet selection and limits the view to the filter.
     */
    private void switchMode(int mode, int panel) {
        messageBuffer.setLength(0);
        currentMode = mode;
        panelY = panel;
        showStatus((String) labelNames.get(mode));
        trumpetButton.setSelected(false);
        chatView.setShowAll(false);
    }

    /**
     * The central channel switch for the tabs, the trumpet and GM buttons and
     * updateMessagePlaceholder. Any channel other than 512 first takes the view out of GM mode.
     */
    private void selectChannel(int channel) {
        // leaving the GM channel falls back to world chat
        if (currentMode == 512 && channel != 512) {
            whisperRoleId = -1;
            whisperTarget = "";
            panelY = -1;
            currentMode = 16;
            chatView.setShowAll(true);
            showStatus("【世界】");
        }

        switch (channel) {
            case -1:
                panelY = -1;
                chatView.setShowAll(true);
                // -1 only widens the view and keeps the send channel. The exception is private
                // mode with no target, which drops back to world.
                if (currentMode == 128 && (whisperTarget == null || whisperTarget.length() == 0)) {
                    currentMode = 16;
                    showStatus("【世界】");
                    trumpetButton.setSelected(false);
                }
                break;
            // Filters are the channel bit plus 8: 16+8=24, 256+8=264, 64+8=72, 32+8=40.
            case 16:
                switchMode(channel, 24);
                break;
            case 256:
                switchMode(channel, 264);
                break;
            case 64:
                switchMode(channel, 72);
                break;
            case 32:
                switchMode(channel, 40);
                break;
            // Private keeps any earlier target; with none, updateTargetLabel leaves the status
            // blank and sends will be refused.
            case 128:
                messageBuffer.setLength(0);
                currentMode = channel;
                panelY = 640;
                updateTargetLabel();
                trumpetButton.setSelected(false);
                chatView.setShowAll(false);
                break;
            // The trumpet toggles. Outside mode 8 it only asks for confirmation, and onConfirm
            // does the switch; in mode 8 it restores previousMode and its saved status text.
            case 8:
                messageBuffer.setLength(0);
                if (currentMode != 8) {
                    trumpetConfirm.show("大喇叭", "在背包中的大喇叭不足的情况下，将会直接扣除" + gold + "金币，是否继续？", this);
                } else {
                    currentMode = previousMode;
                    showStatus(savedInput);
                    trumpetButton.setSelected(false);
                }
                break;
            // GM reuses startWhisper with id -1 and the name GM, prints the prompt line locally,
            // then replaces startWhisper's mode 128 with 512.
            case 512:
                startWhisper(-1, "GM");
                formatMessage(512, "您的热情参与就是我们的动力，提交bug和建议可以参与幸运抽奖！");
                messageBuffer.setLength(0);
                currentMode = 512;
                panelY = 640;
                trumpetButton.setSelected(false);
                chatView.setShowAll(false);
                break;
        }
        // Reached for every channel value, unknown ones included, so the input is always reset and
        // panelY reapplied.
        inputBox.clear();
        inputBox.setText("");
        ChatScreen.this.scrollTo(panelY);
    }

    /**
     * Overridden with an empty body, so the inherited full-screen marking does not run for this
     * screen.
     */
    @Override
    protected final void markFullScreen() {
    }

    /**
     * Builds and lays out the whole widget tree once, guarded by needsInit. Every position is
     * derived from the screen size; with width 1280, for example, the input box is 770 px wide at
     * x 194.
     */
    private void initUi() {
        if (needsInit) {
            PartButtonGroup group = new PartButtonGroup();

            for (int i = 0; i < channelTabs.length; i++) {
                channelTabs[i] = new IndexedTextEntry(channelTypes[i], channelNames[i]);
                channelTabs[i].attach(group);
            }

            setTopLevel(true);
            setSize(EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
            hideButton.setSize(80, 80);
            hideButton.setPosition(screenWidth - hideButton.getWidth(), 0);
            addChild(hideButton);

            channelTabs[0].setSelected(true);
            trumpetButton.setIcon(2399, SpriteWidget.DEFAULT_ALIGN);
            trumpetButton.setPosition(20, screenHeight - trumpetButton.getHeight() - 12);
            addChild(trumpetButton);

            inputBox.setVisible(true);
            inputBox.setSize(screenWidth - 510, 55);
            inputBox.setPosition(194, screenHeight - inputBox.getHeight() - 14);
            addChild(inputBox);

            bottomBar.setLayout(2218);
            bottomBar.setVisible(true);
            deleteButton.setPosition(0, 0);
            deleteButton.setSize(63, 55);
            bottomBar.addChild(deleteButton);
            menuButton.setPosition(64, 0);
            menuButton.setSize(65, 55);
            bottomBar.addChild(menuButton);
            emojiButton.setPosition(130, 0);
            emojiButton.setSize(63, 55);
            bottomBar.addChild(emojiButton);
            sendButton.setFrameIds(-1, 3786);
            sendButton.setPosition(196, -2);
            sendButton.setSize(95, 55);
            bottomBar.addChild(sendButton);
            // The bottom bar is right-aligned 20 px from the edge and uses the input box's 14 px
            // bottom margin.
            int bottomX = screenWidth - bottomBar.getWidth() - 20;
            int bottomY = screenHeight - bottomBar.getHeight() - 14;
            bottomBar.setPosition(bottomX, bottomY);
            addChild(bottomBar);
            showStatus("【世界】");

            logButton.setVisible(true);
            addChild(logButton);
            chatView.setPosition(25, 100);
            chatView.setSize(screenWidth - 240, screenHeight - 210);
            addChild(chatView);
            // The nearby and friend lists share one position and size; scrollLayout pairs each
            // with its header button.
            nearbyButton.setPosition(screenWidth - 200, 85);
            nearbyList.setPosition(screenWidth - 190, nearbyButton.getY() + nearbyButton.getHeight() + 5);
            nearbyList.setSize(185, screenHeight - 250);
            scrollLayout.addPair(nearbyButton, nearbyList);
            friendButton.setPosition(screenWidth - 95, 85);
            friendList.setPosition(nearbyList.getX(), nearbyList.getY());
            friendList.setSize(185, screenHeight - 250);
            scrollLayout.addPair(friendButton, friendList);
            addChild(scrollLayout);
            gmButton.setPosition(screenWidth - 165, nearbyList.getY() + nearbyList.getHeight() + 5);
            addChild(gmButton);

            // Tabs share the width minus 140, and any slot wider than 160 shifts them all right by
            // the surplus. With width 1280: space 190, offset 30, start 80, so tab 5 sits at x
            // 1030.
            int space = (screenWidth - 140) / channelTabs.length;
            int centerOffset = space - 160;
            if (centerOffset < 0) {
                centerOffset = 0;
            }

            int startX = centerOffset + 50;

            for (int i = 0; i < channelTabs.length; i++) {
                TextButton tab = channelTabs[i];
                tab.setPosition(space * i + startX, 15);
                ChatScreen.this.addChild(tab);
            }

            clearButton.setPosition(20, 24);
            // Applies the initial filter -1 with show-all, matching the first tab selected above.
            scrollTo(panelY);
            chatView.setShowAll(true);
            needsInit = false;
        }
    }

    /**
     * An empty target leaves a blank status. Otherwise it shows a one-character prefix plus the
     * name, which must stay under 94 px wide.
     */
    private void updateTargetLabel() {
        if (whisperTarget.length() == 0) {
            showStatus("");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("对");
            builder.append(whisperTarget);
            // shorten the name with an ellipsis until it fits
            if (TextMetrics.getDefault().measureString(builder.toString()) >= 94) {
                // Each pass keeps one fewer original character and appends "..." again. If nothing
                // fits, the loop ends with the ellipsis alone.
                for (int i = builder.length() - 1; i >= 0; i--) {
                    builder.setLength(i);
                    builder.append("...");
                    if (TextMetrics.getDefault().measureString(builder.toString()) < 94) {
                        break;
                    }
                }
            }
            showStatus(builder.toString());
        }
    }

    @Override
    public final String getText() {
        return "";
    }

    @Override
    public final void onShow() {
        initUi();
        timer.stop();
        centerOnScreen();
        refreshTimer.startSeconds(60);
        EngineDispatcher.runOrPost(scrollTask);
    }

    @Override
    protected final void onUpdate(int delta) {
        super.onUpdate(delta);
        if (refreshTimer.isFinished()) {
            scrollLayout.scrollTo(scrollLayout.getScroll());
            refreshTimer.startSeconds(60);
        }
    }

    /**
     * Reads a byte count, then that many records of channel int, sender name and text. Each record
     * is built in tempBuffer, passed through formatMessage and then routed by channel.
     */
    public final void onMessagesReceived(Packet packet) {
        initUi();
        byte count = packet.readByte();

        for (int i = 0; i < count; i++) {
            int channel = packet.readInt();
            String name = packet.readString();
            String text = packet.readString();
            tempBuffer.setLength(0);
            // A named sender gets a colon in the channel's body colour, so sender "Bob" with text
            // "hi" becomes Bob, the coloured colon, then hi. An empty name leaves the text alone.
            if (name.length() != 0) {
                tempBuffer.append(name);
                HtmlTags.appendColor(tempBuffer, "：", (String) defaultColors.get(channel));
            }

            tempBuffer.append(text);
            String line = formatMessage(channel, tempBuffer.toString());
            // Channels 4 and 8 also go to the subtitle bar; a private message sets the highlight
            // on the world message box.
            switch (channel) {
                case 4:
                case 8:
                    GameScreen.subtitleBar.addLine(line);
                    break;
                case 128:
                    GameScreen.world.msgBox.setHighlight(true);
                    break;
            }
        }
    }

    /**
     * Success prints a thank-you line and starts the 10-second feedbackTimer that gates the next
     * GM message; failure prints nothing.
     */
    public final void onFeedbackReceived(Packet packet) {
        initUi();
        boolean success = packet.readBoolean();
        if (success) {
            formatMessage(512, "感谢您的热情参与，我们将尽快处理您提出的宝贵意见！");
            feedbackTimer.startSeconds(10);
        }
    }

    @Override
    public final void onHit(Widget widget, TouchEvent event) {
        try {
            if (hideButton == widget) {
                setShown(false);
            } else if (logButton == widget) {
                logPanel.setOpen(true);
            } else if (clearButton == widget) {
                clearConfirm.show("清除记录", "是否清除所有记录？", this);
            } else if (gmButton == widget) {
                if (!feedbackTimer.isFinished()) {
                    MessageOverlay.show("请耐心等待！");
                } else {
                    // A second tap on the GM button in a row is ignored, so selectChannel(512)
                    // does not print its prompt line again.
                    if (lastClicked != widget) {
                        selectChannel(512);
                    }
                }
            } else if (friendButton == widget) {
                FriendListScreen.reloadFriends();
                refreshTimer.startSeconds(60);
            } else if (nearbyButton == widget) {
                // Rebuilds the nearby list from every Monster among the game objects, using its
                // key id and name, then restarts the refresh timer.
                List list = new ArrayList();
                GameScreen.gameObjects.collect(list);
                nearbyList.clear();

                for (Sprite sprite : (List<Sprite>) list) {
                    if (sprite instanceof Monster) {
                        Monster monster = (Monster) sprite;
                        addPlayerEntry(false, monster.getKey().getId(), monster.name);
                    }
                }
                nearbyList.setMode(1);
                nearbyList.setLayout(Integer.MAX_VALUE, 1, 0, 10);
                refreshTimer.startSeconds(60);
            } else if (sendButton == widget) {
                // An empty draft sends nothing, and an over-limit draft only shows a warning; both
                // return before the draft is cleared.
                int length = inputBox.textWidth();
                if (length == 0) {
                    return;
                }
                if (length > maxInputLength) {
                    MessageOverlay.show("超出字符最大限制！");
                    return;
                }

                // echo private and GM messages locally
                if ((currentMode == 128 && whisperRoleId != -1 && !muted && whisperRoleId != Entity.current().id)
                        || (currentMode == 512 && feedbackTimer.isFinished() && inputBox.joinedText().trim().length() >= 10)) {
                    // The echo conditions mirror the send checks below, so a line is echoed only
                    // when it will be sent. The target name is written as a font tag carrying
                    // roleID and playerName, followed by the raw draft.
                    tempBuffer.setLength(0);
                    HtmlTags.appendColor(tempBuffer, "你对", "ffffff");
                    StringBuilder builder = tempBuffer;
                    String name = whisperTarget;
                    long roleId = whisperRoleId;
                    HtmlTags.appendTag(builder, "font", name, "fcolor=" + "ffffff", "line=default", "roleID=" + roleId, "playerName=" + name);
                    HtmlTags.appendColor(tempBuffer, "说：", "ffffff");
                    tempBuffer.append(messageBuffer);
                    formatMessage(currentMode, tempBuffer.toString());
                }

                // GM feedback ignores messageBuffer and sends the input box's joined text,
                // trimmed, which must be at least 10 characters long.
                String message = messageBuffer.toString();
                if (currentMode == 512) {
                    if (feedbackTimer.isFinished()) {
                        String text = inputBox.joinedText().trim();
                        if (text.length() < 10) {
                            MessageOverlay.show("您输入的字数太少或内容无效，请重新输入！");
                        } else {
                            ChatPacketHandler.send(text);
                        }
                    } else {
                        MessageOverlay.show("请耐心等待！");
                    }
                } else if (whisperRoleId == Entity.current().id && currentMode == 128) {
                    MessageOverlay.show("不能对自己说话！");
                } else {
                    sendChat(currentMode, message);
                }

                // Trumpet mode lasts for one message: after any send attempt, the mode and status
                // that onConfirm saved come back.
                if (currentMode == 8) {
                    currentMode = previousMode;
                    showStatus(savedInput);
                }

                // Every attempt that passes the length checks clears the draft, even when the send
                // was refused.
                trumpetButton.setSelected(false);
                messageBuffer.setLength(0);
                inputBox.clear();
                inputBox.setText("");
            } else if (emojiButton == widget) {
                emojiPanel.setOpen(true);
            } else if (inputBox == widget) {
                // Makes this screen the platform text listener, so typed text arrives through
                // setText.
                Platform.setListener(this);
            } else if (deleteButton == widget) {
                // If delete was released more than a second ago, the whole draft is cleared;
                // within that second, one character or one tag is removed.
                if (deleteTimer.isFinished()) {
                    messageBuffer.setLength(0);
                } else {
                    int index = messageBuffer.length();
                    if (index > 0) {
                        int childCount = inputBox.getChildCount() - 1;
                        Widget child;
                        if (childCount >= 0) {
                            child = inputBox.getChild(childCount);
                        } else {
                            child = null;
                        }

                        // a trailing link or markup tag is removed as a whole
                        boolean hasRoleItem = child instanceof RoleItem && ((RoleItem) child).roleId != -1;
                        // A tag is assumed when the last input child is a RoleItem with an id, or
                        // when '>' is the last or second-last character. The buffer is then cut
                        // back to just before the last '<', or emptied if there is none.
                        int len = index - 1;
                        index = messageBuffer.lastIndexOf(">");
                        if (hasRoleItem || index == len || index == len - 1) {
                            index = messageBuffer.lastIndexOf("<");
                            if (index >= 0) {
                                messageBuffer.setLength(index);
                            } else {
                                messageBuffer.setLength(0);
                            }

                            // After a tag is cut, the next typed text opens a new span.
                            tagPending = true;
                        } else {
                            messageBuffer.setLength(len);
                        }
                    }
                }

                // The input box is redrawn from the buffer on every delete tap, whether or not
                // anything was removed.
                inputBox.setText(messageBuffer.toString());
            } else if (menuButton == widget) {
                sideMenu.setOpen(true);
            } else if (channelTabs[0] == widget) {
                selectChannel(-1);
            } else if (channelTabs[1] == widget) {
                selectChannel(16);
            } else if (channelTabs[2] == widget) {
                selectChannel(256);
            } else if (channelTabs[3] == widget) {
                selectChannel(32);
            } else if (channelTabs[4] == widget) {
                selectChannel(64);
            } else if (channelTabs[5] == widget) {
                selectChannel(128);
            } else if (trumpetButton == widget) {
                selectChannel(8);
            }
            // Runs after the chain for every tap. Exact class checks pick RoleItem and TimedLabel
            // widgets, subclasses excluded. A RoleItem with templetId 0 opens the player menu
            // unless its id is -1 or the current player; any other RoleItem goes to the item
            // template, with hasItem set when itemId is not 0.
            Class widgetClass = widget.getClass(); {
                if (widgetClass == RoleItem.class) {
                    RoleItem roleItem = (RoleItem) widget;
                    if (roleItem.templetId == 0) {
                        long roleId = roleItem.roleId;
                        if (roleId != -1L && roleId != Entity.current().id) {
                            GameScreen.playerMenu.playSound(roleId, roleItem.label);
                        }
                        return;
                    }
                    long roleId = roleItem.roleId;
                    int templetId = roleItem.templetId;
                    long itemId = roleItem.itemId;
                    ItemGridPanel.cellTemplate.useItem(roleId, itemId != 0L, templetId, itemId);
                } else if (widgetClass == TimedLabel.class) {
                    TimedLabel timedLabel = (TimedLabel) widget;
                    GameScreen.playerMenu.playSound(timedLabel.timestamp, timedLabel.getText());
                }
            }
        } finally {
            lastClicked = widget;
        }
    }

    @Override
    protected final void paintSelf(Renderer renderer, int x, int y, int offset) {
        super.paintSelf(renderer, x, y, offset);
        renderer.setColor(0);
        renderer.setStrokeWidth(200);
        renderer.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
        renderer.setColor(4075043);
        renderer.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), 80);
        renderer.fillRect(0.0F, screenHeight - 86, EngineDispatcher.getScreenWidth(), 86);
        renderer.fillRect((float) (screenWidth + x - 210), (float) (y + 80), 4, screenHeight - 86 - 80);
        renderer.setStrokeWidth(255);
        SpriteImage path = ImageCache.getImage(4744);
        if (path != null) {
            path.drawFrame(renderer, screenWidth + x - path.getImageWidth() - 2, y + 2, 0);
        }

        // x, y and offset are reused for a filled and outlined 100 px box: 85 px right, at the
        // input box's y and with its height.
        x += 85;
        y = inputBox.getY() + y;
        offset = inputBox.getHeight();
        renderer.setColor(0);
        renderer.fillRect((float) x, (float) y, 100, offset);
        renderer.setColor(8216921);
        renderer.strokeRect((float) x, (float) y, 100, offset);
        renderer.setStrokeWidth(255);
    }

    @Override
    public final void setText(String text) {
        if (text != null && text.length() != 0) {
            text = text.replace('<', '＜').replace('>', '＞');
            // A span is needed when tagPending is set or the buffer has no '<' yet. Typing "hi"
            // into an empty buffer wraps it in a white span; "!" typed next is appended raw.
            if (!tagPending) {
                tagPending = messageBuffer.indexOf("<") < 0;
            }
            if (currentMode == 8) {
                if (tagPending) {
                    messageBuffer.append(HtmlTags.color(text, "ffffff"));
                    tagPending = false;
                } else {
                    messageBuffer.append(text);
                }
            } else if (tagPending) {
                messageBuffer.append(HtmlTags.color(text, "ffffff"));
                tagPending = false;
            } else {
                messageBuffer.append(text);
            }
            inputBox.setText(messageBuffer.toString());
        }
    }

    /** The item popup's name for {@link #appendItemLink}. */
    public final void insertItemLink(String label, long roleId, boolean hasItem, int templetId, long itemId) {
        appendItemLink(label, roleId, hasItem, templetId, itemId);
    }

    /**
     * Needs a label containing a "<font" tag. Without hasItem, itemId is written as 0. Label
     * "<font c>Sword</font>" becomes "<font line=default roleID=r templetID=t itemID=i
     * c>[Sword</font>]".
     */
    public final void appendItemLink(String label, long roleId, boolean hasItem, int templetId, long itemId) {
        String value;
        if (!hasItem) {
            itemId = 0L;
        }
        tempBuffer.setLength(0);
        value = " line=default roleID=" + roleId + " templetID=" + templetId + " itemID=" + itemId;
        tempBuffer.append(label);
        int start = tempBuffer.indexOf("<font");
        int keyEnd = start + "<font".length();
        int insertStart = tempBuffer.indexOf(">", keyEnd) + 1;
        // '[' goes in first, at the later index, so the earlier keyEnd offset is still valid when
        // the attributes are inserted.
        tempBuffer.insert(insertStart, '[');
        tempBuffer.insert(keyEnd, value);
        messageBuffer.append(tempBuffer);
        messageBuffer.append(']');
        inputBox.setText(messageBuffer.toString());
        tagPending = true;
    }

    @Override
    public final void onDeny() {
        trumpetButton.setSelected(false);
    }

    /**
     * Shows the screen, passes through world (mode 16, draft cleared, world status), then widens
     * the view to all channels and selects the matching first tab.
     */
    public final void resetToWorld() {
        setShown(true);
        selectChannel(16);
        selectChannel(-1);
        channelTabs[0].setSelected(true);
    }

    /**
     * Refills the friend list, not the nearby list, from FriendDetailPanel entries, using each
     * player's id and title.
     */
    public final void setNearbyList(List list) {
        friendList.clear();
        for (FriendDetailPanel friend : (List<FriendDetailPanel>) list) {
            addPlayerEntry(true, friend.getPlayer().id, friend.getPlayer().title);
        }
        friendList.setMode(1);
        friendList.setLayout(Integer.MAX_VALUE, 1, 0, 10);
    }

    @Override
    public final void onRelease(Widget component, TouchEvent event) {
        if (deleteButton == component) {
            deleteTimer.startSeconds(1);
        }
    }

    @Override
    public final void onHide() {
        timer.stop();
        ItemListPacketHandler.instance.clearItems();
        GameScreen.world.setActive(true);
    }
}
