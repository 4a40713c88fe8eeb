/*
 * Builds the legion request packets and parses the server's replies for the same opcodes into the
 * build panel, the apply list screens and the worship screen. Each outgoing method takes an opcode
 * from PacketSender.newPacket, appends its arguments in wire order and sends through
 * ServerManager.sendToGame or ProtocolHandler.sendRequest. Most also call TipDialog.show, and the
 * matching reply branch in handleMessage calls TipDialog.hideTip. Replies are read strictly in the
 * order the server wrote them, so one skipped or reordered read shifts every later field. List
 * replies reuse cached entries by index, append new ones and trim leftovers at a -1 terminator.
 * The role field carries the value sent by transferRole into the handling of its 2812 reply.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.guide.TaskManager;
import com.solnonia.legion.ApplyListScreen;
import com.solnonia.legion.LegionBuildPanel;
import com.solnonia.legion.TributeListPanel;
import com.solnonia.legion.WorshipScreen;
import com.solnonia.legion.apply.ApplyEntry;
import com.solnonia.config.Record;
import com.solnonia.legion.apply.MemberPage;
import com.solnonia.config.Entity;
import com.solnonia.legion.apply.MemberEntry;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.TextMetrics;

import java.text.SimpleDateFormat;

public final class LegionPacketHandler {

    /**
     * Single shared instance. handleMessage and transferRole are instance methods because they use
     * the role field; every other member is static.
     */
    public static final LegionPacketHandler instance = new LegionPacketHandler();
    /**
     * Holds the role from the most recent transferRole call and is read when the 2812 reply
     * arrives. It keeps only the latest value, so two transfers in flight share it.
     */
    public byte role;

    /**
     * Sends opcode 2811 with an empty body and shows the waiting tip. On success the 2811 branch
     * of handleMessage clears both lists, resets donation state and switches to the apply list
     * panel.
     */
    public static void quitGuild() {
        ServerManager.sendToGame(PacketSender.newPacket(2811));
        TipDialog.show();
    }

    /**
     * Sends 2861 with one int through ProtocolHandler.sendRequest instead of ServerManager. No tip
     * is shown here, but the 2861 reply still calls TipDialog.hideAll.
     */
    public static void selectNumber(int number) {
        Message2 packet = PacketSender.newPacket(2861);
        packet.writeInt(number);
        ProtocolHandler.sendRequest(packet);
    }

    /**
     * Sends 2803 with the id as a long; handleMemberList parses the reply. The successful 2809 and
     * 2812 replies also call this, passing the legionId stored on the apply list screen, so the
     * roster reloads after those changes.
     */
    public static void requestMembers(long entityId) {
        Message2 packet = PacketSender.newPacket(2803);
        packet.write(entityId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2808 with one string. The reply fills the apply list panel's single searchResult entry
     * and then shows it.
     */
    public static void updateInfo(String text) {
        Message2 packet = PacketSender.newPacket(2808);
        packet.write(text);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Writes the tab index, the role and the recipient id in that order. It stores role before
     * sending so that the reply, which carries no role, can decide whether to add or remove the
     * applicant's name on the build panel.
     */
    public final void transferRole(byte tabIndex, byte role, long recipientId) {
        Message2 packet = PacketSender.newPacket(2812);
        packet.write(tabIndex);
        packet.write(role);
        packet.write(recipientId);
        this.role = role;
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2814 with a short followed by a long; handleRankSetting parses the reply.
     */
    public static void sendRankSetting(short level, long cost) {
        Message2 packet = PacketSender.newPacket(2814);
        packet.writeShort(level);
        packet.write(cost);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2853 with an empty body and no waiting tip. The reply is passed to
     * WorshipScreen.readNotice when that screen exists.
     */
    public static void requestRoster() {
        Message2 packet = PacketSender.newPacket(2853);
        ServerManager.sendToGame(packet);
    }

    /**
     * Sends 2852 with one int through ProtocolHandler. The reply is read by
     * WorshipScreen.readSacrificeResult.
     */
    public static void sendIndex(int index) {
        Message2 packet = PacketSender.newPacket(2852);
        packet.writeInt(index);
        ProtocolHandler.sendRequest(packet);
    }

    /**
     * Sends 2804 with the id; handleGuildInfo parses the reply. A successful 2800 reply calls this
     * with the value held in the build panel's donationPanel.
     */
    public static void requestMemberInfo(long entityId) {
        Message2 packet = PacketSender.newPacket(2804);
        packet.write(entityId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Parses the 2803 reply into applyListScreen.applyList. Cached ApplyEntry rows are overwritten
     * in place by index, missing rows are appended, and rows past the received count are removed,
     * so the list ends with exactly the received members. Example: with 5 cached rows and 3
     * members received, indices 0 to 2 are reused, then the -1 read at index 3 removes rows 4 and
     * 3.
     */
    private static void handleMemberList(Packet packet) {
        ApplyListScreen applyListScreen = GameScreen.legionScreen.getApplyListScreen();
        byte errorCode = packet.readByte();
        // Zero means success. Any other value is followed only by an error string, which is shown
        // in the overlay.
        if (errorCode == 0) {
            GameScreen.legionScreen.getApplyListScreen().throttle.set(packet.readLong());
            // Stored in the shared static GameScreen.paused. When it is true the apply hint is
            // shown before the list is read.
            GameScreen.paused = packet.readBoolean();
            if (GameScreen.paused) {
                GameScreen.legionScreen.showApplyHint();
            }
            // memberIndex starts at 0 and only grows, so the while condition stays true; the loop
            // ends only through the break at the -1 rank.
            int memberIndex = 0;
            // the member list ends with a rank of -1
            while (memberIndex >= 0) {
                byte memberRank = packet.readByte();
                if (memberRank != -1) {
                    Record memberEntry;
                    if (memberIndex < applyListScreen.entries.size()) {
                        memberEntry = ((ApplyEntry) applyListScreen.entries.get(memberIndex)).getApplicant();
                    } else {
                        memberEntry = new Record();
                        ApplyEntry applyEntry = new ApplyEntry();
                        applyEntry.setApplicant(memberEntry);
                        applyEntry.setIcons(5378, 2457);
                        applyListScreen.entries.add(applyEntry);
                    }
                    // Fields are read in wire order: rank, id, title, name, level, contribution,
                    // total contribution and online flag.
                    memberEntry.subKind = memberRank;
                    memberEntry.id = packet.readLong();
                    memberEntry.title = packet.readString();
                    memberEntry.name = packet.readString();
                    memberEntry.level = packet.readShort();
                    memberEntry.count = packet.readInt();
                    memberEntry.total = packet.readInt();
                    memberEntry.done = packet.readBoolean();
                    // The wire carries a last-online time only for offline members. For online
                    // members lastOnlineTime and lastOnlineText are not written here.
                    if (!memberEntry.done) {
                        memberEntry.time = packet.readLong();
                        long timestamp = memberEntry.time;
                        // Formats the millisecond timestamp as year-month-day in the default time
                        // zone. For example, 0L gives 1970-01-01 under UTC.
                        memberEntry.note = new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(timestamp));
                    }
                } else {
                    if (applyListScreen.entries.size() > memberIndex) {
                        // Removes from the last index down to memberIndex so the indices still to
                        // be removed stay valid.
                        for (int j = applyListScreen.entries.size() - 1; j >= memberIndex; --j) {
                            applyListScreen.entries.remove(j);
                        }
                    }
                    break;
                }
                ++memberIndex;
            }
            // Runs once, after the list has been fully rebuilt and trimmed.
            applyListScreen.refreshApplies();
        } else {
            MessageOverlay.show(packet.readString());
        }
        // Reached on both the success and the error path, so the tip shown by requestMembers is
        // always closed.
        TipDialog.hideTip();
    }

    /**
     * Writes the literal 1 ahead of the name, then sends 2800. The 2800 reply sets loadingFinished
     * and requests member info.
     */
    public static void createGuild(String name) {
        Message2 packet = PacketSender.newPacket(2800);
        packet.write(1);
        packet.write(name);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2860 with an empty body and no tip. The reply is passed, as a Packet, to
     * LegionBuildPanel.onSignResponse.
     */
    public static void requestGuildInfo() {
        Message2 packet = PacketSender.newPacket(2860);
        ServerManager.sendToGame(packet);
    }

    /**
     * Sends 2801 with the target id. A successful reply marks the apply list panel's
     * selectedLegion as applied and redraws the current page.
     */
    public static void applyToGuild(long guildId) {
        Message2 packet = PacketSender.newPacket(2801);
        packet.write(guildId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Parses the 2804 reply. Its first boolean, stored in GameScreen.loadingFinished, chooses the
     * path: when it is false nothing else is read and the apply list panel is shown. Otherwise the
     * method reads, in order, the legion fields, the member names, the history lines, a
     * -1-terminated applicant list and the sign-in and build values, then shows the build panel.
     */
    private static void handleGuildInfo(Packet packet) {
        // Index into applicants. It is declared before the branch because the terminator loop at
        // the end uses it.
        int memberIndex = 0;
        GameScreen.loadingFinished = packet.readBoolean();
        if (GameScreen.loadingFinished) {
            LegionBuildPanel legionBuildPanel = GameScreen.legionScreen.getBuildPanel();
            // Despite its name, this holds the panel's shared LegionEntry, and every field below
            // is written into that object.
            MemberEntry memberEntry = legionBuildPanel.legionData;
            // The first long goes into donationPanel. This is the same value that the 2800 reply
            // passes back to requestMemberInfo.
            GameScreen.legionScreen.getBuildPanel().donationPanel.set(packet.readLong());
            memberEntry.memberName = packet.readString();
            memberEntry.legionNumber = packet.readLong();
            memberEntry.title = packet.readString();
            memberEntry.contribution = packet.readShort();
            memberEntry.joinTime = packet.readLong();
            memberEntry.lastLoginTime = packet.readLong();
            memberEntry.maxMembers = packet.readShort();
            memberEntry.memberCount = packet.readShort();
            memberEntry.maxCount = packet.readShort();
            memberEntry.currentCount = packet.readShort();
            memberEntry.notice = packet.readString();
            GameScreen.legionScreen.getBuildPanel().showInfo(memberEntry.notice);
            // The count is a signed byte, so a value above 127 reads as negative and the loop runs
            // zero times.
            byte memberNameCount = packet.readByte();
            memberEntry.slots.clear();
            for (int i = 0; i < memberNameCount; i++) {
                String memberName = packet.readString();
                GameScreen.legionScreen.getBuildPanel().addMember(memberName);
            }
            // History lines reuse the RichTextView objects in pendingList by index and are laid
            // out at width 280 with the default metrics. Extras are trimmed afterwards. Example:
            // with 4 cached lines and 2 received, size counts down to 3 and then 2, removing both
            // indices before stopping at 1.
            byte historyCount = packet.readByte();
            for (int i = 0; i < historyCount; i++) {
                RichTextView historyLine;
                if (i < memberEntry.pendingList.size()) {
                    historyLine = (RichTextView) memberEntry.pendingList.get(i);
                } else {
                    historyLine = new RichTextView();
                    memberEntry.pendingList.add(historyLine);
                }
                String historyText = packet.readString();
                historyLine.setRichText(TextMetrics.getDefault(), historyText, 280);
            }
            if (memberEntry.pendingList.size() > historyCount) {
                int size = memberEntry.pendingList.size();
                while (--size >= historyCount) {
                    memberEntry.pendingList.remove(size);
                }
            }
            legionBuildPanel.refreshHistoryList();
            // the applicant list ends with a level of -1
            while (memberIndex >= 0) {
                short applicantLevel = packet.readShort();
                if (applicantLevel != -1) {
                    Record record;
                    if (memberIndex < memberEntry.applicants.size()) {
                        record = (Record) memberEntry.applicants.get(memberIndex);
                    } else {
                        record = new Record();
                        memberEntry.applicants.add(record);
                    }
                    record.level = applicantLevel;
                    record.name = packet.readString();
                    record.id = packet.readLong();
                    memberIndex++;
                    continue;
                }
                if (memberEntry.applicants.size() > memberIndex) {
                    int size = memberEntry.applicants.size();
                    while (--size >= memberIndex) {
                        memberEntry.applicants.remove(size);
                    }
                }
                break;
            }
            // The trailing values are read into locals first and applied afterwards. Wire order is
            // sign state, last sign-in time, first cost, silver gain, second cost, gold gain.
            byte signState = packet.readByte();
            long lastSignIn = packet.readLong();
            int cost1 = packet.readInt();
            legionBuildPanel.expGainSilver = packet.readInt();
            int cost2 = packet.readInt();
            legionBuildPanel.expGainGold = packet.readInt();
            legionBuildPanel.setSignState(signState);
            legionBuildPanel.updateCooldown(lastSignIn);
            legionBuildPanel.setBuildCosts(cost1, cost2);
            legionBuildPanel.refreshMemberList();
            // Passes lastLoginTime and joinTime, which were read earlier in the reverse order.
            legionBuildPanel.panel.setProgress(memberEntry.lastLoginTime, memberEntry.joinTime);
            GameScreen.legionScreen.showScreen(legionBuildPanel);
            // Leader controls are enabled only when the current entity's title equals the title
            // just read into legionData.
            if (Entity.current().title.equals(legionBuildPanel.legionData.title)) {
                GameScreen.legionScreen.getBuildPanel().enableLeaderControls();
            }
        } else {
            GameScreen.legionScreen.showScreen(GameScreen.legionScreen.getApplyListPanel());
        }
        // Hides the tip on both branches.
        TipDialog.hideTip();
    }

    /**
     * Sends 2813 with the content. On success the reply copies the build panel's own notice field
     * into legionData.notice rather than using this argument; on failure it redisplays the stored
     * notice.
     */
    public static void publishNotice(String content) {
        Message2 packet = PacketSender.newPacket(2813);
        packet.write(content);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2851 with an empty body through ProtocolHandler. The reply goes to
     * WorshipScreen.readSignInUpdate.
     */
    public static void requestSummary() {
        ProtocolHandler.sendRequest(PacketSender.newPacket(2851));
    }

    /**
     * Sends 2802 with the id. On success the selected entry is removed from the build panel and
     * the whole apply list is cleared.
     */
    public static void approveMember(long memberId) {
        Message2 packet = PacketSender.newPacket(2802);
        packet.write(memberId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Parses the 2814 reply into the apply list panel's current page. A leading boolean overwrites
     * loadingFinished; when it is false, the donation and legion id holders are zeroed and every
     * list entry carries an extra status byte. A short application count and an auto-join long
     * follow, then an int-level list ending in -1.
     */
    private static void handleRankSetting(Packet packet) {
        boolean hasApplication = false;
        MemberPage legionManagePage = GameScreen.legionScreen.getApplyListPanel()
                .getPage(GameScreen.legionScreen.getApplyListPanel().currentPage);
        GameScreen.loadingFinished = packet.readBoolean();
        if (!GameScreen.loadingFinished) {
            GameScreen.legionScreen.getBuildPanel().donationPanel.set(0L);
            GameScreen.legionScreen.getApplyListScreen().throttle.set(0L);
        }
        GameScreen.legionScreen.getApplyListPanel().totalPages = packet.readShort();
        legionManagePage.autoJoinSettings.set(packet.readLong());
        int applicationIndex = 0;
        // the legion list ends with a level of -1
        while (applicationIndex >= 0) {
            int applicantLevel = packet.readInt();
            if (applicantLevel != -1) {
                MemberEntry memberEntry;
                if (applicationIndex < legionManagePage.applications.size()) {
                    memberEntry = (MemberEntry) legionManagePage.applications.get(applicationIndex);
                } else {
                    // Flips only when a new entry is created, so new entries get true, false, true
                    // and so on, while reused entries keep theirs. Example: 2 reused and 3 new
                    // entries give the new ones true, false, true.
                    if (hasApplication) {
                        hasApplication = false;
                    } else {
                        hasApplication = true;
                    }
                    memberEntry = new MemberEntry(hasApplication);
                    memberEntry.setIcons(3996, 2541);
                    legionManagePage.applications.add(memberEntry);
                }
                memberEntry.memberLevel = applicantLevel;
                memberEntry.legionNumber = packet.readLong();
                memberEntry.memberName = packet.readString();
                memberEntry.contribution = packet.readShort();
                memberEntry.title = packet.readString();
                // The counts arrive as signed bytes and are widened to short, so a byte above 127
                // becomes negative.
                memberEntry.currentCount = (short) packet.readByte();
                memberEntry.maxCount = (short) packet.readByte();
                // The status byte exists on the wire only when the flag read above is false. A
                // status of 0 or 1 sets the applied state; any other value leaves it unchanged.
                if (!GameScreen.loadingFinished) {
                    memberEntry.status = packet.readByte();
                    if (memberEntry.status == 0) {
                        memberEntry.setApplied(false);
                    } else if (memberEntry.status == 1) {
                        memberEntry.setApplied(true);
                    }
                }
            } else {
                if (legionManagePage.applications.size() > applicationIndex) {
                    for (int j = legionManagePage.applications.size() - 1; j >= applicationIndex; --j) {
                        legionManagePage.applications.remove(j);
                    }
                }
                break;
            }
            ++applicationIndex;
        }
        // Redraws the current page after the list is rebuilt, then closes the popup if it is
        // showing.
        GameScreen.legionScreen.getApplyListPanel().refreshPage(GameScreen.legionScreen.getApplyListPanel().currentPage);
        if (GameScreen.legionScreen.searchDialog.isVisible()) {
            GameScreen.legionScreen.searchDialog.setShown(false);
        }
        TipDialog.hideTip();
    }

    /**
     * Sends 2850 with a literal 0 through ProtocolHandler. The reply goes to
     * WorshipScreen.readStatus.
     */
    public static void requestOverview() {
        Message2 packet = PacketSender.newPacket(2850);
        packet.write(0);
        ProtocolHandler.sendRequest(packet);
    }

    /**
     * Sends 2810 with the applicant id. On success the selected entry is removed and the applied
     * flag on selectedLegion is cleared.
     */
    public static void rejectApplicant(long applicantId) {
        Message2 packet = PacketSender.newPacket(2810);
        packet.write(applicantId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Sends 2809 with the id. On success the last history line is rewritten and the member list is
     * requested again.
     */
    public static void requestRecord(long recordId) {
        Message2 packet = PacketSender.newPacket(2809);
        packet.write(recordId);
        ServerManager.sendToGame(packet);
        TipDialog.show();
    }

    /**
     * Dispatches by packet id and returns false only for ids not listed, leaving those packets
     * unread. Most reply branches begin with a status byte where 0 means success and anything else
     * is followed by an error string.
     */
    public final boolean handleMessage(Packet packet) {
        boolean handled = true;

        switch (packet.getId()) {
            case 2800:
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                } else {
                    MessageOverlay.show("\u521b\u5efa\u519b\u56e2\u6210\u529f");
                    // Sets the shared loadingFinished flag and refreshes before requesting the new
                    // legion's info with the donationPanel value.
                    GameScreen.loadingFinished = true;
                    GameScreen.legionScreen.refreshLegion();
                    requestMemberInfo(GameScreen.legionScreen.getBuildPanel().donationPanel.get());
                }
                TipDialog.hideTip();
                break;
            case 2801:
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                } else {
                    MessageOverlay.show("\u7533\u8bf7\u6210\u529f");
                    // selectedLegion can be null here, so its applied flag is set only when one
                    // exists.
                    MemberEntry applyingMember = GameScreen.legionScreen.getApplyListPanel().selectedEntry;
                    if (applyingMember != null) {
                        applyingMember.setApplied(true);
                    }
                    GameScreen.legionScreen.getApplyListPanel().refreshPage(GameScreen.legionScreen.getApplyListPanel().currentPage);
                }
                TipDialog.hideTip();
                break;
            case 2802:
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                } else {
                    GameScreen.legionScreen.getBuildPanel().removeSelectedEntry();
                    // The approved name is read from selectedEntry after removeSelectedEntry has
                    // run.
                    MessageOverlay.show("\u4f60\u6279\u51c6\u4e86'" + GameScreen.legionScreen.getBuildPanel().selectedEntry.getApplication().name
                            + "'\u52a0\u5165\u4f60\u7684\u519b\u56e2");
                    GameScreen.legionScreen.getApplyListScreen().entries.clear(); //<-- 清除申请列表
                }
                TipDialog.hideTip();
                break;
            case 2803:
                handleMemberList(packet);
                break;
            case 2804:
                handleGuildInfo(packet);
                break;
            case 2805:
                // Has two status bytes. A nonzero outer byte means the error text follows; an
                // outer 0 with an inner 1 shows a server-supplied string; any other inner value
                // shows the fixed text.
                if (packet.readByte() == 0) {
                    if (packet.readByte() == 1)
                        MessageOverlay.show(packet.readString());
                    else
                        MessageOverlay.show("\u7533\u8bf7\u56e2\u957f\u6210\u529f!");
                } else {
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 2808:
                if (packet.readByte() == 0) {
                    // Uses the same layout as one entry of handleRankSetting, including the
                    // conditional status byte. It also overwrites loadingFinished and writes into
                    // the single searchResult entry.
                    GameScreen.loadingFinished = packet.readBoolean();
                    MemberEntry memberEntry = GameScreen.legionScreen.getApplyListPanel().searchResultEntry;
                    memberEntry.memberLevel = packet.readInt();
                    memberEntry.legionNumber = packet.readLong();
                    memberEntry.memberName = packet.readString();
                    memberEntry.contribution = packet.readShort();
                    memberEntry.title = packet.readString();
                    memberEntry.currentCount = (short) packet.readByte();
                    memberEntry.maxCount = (short) packet.readByte();
                    if (!GameScreen.loadingFinished) {
                        memberEntry.status = packet.readByte();
                        if (memberEntry.status == 0) {
                            memberEntry.setApplied(false);
                        } else if (memberEntry.status == 1) {
                            memberEntry.setApplied(true);
                        }
                    }
                    GameScreen.legionScreen.getApplyListPanel().showSearchResult();
                    GameScreen.legionScreen.searchDialog.setShown(false);
                } else {
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 2809:
                if (packet.readByte() == 0) {
                    // Has a nested status byte. On success only the last pendingList line is
                    // replaced, and only if the list is non-empty, before the roster is reloaded
                    // through requestMembers.
                    if (packet.readByte() == 0) {
                        String notice = packet.readString();
                        LegionBuildPanel legionBuildPanel = GameScreen.legionScreen.getBuildPanel();
                        MemberEntry legionData = GameScreen.legionScreen.getBuildPanel().legionData;
                        if (legionData.pendingList.size() > 0) {
                            RichTextView richTextView = (RichTextView) legionData.pendingList.get(legionData.pendingList.size() - 1);
                            richTextView.setRichText(TextMetrics.getDefault(), notice, 280);
                        }
                        legionBuildPanel.refreshHistoryList();
                        long entityID = GameScreen.legionScreen.getApplyListScreen().throttle.get();
                        requestMembers(entityID);
                    } else {
                        MessageOverlay.show(packet.readString());
                    }
                } else {
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 2810:
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                } else {
                    // selectedLegion is captured before the build panel entry is removed, and its
                    // applied flag is cleared afterwards if it is non-null.
                    MemberEntry applyingMember = GameScreen.legionScreen.getApplyListPanel().selectedEntry;
                    GameScreen.legionScreen.getBuildPanel().removeSelectedEntry();
                    MessageOverlay.show("\u4f60\u62d2\u7edd\u4e86(" + GameScreen.legionScreen.getBuildPanel().selectedEntry.getApplication().name
                            + ")\u52a0\u5165\u4f60\u7684\u519b\u56e2");
                    if (applyingMember != null) {
                        applyingMember.setApplied(false);
                    }
                }
                TipDialog.hideTip();
                break;
            case 2811:
                if (packet.readByte() != 0) {
                    MessageOverlay.show(packet.readString());
                } else {
                    MessageOverlay.show("\u9000\u51fa\u519b\u56e2\u6210\u529f");
                    GameScreen.legionScreen.refreshLegion();
                    // Clears loadingFinished before clearing both lists and switching screens, so
                    // the reset screens see the cleared flag.
                    GameScreen.loadingFinished = false;
                    GameScreen.legionScreen.getApplyListScreen().clearApplies();
                    GameScreen.legionScreen.getBuildPanel().clearList();
                    GameScreen.legionScreen.showScreen(GameScreen.legionScreen.getApplyListPanel());
                    GameScreen.legionScreen.getApplyListScreen().acceptApply();
                    GameScreen.legionScreen.getBuildPanel().resetDonation();
                }
                TipDialog.hideTip();
                break;
            case 2812:
                if (packet.readByte() == 0) {
                    MessageOverlay.show("\u8f6c\u8ba9\u6216\u8005\u4efb\u547d\u6210\u529f!");
                    long entityID = GameScreen.legionScreen.getApplyListScreen().throttle.get();
                    requestMembers(entityID);
                    String applicantName = GameScreen.legionScreen.getApplyListScreen().selectedEntry.getApplicant().name;
                    // Uses the role saved by transferRole. Role 4 adds the applicant's name to the
                    // build panel; any other role removes it only if it is present.
                    if (role == 4) {
                        GameScreen.legionScreen.getBuildPanel().addMember(applicantName);
                    } else if (GameScreen.legionScreen.getBuildPanel().hasMember(applicantName)) {
                        GameScreen.legionScreen.getBuildPanel().removeMember(applicantName);
                    }
                } else {
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 2813:
                if (packet.readByte() == 0) {
                    // On success the build panel's edited notice becomes legionData.notice and the
                    // send time is recorded. On failure the previously stored notice is shown
                    // again.
                    GameScreen.legionScreen.getBuildPanel().legionData.notice =
                            GameScreen.legionScreen.getBuildPanel().notice;
                    GameScreen.legionScreen.getBuildPanel().showInfo
                            (GameScreen.legionScreen.getBuildPanel().notice);
                    MessageOverlay.show("\u516c\u544a\u53d1\u5e03\u6210\u529f!");
                    GameScreen.legionScreen.getBuildPanel().timestamp = System.currentTimeMillis();
                } else {
                    GameScreen.legionScreen.getBuildPanel().showInfo
                            (GameScreen.legionScreen.getBuildPanel().legionData.notice);
                    MessageOverlay.show(packet.readString());
                }
                TipDialog.hideTip();
                break;
            case 2814:
                handleRankSetting(packet);
                break;
            case 2815: {
                // Reads no fields from the packet. It selects the task widget with id 144 if one
                // exists, then resets whichever legion panels are present.
                FeatureButton guildWidget = TaskManager.instance.getWidget((short) 144);
                if (guildWidget != null) {
                    guildWidget.setSelected(true);
                }
                LegionBuildPanel legionBuildPanel = GameScreen.legionScreen.getBuildPanel();
                if (null != legionBuildPanel) {
                    legionBuildPanel.resetDonation();
                }
                ApplyListScreen applyListScreen = GameScreen.legionScreen.getApplyListScreen();
                if (null != applyListScreen) {
                    applyListScreen.acceptApply();
                }
                break;
            }
            case 2816: {
                // The body is always read as a type byte, a tip string and an id, in that order.
                // Type 1 sets loadingFinished; type 2 removes the entry keyed by the boxed id from
                // appliedLegions and clears its applied flag. The tip is shown for every type.
                byte type = packet.readByte();
                String tip = packet.readString();
                long memberID = packet.readLong();
                if (type == 1) {
                    GameScreen.loadingFinished = true;
                } else if (type == 2) {
                    MemberEntry entry = (MemberEntry) GameScreen.legionScreen.getApplyListPanel().entryMap.remove(Long.valueOf(memberID));
                    if (entry != null) {
                        entry.setApplied(false);
                    }
                }
                MessageOverlay.show(tip);
                break;
            }
            case 2817: {
                LegionBuildPanel legionBuildPanel = GameScreen.legionScreen.getBuildPanel();
                legionBuildPanel.onBuildResult(packet);
                break;
            }
            case 2818:
                // All three fields are read before the isLegionOpen check, so the packet is fully
                // consumed even when legionData is not updated. The notice is shown either way.
                short level = packet.readShort();
                long time1 = packet.readLong();
                long time2 = packet.readLong();
                if (GameScreen.legionScreen.isLegionOpen()) {
                    GameScreen.legionScreen.getBuildPanel().legionData.contribution = level;
                    GameScreen.legionScreen.getBuildPanel().legionData.lastLoginTime = time1;
                    GameScreen.legionScreen.getBuildPanel().legionData.joinTime = time2;
                }
                GameScreen.chatScreen.showNotice(32, "\u540c\u5fc3\u534f\u529b\uff0c\u4f17\u5fd7\u6210\u57ce\uff0c\u519b\u56e2\u5347\u5230" + level + "\u7ea7\u4e86\uff01");
                break;
            case 2819:
                // If no tribute panel exists, the body is left unread and the id still counts as
                // handled.
                TributeListPanel tribute = GameScreen.legionScreen.getTributePanel();
                if (null != tribute) {
                    tribute.readPrimaryItems(packet);
                }
                break;
            case 2820:
                TributeListPanel tribute2 = GameScreen.legionScreen.getTributePanel();
                if (null != tribute2) {
                    tribute2.readSecondaryItems(packet);
                }
                break;
            case 2850:
                // Opcodes 2850 to 2853 all close every tip and pass the body to the worship
                // screen, if it exists.
                TipDialog.hideAll();
                WorshipScreen worshippingPanel = GameScreen.legionScreen.getWorshipScreen();
                if (worshippingPanel != null) {
                    worshippingPanel.readStatus(packet);
                }
                break;
            case 2851:
                TipDialog.hideAll();
                worshippingPanel = GameScreen.legionScreen.getWorshipScreen();
                if (worshippingPanel != null)
                    worshippingPanel.readSignInUpdate(packet);
                break;
            case 2852:
                TipDialog.hideAll();
                worshippingPanel = GameScreen.legionScreen.getWorshipScreen();
                if (worshippingPanel != null)
                    worshippingPanel.readSacrificeResult(packet);
                break;
            case 2853:
                TipDialog.hideAll();
                worshippingPanel = GameScreen.legionScreen.getWorshipScreen();
                if (worshippingPanel != null)
                    worshippingPanel.readNotice(packet);
                break;
            case 2860: {
                LegionBuildPanel legionBuildPanel = GameScreen.legionScreen.getBuildPanel();
                if (legionBuildPanel != null)
                    legionBuildPanel.onSignResponse((Packet) packet);
                break;
            }
            case 2861:
                TipDialog.hideAll();
                // Here the value 1 signals an error string, the reverse of the 0-means-success
                // byte used by most other branches.
                if (packet.readByte() == 1) {
                    MessageOverlay.show(packet.readString());
                } else {
                    MessageOverlay.show("\u9009\u53f7\u6210\u529f\uff01");
                }
                break;
            default:
                handled = false;
                break;
        }

        return  handled;
    }
}
