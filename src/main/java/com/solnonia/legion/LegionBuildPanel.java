/*
 * Shows a legion's build page: its details, builds left, cooldown, applicant and history lists,
 * and a lucky-number sign-in. A build runs as a chain. BuildButtonHandler checks buildCount,
 * showBuildConfirm words a silver or gold prompt from buildCurrency, and ConfirmDialogListener
 * calls sendBuildRequest. onBuildResult then reads the server's answer into the costs, progress
 * bar, cooldown and count. onSignResponse fills the reward list, sign button and lucky timer,
 * whose expiry calls onFinish to ask for fresh guild info. initComponents must run before
 * showInfo, paintSelf or the list methods, since it creates infoText, entryList and memberList.
 */
package com.solnonia.legion;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.Callback;
import com.solnonia.config.CountdownTimer;
import com.solnonia.dispatch.handlers.LegionPacketHandler;
import com.solnonia.throttle.UpdateThrottle;
import com.solnonia.legion.apply.ApplicationPanel;
import com.solnonia.legion.apply.MemberEntry;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.ProgressBar;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.listener.EventListener;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.text.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class LegionBuildPanel extends SimpleWidget implements Callback {
    /**
     * 120 seconds expressed in milliseconds, 120000.
     */
    public static final long INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(120L);
    /**
     * Together with chosenNumber, decides the sign button's label, the status line in paintSelf,
     * whether onSignResponse reads a reward list and how it treats the lucky timer.
     */
    private boolean signedToday;
    private int chosenNumber;
    /**
     * Drawn by paintSelf; zero or less shows the no-record line instead of a number.
     */
    private int lastLuckyCount;
    TextLabel2 buildButton; //按钮
    /**
     * Builds left today: BuildButtonHandler refuses at zero or less, and onBuildResult lowers it
     * by one per success, never below zero.
     */
    int buildCount;
    int silverCost;
    int goldCost;
    public int expGainSilver;
    public int expGainGold;
    TextLabel2 signButton; //签到
    /**
     * In onBuildResult 0 means silver and 1 gold; showBuildConfirm treats every non-zero value as
     * gold.
     */
    int buildCurrency;
    public ApplicationPanel selectedEntry;
    GridListView entryList;
    RichTextView infoText;
    public MemberEntry legionData;
    GridListView memberList;
    public long timestamp;
    CountdownTimer buildTimer;
    private final EventListener buildListener;
    CountdownTimer cooldownTimer;
    private ConfirmDialog silverDialog; //银子弹窗
    private ConfirmDialog goldDialog; //金币弹窗
    /**
     * Shared by both dialogs, so confirming either one sends buildCurrency as it stands.
     */
    private final ConfirmCallback dialogListener;
    CountdownTimer luckyTimer; //幸运倒计时
    SignInScreen signState;
    RewardListScreen listPanel;
    TextLabel2 editButton;
    public String notice;
    private EmptyEventListener editListener;
    public UpdateThrottle donationPanel;
    /**
     * Created and placed in the constructor, unlike the children made lazily by initComponents.
     */
    public ProgressBar panel; //进度条

    /**
     * The progress bar is the only child added here; the remaining widgets come from
     * initComponents.
     */
    public LegionBuildPanel() {
        super();
        this.selectedEntry = null;
        this.entryList = null;
        this.infoText = null;
        this.legionData = new MemberEntry(true);
        this.memberList = null;
        this.timestamp = 0L;
        this.buildTimer = new CountdownTimer(false, true);
        this.buildListener = new BuildButtonHandler(this);
        this.cooldownTimer = new CountdownTimer(false, true);//冷却CD
        this.silverDialog = new ConfirmDialog();
        this.goldDialog = new ConfirmDialog();
        this.dialogListener = new ConfirmDialogListener(this);
        this.luckyTimer = new CountdownTimer(false, true);//幸运CD
        this.signState = new SignInScreen();
        this.listPanel = new RewardListScreen();
        this.editButton = null;
        this.notice = "";
        this.editListener = new LegionRenameAction(this);
        this.donationPanel = new UpdateThrottle();
        (this.panel = new ProgressBar()).setSize(192, 16);
        this.addChild(this.panel);
        this.panel.setPosition(117, 150);
    }

    /**
     * Sends packet 2817 with the currency as an int and shows a tip dialog, which onBuildResult
     * hides when the answer arrives.
     */
    public static void sendBuildRequest(final int currency) {
        final Message2 newPacket = PacketSender.newPacket(2817);
        newPacket.writeInt(currency);
        ServerManager.sendToGame(newPacket);
        TipDialog.show();
    }

    /**
     * Restarts the build cooldown from a count of milliseconds.
     */
    public final void updateCooldown(final long millis) {
        this.cooldownTimer.startMillis(millis);
    }

    /**
     * Reads in fixed order: a boolean, the chosen number, then, only if the number is positive or
     * the boolean false, a count, that many reward lines and a message, then the last lucky number
     * and a long remaining time. For example, signedToday true with chosenNumber 0 skips the list
     * block, labels the button for signing in, and starts the lucky timer with this panel as
     * callback when the remaining time is above zero.
     */
    public final void onSignResponse(final DataReader reader) {
        this.signedToday = reader.readBoolean();
        this.chosenNumber = reader.readInt();
        // The reward list is replaced only in this case; otherwise its previous lines stay.
        if (this.chosenNumber > 0 || !this.signedToday) {
            this.listPanel.rewardList.removeAll();
            final int count = reader.readInt();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    final String line = reader.readString();
                    final RichTextView item = new RichTextView();
                    item.setText(line);
                    this.listPanel.rewardList.addChild(item);
                }
            } else {
                // A count of zero or less gives a single placeholder line instead of rewards.
                final RichTextView emptyItem = new RichTextView();
                emptyItem.setText("目前没有人中奖！");
                this.listPanel.rewardList.addChild(emptyItem);
            }
            this.listPanel.setMessage(reader.readString());
        }
        if (this.signedToday && this.chosenNumber <= 0) {
            this.signButton.setText("幸运签到");
        } else {
            this.signButton.setText("幸运列表");
        }
        this.lastLuckyCount = reader.readInt();
        final long remaining = reader.readLong();
        // With signedToday false the timer is started at zero seconds; with it true and no time
        // left, the timer is left as it was.
        if (this.signedToday) {
            if (remaining > 0L) {
                this.luckyTimer.start(remaining, this);
            }
        } else {
            this.luckyTimer.startSeconds(0);
        }
    }

    /**
     * A zero status byte means the server answered the build; any other byte is followed by a
     * message string shown as is. The reads below must keep the server's order: flag, cooldown,
     * progress gain, next silver cost, silver exp, next gold cost, gold exp.
     */
    public final void onBuildResult(final Packet packet) {
        if (packet.readByte() == 0) {
            if (packet.readBoolean()) {
                // The message uses the costs before setBuildCosts replaces them, so it shows what
                // this build charged; currency values other than 0 and 1 show no message.
                if (this.buildCurrency == 0) {
                    MessageOverlay.show("建设成功，消耗" + this.silverCost + "银币");
                } else if (this.buildCurrency == 1) {
                    MessageOverlay.show("建设成功，消耗" + this.goldCost + "金币");
                }
                final long cooldown = packet.readLong();
                this.cooldownTimer.startMillis(cooldown);
                final MemberEntry legionData = this.legionData;
                // The gain is added to lastLoginTime, which with joinTime drives the bar; for
                // example 300 plus a gain of 50 sets progress 350 against joinTime.
                legionData.lastLoginTime += packet.readInt();
                this.panel.setProgress(this.legionData.lastLoginTime, this.legionData.joinTime);
                final int nextSilverCost = packet.readInt();
                this.expGainSilver = packet.readInt();
                final int nextGoldCost = packet.readInt();
                this.expGainGold = packet.readInt();
                this.setBuildCosts(nextSilverCost, nextGoldCost);
                --this.buildCount;
                if (this.buildCount < 0) {
                    this.buildCount = 0;
                }
            } else {
                // On a refused build the new cooldown is started and its text appended to the wait
                // message.
                final long cooldown = packet.readLong();
                this.cooldownTimer.startMillis(cooldown);
                MessageOverlay.show("耐心等待过冷却时间过后操作！还差:" + this.cooldownTimer);
            }
        } else {
            MessageOverlay.show(packet.readString());
        }
        // Runs on every branch, closing the tip dialog opened by sendBuildRequest.
        TipDialog.hideTip();
    }

    /**
     * Draws background 4967 when the cache has it, a white frame padded 5 px around infoText, then
     * the legion's fields at fixed offsets; infoText must already exist.
     */
    @Override
    public final void paintSelf(final Renderer g, final int x, final int y, final int anchor) {
        ImageCache.getInstance();
        final SpriteImage background = ImageCache.getImage(4967);
        if (background != null) {
            background.drawFrame(g, x, y, 0);
        }
        g.setColor(16777215);
        g.strokeRect((float) (this.infoText.getX() + x - 5), (float) (this.infoText.getY() + y - 5), 290, 100);
        g.drawText(this.legionData.memberName, x + 140 - 20, y + 104 - 80, 0);
        g.drawText((int) this.legionData.memberCount + " / " + (int) this.legionData.maxMembers, x + 140 - 20, y + 135 - 80, 0);
        g.drawText("" + (int) this.legionData.contribution, x + 140 - 20, y + 163 - 80, 0);
        g.drawText(this.legionData.title, x + 350 - 20, y + 104 - 80, 0);
        // One slot draws one line; two or more draw only the first two.
        if (this.legionData.slots.size() > 0 && this.legionData.slots.size() < 2) {
            g.drawText((String) this.legionData.slots.get(0), x + 350 - 20, y + 132 - 80, 0);
        } else if (this.legionData.slots.size() > 1) {
            g.drawText((String) this.legionData.slots.get(0), x + 350 - 20, y + 132 - 80, 0);
            g.drawText((String) this.legionData.slots.get(1), x + 350 - 20, y + 163 - 80, 0);
        }
        g.drawText(this.buildCount + "次", x + 140 - 20, y + 193 - 80, 0);
        g.drawText(this.cooldownTimer.toString(), x + 350 - 20, y + 193 - 80, 0);
        // Counts are divided by 10 in integer arithmetic before the percent sign, so 455 is drawn
        // as 45%.
        g.drawText(this.legionData.maxCount / 10 + "%", x + 535 - 20, y + 120 - 80, 0);
        g.drawText(this.legionData.currentCount / 10 + "%", x + 690 - 20, y + 120 - 80, 0);
        g.drawText(this.luckyTimer.toString(), x + 578, y + 185, 0);
        // A positive chosen number wins; otherwise signedToday picks between the two other lines.
        if (this.chosenNumber > 0) {
            g.drawText("自选数字：" + this.chosenNumber, x + 630, y + 215, 0);
        } else if (this.signedToday) {
            g.drawText("本轮未签到", x + 630, y + 215, 0);
        } else {
            g.drawText("活动还没开始", x + 630, y + 215, 0);
        }
        if (this.lastLuckyCount <= 0) {
            g.drawText("没有开奖记录", x + 455, y + 215, 0);
        } else {
            g.drawText("上轮幸运数字：" + this.lastLuckyCount, x + 455, y + 215, 0);
        }
    }

    /**
     * Removes infoText first so it is never added twice; a null or empty string leaves it removed.
     * Longer text is cut to 40 characters, so a 55-character notice shows its first 40, and
     * wrapped at 280 px.
     */
    public final void showInfo(final String s) {
        this.removeChild(this.infoText);
        if (s != null && s.length() > 0) {
            String substring = s;
            if (s.length() > 40) {
                substring = s.substring(0, 40);
            }
            this.infoText.setWrappedText(TextMetrics.getDefault(), substring, 280);
            this.addChild(this.infoText);
        }
    }

    @Override
    protected final void onUpdate(final int value) {
        super.onUpdate(value);
    }

    public final void setBuildCosts(final int silverCost, final int goldCost) {
        this.silverCost = silverCost;
        this.goldCost = goldCost;
    }

    /**
     * Adds a name only when fewer than two are stored and it is not already among them; the while
     * body returns on its first pass. Every other case, such as null or empty input, or adding C
     * to a list holding A and B, leaves the list unchanged.
     */
    public final void addMember(final String s) {
        if (s != null && s.length() > 0) {
            if (this.legionData.slots.size() < 2 && !this.hasMember(s)) { //检查成员数量 < 2;
                while (true) {
                    this.legionData.slots.add(s);
                    return;
                }
            }
            final Iterator<String> iterator = this.legionData.slots.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(s)) {
                    return;
                }
            }
        }
    }

    /**
     * Acts only for the sign button, using the same test as its label: signed with no chosen
     * number opens the sign-in screen, anything else the reward list.
     */
    final void onSignButtonClicked(final Widget widget) {
        if (this.signButton == widget) {
            if (this.signedToday && this.chosenNumber <= 0) {
                this.signState.setVisible(true);
            } else {
                this.listPanel.setVisible(true);//幸运列表信息
            }
        }
    }

    /**
     * Called back by the lucky timer started in onSignResponse; guild info is requested only while
     * the panel is visible.
     */
    @Override
    public final void onFinish() {
        if (this.isVisible()) {
            LegionPacketHandler.requestGuildInfo();
        }
    }

    public final void setBuildCount(final int buildCount) {
        this.buildCount = buildCount;
    }

    /**
     * Linear scan with equals; addMember uses it to keep names unique.
     */
    public final boolean hasMember(final String s) {
        final ArrayList<String> names = this.legionData.slots;
        for (int size = names.size(), i = 0; i < size; ++i) {
            if (names.get(i).equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the panel to background 4967 and creates each child only while it is still null, so
     * repeated calls add no second copies. infoText is created but stays detached until showInfo
     * gets a non-empty string, and the build button gets the listener made in the constructor.
     */
    public final void initComponents() {
        final SpriteImage spriteImage = ImageCache.load(4967, true);
        this.setSize(spriteImage.getImageWidth(), spriteImage.getImageHeight());
        if (this.entryList == null) {
            (this.entryList = new GridListView()).setSize(420, 110);
            this.entryList.setPosition(10, 245);
            this.addChild(this.entryList);
        }
        if (this.infoText == null) {
            (this.infoText = new RichTextView()).setPosition(455, 80);
        }
        if (this.memberList == null) {
            (this.memberList = new GridListView()).setSize(275, 85);
            this.memberList.setPosition(455, 280);
            this.addChild(this.memberList);
        }
        if (this.signButton == null) {
            (this.signButton = new TextLabel2("幸运签到")).setPosition(455, 180);
            this.addChild(this.signButton);
        }
        if (this.buildButton == null) {
            (this.buildButton = new TextLabel2()).setText("建设");
            this.addChild(this.buildButton);
            this.buildButton.setPosition(320, 145);
            this.buildButton.setTouchListener(this.buildListener);
        }
    }

    /**
     * ArrayList.remove(Object) drops the first equal name; an absent name changes nothing.
     */
    public final void removeMember(final String s) {
        this.legionData.slots.remove(s);
    }

    /**
     * The edit button is created once with the rename listener but added to the panel on every
     * call.
     */
    public final void showEditButton() {
        if (this.editButton == null) {
            (this.editButton = new TextLabel2()).setText("修改");
            this.editButton.setTouchListener(this.editListener);
            this.editButton.setImages(3704, 2142);
            this.editButton.setPosition(650, 180);
        }
        this.addChild(this.editButton);
    }

    /**
     * Rebuilds applicant rows from legionData: the view is emptied, rebuildEntries refreshes the
     * model, then each panel is refreshed and added in list order.
     */
    public final void refreshMemberList() {
        this.entryList.removeAll();
        this.legionData.rebuildEntries();
        for (int size = this.legionData.applicantPanels.size(), i = 0; i < size; ++i) {
            final ApplicationPanel entry = (ApplicationPanel) this.legionData.applicantPanels.get(i);
            entry.refresh();
            this.entryList.addChild(entry);
        }
        this.entryList.setAlignment(1);
        this.entryList.scrollTo(100);
    }

    /**
     * Empties both model lists and the view together so they stay matched.
     */
    public final void clearList() {
        this.legionData.applicants.clear();
        this.legionData.applicantPanels.clear();
        this.entryList.removeAll();
    }

    /**
     * selectedEntry must be set; it is removed from the panel list, its key from the applicants,
     * and its row from the view.
     */
    public final void removeSelectedEntry() {
        this.legionData.applicantPanels.remove(this.selectedEntry);
        this.legionData.applicants.remove(this.selectedEntry.getKey());
        this.entryList.removeChild(this.selectedEntry);
        this.entryList.setAlignment(1);
        this.entryList.scrollTo(100);
    }

    /**
     * Every pendingList entry must be a RichTextView, since each is cast; the view is then
     * scrolled with Integer.MAX_VALUE as the offset.
     */
    public final void refreshHistoryList() {
        this.memberList.removeAll();
        for (int size = this.legionData.pendingList.size(), i = 0; i < size; ++i) {
            this.memberList.addChild((RichTextView)this.legionData.pendingList.get(i));
        }
        this.memberList.setAlignment(1);
        this.memberList.scrollTo(Integer.MAX_VALUE);
    }

    public final void resetDonation() {
        this.donationPanel.reset();
    }

    /**
     * Guild info is always requested; member info is requested with the throttle's version, and
     * true returned, only when the throttle says a check is due.
     */
    public final boolean donate() {
        LegionPacketHandler.requestGuildInfo();
        if (this.donationPanel.shouldCheck()) {
            LegionPacketHandler.requestMemberInfo(this.donationPanel.getVersion());
            return true;
        }
        return false;
    }

    /**
     * Currency 0 builds a silver prompt from silverCost and expGainSilver; any other value builds
     * a gold prompt from goldCost and expGainGold. Only the leading phrase goes through
     * Strings.translate, so silverCost 500 and expGainSilver 20 put 500银币 and 20经验 into the silver
     * dialog's text.
     */
    final void showBuildConfirm() {
        boolean b = false;
        if (this.buildCurrency == 0) {
            b = true;
        }
        final String string = Strings.translate("本次军团建设将消耗") + (b ? (this.silverCost + "银币") : (this.goldCost + "金币")) + ",获得" + (b ? this.expGainSilver : this.expGainGold) + "经验,是否继续?";
        if (b) {
            this.silverDialog.show("建设军团", string, this.dialogListener);
            return;
        }
        this.goldDialog.show("建设军团", string, this.dialogListener);
    }

    // Other spellings LegionScreen, its listeners and LegionPacketHandler call
    public final void prepare() { this.initComponents(); }
    public final void refresh() { this.refreshMemberList(); }
    public final void showLeaderControls() { this.showEditButton(); }
    public final void enableLeaderControls() { this.showEditButton(); }
    final void handleClick(final Widget widget) { this.onSignButtonClicked(widget); }
    /**
     * Goes straight to the confirm dialog, without the buildCount check BuildButtonHandler makes.
     */
    final void startBuild() { this.showBuildConfirm(); }
    public final void setAnnouncementText(final String s) { this.showInfo(s); }
    /** The 2804 reply's first trailing byte is the number of builds left today. */
    public final void setSignState(final int buildCount) { this.setBuildCount(buildCount); }
}
