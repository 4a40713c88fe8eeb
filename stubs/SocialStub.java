/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for chat, the player menu, friends and mentorship, romance and mail. The request and reply layouts are written above each handler.
 *
 * Mail: every role has three folders (0 system, 1 inbox, 2 outbox) kept here by role name, seeded
 * from the seed's mail lines; a mail sent goes to the sender's outbox and the recipient's inbox.
 * The client's MailItem fields are, in wire order: the other party's name (shown in the first
 * column, used as the reply address), the title (second column), the read flag, the attachment
 * state (0 = an attachment not yet taken) and the date (third column).
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class SocialStub implements GameServerStub.Area {
    private final GameServerStub server;
    private final List<Mail> mails = new ArrayList<>();
    private long nextMailId = 1;
    /** Per role name, the other role's name and its list (1 friends, 2 blacklist), in order added. */
    private final Map<String, Map<String, Integer>> relations = new java.util.HashMap<>();
    /** Per role name and list, the list's version (changes so far), sent with 7103. */
    private final Map<String, Long> versions = new java.util.HashMap<>();
    /** Flowers (index 0) and eggs (1) of a role by name: its leaderboard figures and those given since. */
    private final Map<String, int[]> gifts = new java.util.HashMap<>();
    /** "date:giver>target>鲜花|鸡蛋" of the gifts given: one of each a day. */
    private final Set<String> giftsToday = new HashSet<>();
    /** The messages sent to the GM (101), "role: text". */
    private final List<String> gmMessages = new ArrayList<>();
    /** Per connection and folder, the mail ids the client was given (to tell it which are gone). */
    private final Map<GameServerStub.Session, Map<Integer, Set<Long>>> given =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Mentorship: each apprentice's master, by role name. */
    private final Map<String, String> masterOf = new java.util.HashMap<>();
    /** "asker>asked": requests to become master and apprentice not yet answered. */
    private final Set<String> asks = new HashSet<>();
    /** A master's virtue (师德), by role name. */
    private final Map<String, Integer> virtue = new java.util.HashMap<>();
    /** When a role last left a mentorship (ms): no new one for a day after. */
    private final Map<String, Long> leftAt = new java.util.HashMap<>();
    /** "actor>partner": when the actor last taught or served that partner (ms). */
    private final Map<String, Long> lastAction = new java.util.HashMap<>();
    /** "date:actor>partner": how often today. */
    private final Map<String, Integer> actionsToday = new java.util.HashMap<>();
    /** Per role name, the mentorship lines it has been told (shown under the mentor list). */
    private final Map<String, List<String>> mentorNews = new java.util.HashMap<>();
    /** "date:giver>friend": the friends blessed today (7104). */
    private final Set<String> blessedToday = new HashSet<>();

    /** The romance encounters (情缘奇遇) under way, by role name. */
    private final Map<String, Romance> romances = new java.util.HashMap<>();

    static final class Romance {
        final String partner;
        final long endsAt;
        final String title;
        final String story1;
        final String story2;
        /** The role invited during this encounter (8552), or null. */
        String invited;

        Romance(String partner, long endsAt, String title, String story1, String story2) {
            this.partner = partner;
            this.endsAt = endsAt;
            this.title = title;
            this.story1 = story1;
            this.story2 = story2;
        }
    }

    SocialStub(GameServerStub server) {
        this.server = server;
    }

    static final class Mail {
        final long id;
        final String owner;
        final int folder;
        final String other;
        final String title;
        final String body;
        final String date;
        boolean read;
        /** The attached item's icon and count; item 0 = none. */
        final int item;
        final int count;
        boolean taken;

        Mail(long id, String owner, int folder, String other, String title, String body, int item, int count) {
            this.id = id;
            this.owner = owner;
            this.folder = folder;
            this.other = other;
            this.title = title;
            this.body = body;
            this.item = item;
            this.count = count;
            this.date = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        }

        int attachmentState() {
            return item != 0 && !taken ? 0 : 1;
        }
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        switch (id) {
            case 5000: replies.add(mailList(session, in.readByte(), in.readLong())); return true;
            case 5001: replies.add(readMail(session, in.readByte(), in.readLong())); return true;
            case 5002: replies.add(deleteMails(session, in)); return true;
            case 5003: sendMail(session, in, replies); return true;
            case 5005: replies.add(takeAttachment(session, in.readLong())); return true;
            case 7600: chat(session, in, replies); return true;
            case 101: gmMessage(session, in.readString(), replies); return true;
            case 8045: replies.add(gift(session, in.readLong(), in.readLong(), in.readByte() != 0)); return true;
            case 7106: replies.add(relationOf(session, in.readString())); return true;
            case 7100: replies.add(addRelation(session, in.readByte(), in.readString())); return true;
            case 7102: replies.add(deleteRelation(session, in.readByte(), in.readLong())); return true;
            case 7103: replies.add(relationList(session, in.readByte(), in.readLong())); return true;
            case 7104: replies.add(bless(session, in.readLong())); return true;
            case 7110: askMentor(session, in.readString(), replies); return true;
            case 7111: replies.add(mentorList(session)); return true;
            case 7112: replies.add(mentorAction(session, in.readLong())); return true;
            case 7113: replies.add(mentorCandidates(session)); return true;
            case 7114: replies.add(disband(session, in.readLong())); return true;
            case 8551: replies.add(matches(session)); return true;
            case 8552: replies.add(invite(session, in.readLong())); return true;
            case 8553: replies.add(friendsToInvite(session)); return true;
            default:
                return false;
        }
    }

    /*
     * mail OWNER FOLDER OTHER ITEM COUNT TITLE BODY...   (see seed.txt)
     */
    @Override
    public boolean seed(String kind, String rest) {
        if (kind.equals("relation")) {
            String[] w = rest.split("\\s+");
            setRelation(w[0], w[2], Integer.parseInt(w[1]));
            return true;
        }
        if (kind.equals("romance")) {
            String[] w = rest.split("\\s+", 5);
            String[] story = w[4].split("\\|", 2);
            synchronized (this) {
                romances.put(w[0], new Romance(w[1], System.currentTimeMillis() + Integer.parseInt(w[2]) * 60_000L,
                        w[3], story[0], story.length > 1 ? story[1] : ""));
            }
            return true;
        }
        if (kind.equals("mentor") || kind.equals("mentorask")) {
            String[] w = rest.split("\\s+");
            synchronized (this) {
                if (kind.equals("mentor")) {
                    masterOf.put(w[1], w[0]);
                } else {
                    asks.add(w[0] + ">" + w[1]);
                }
            }
            return true;
        }
        if (!kind.equals("mail")) {
            return false;
        }
        String[] w = rest.split("\\s+", 7);
        addMail(w[0], Integer.parseInt(w[1]), w[2], w[5], w.length > 6 ? w[6] : "", Integer.parseInt(w[3]),
                Integer.parseInt(w[4]));
        return true;
    }

    private synchronized Mail addMail(String owner, int folder, String other, String title, String body, int item,
            int count) {
        Mail mail = new Mail(nextMailId++, owner, folder, other, title, body, item, count);
        mails.add(mail);
        return mail;
    }

    private synchronized List<Mail> folder(String owner, int folder) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : mails) {
            if (m.owner.equals(owner) && m.folder == folder) {
                list.add(m);
            }
        }
        return list;
    }

    private synchronized Mail find(String owner, long id) {
        for (Mail m : mails) {
            if (m.owner.equals(owner) && m.id == id) {
                return m;
            }
        }
        return null;
    }

    /*
     * 5000 a folder's mails (MailScreen.selectFolder): b folder, l lastMailId (the newest the client
     * has, 0 the first time). Reply (MailScreen.onMailListReceived): b folder, h capacity, h 0,
     * h removedCount, removedCount x {l id}, h addedCount,
     * addedCount x {l id, s otherName, s title, b read, b attachmentState, s date}, l newLastMailId.
     * Added are the folder's mails newer than lastMailId, newest first; removed are the ids this
     * connection was given before that the folder no longer holds.
     */
    private byte[] mailList(GameServerStub.Session session, int folderType, long lastMailId) {
        GameServerStub.Role role = server.currentRole(session);
        List<Mail> box = role == null ? List.of() : folder(role.name, folderType);
        Set<Long> known = given.computeIfAbsent(session, k -> new java.util.HashMap<>())
                .computeIfAbsent(folderType, k -> new HashSet<>());
        Set<Long> present = new HashSet<>();
        List<Mail> added = new ArrayList<>();
        long newest = lastMailId;
        for (Mail m : box) {
            present.add(m.id);
            if (m.id > lastMailId) {
                added.add(0, m);
            }
            newest = Math.max(newest, m.id);
        }
        List<Long> removed = new ArrayList<>();
        for (Long known1 : known) {
            if (!present.contains(known1)) {
                removed.add(known1);
            }
        }
        known.removeAll(removed);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5000);
        out.writeByte(folderType);
        out.writeShort(server.state.intSetting("mailCapacity"));
        out.writeShort(0);
        out.writeShort(removed.size());
        for (long id : removed) {
            out.writeLong(id);
        }
        out.writeShort(added.size());
        for (Mail m : added) {
            known.add(m.id);
            out.writeLong(m.id);
            out.writeString(m.other);
            out.writeString(m.title);
            out.writeBoolean(m.read);
            out.writeByte(m.attachmentState());
            out.writeString(m.date);
        }
        out.writeLong(newest);
        return out.frame();
    }

    /*
     * 5001 read a mail (MailScreen.requestMarkRead): b folder, l id. Reply (MailScreen.onMailOpened):
     * b 0, s text (the body shown: sender or recipient, title, body), b attachmentState,
     * b attachmentCount, attachmentCount x {i itemIcon, h count}; a mail no longer there:
     * b 1, b 0, s message. The mail is marked read.
     */
    private byte[] readMail(GameServerStub.Session session, int folderType, long id) {
        GameServerStub.Role role = server.currentRole(session);
        Mail mail = role == null ? null : find(role.name, id);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5001);
        if (mail == null || mail.folder != folderType) {
            out.writeByte(1);
            out.writeByte(0);
            out.writeString("邮件不存在或已被删除");
            return out.frame();
        }
        mail.read = true;
        out.writeByte(0);
        out.writeString((mail.folder == 2 ? "收件人：" : "发件人：") + mail.other + "\n主题：" + mail.title + "\n\n"
                + mail.body);
        out.writeByte(mail.attachmentState());
        boolean attached = mail.attachmentState() == 0;
        out.writeByte(attached ? 1 : 0);
        if (attached) {
            out.writeInt(mail.item);
            out.writeShort(mail.count);
        }
        return out.frame();
    }

    /*
     * 5002 delete mails (MailScreen.requestDelete): b folder, h count, count x {l id}.
     * Reply (MailScreen.onDeleteResult): b 0; or b 1, s message, nothing deleted, when an id is not
     * the role's mail of that folder or a mail still holds its attachment.
     */
    private byte[] deleteMails(GameServerStub.Session session, GameServerStub.In in) {
        int folderType = in.readByte();
        int count = in.readShort();
        GameServerStub.Role role = server.currentRole(session);
        List<Mail> chosen = new ArrayList<>();
        String error = role == null ? "请先进入游戏" : null;
        for (int i = 0; i < count && error == null; i++) {
            Mail mail = find(role.name, in.readLong());
            if (mail == null || mail.folder != folderType) {
                error = "邮件不存在或已被删除";
            } else if (mail.attachmentState() == 0) {
                error = "邮件“" + mail.title + "”的附件还未提取";
            } else {
                chosen.add(mail);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5002);
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
        } else {
            synchronized (this) {
                mails.removeAll(chosen);
            }
            out.writeByte(0);
        }
        return out.frame();
    }

    /*
     * 5003 send a mail (MailScreen.requestSend): s recipient, s title, s body.
     * Reply (MailScreen.onMailSent), the sender's outbox copy: l id, s recipient, s title, s date,
     * l id (the outbox's newest). The recipient's inbox gets the mail, and a recipient in the world
     * gets 5004 (b 1: the inbox has new mail). A refusal (no such role, the role itself, a full
     * inbox) is 1899 (s message: shown, and the waiting screen closes), as the client has no
     * failure form of 5003.
     */
    private void sendMail(GameServerStub.Session session, GameServerStub.In in, List<byte[]> replies) {
        String to = in.readString().trim();
        String title = in.readString();
        String body = in.readString();
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Role recipient = server.state.roleNamed(to);
        String error = null;
        if (role == null) {
            error = "请先进入游戏";
        } else if (recipient == null) {
            error = "收件人“" + to + "”不存在";
        } else if (recipient == role) {
            error = "不能给自己发送邮件";
        } else if (folder(to, 1).size() >= server.state.intSetting("mailCapacity")) {
            error = "对方收件箱已满";
        }
        if (error != null) {
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        addMail(to, 1, role.name, title, body, 0, 0);
        Mail copy = addMail(role.name, 2, to, title, body, 0, 0);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5003);
        out.writeLong(copy.id);
        out.writeString(to);
        out.writeString(title);
        out.writeString(copy.date);
        out.writeLong(copy.id);
        replies.add(out.frame());
        GameServerStub.Out notice = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5004);
        notice.writeByte(1);
        pushTo(recipient, notice.frame());
    }

    /*
     * 5005 take a mail's attachment (ExtractAttachmentListener): l id. Reply (MailScreen.onResult):
     * b 0, s message; or b 1, s message when the mail has no attachment left to take.
     */
    private byte[] takeAttachment(GameServerStub.Session session, long id) {
        GameServerStub.Role role = server.currentRole(session);
        Mail mail = role == null ? null : find(role.name, id);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 5005);
        if (mail == null || mail.attachmentState() != 0) {
            out.writeByte(1);
            out.writeString("该邮件没有可提取的附件");
        } else {
            mail.taken = true;
            out.writeByte(0);
            out.writeString("提取附件成功：" + mail.title + " ×" + mail.count);
        }
        return out.frame();
    }

    /*
     * 7600 a chat line (ChatScreen.sendChat -> PacketSender.sendNamedRequest): i channel, s text
     * (the input's markup), and for channel 128 (private) l targetRoleId.
     * Answer, as the server passes a line on, 106 (ChatPacketHandler -> ChatScreen.onMessagesReceived)
     * b 1, i channel, s senderName, s text, to every connection the channel reaches: 16 world and
     * 8 horn every role in the world on the sender's server, 256 town the roles on the sender's
     * map, 128 only the target (the sender shows its own copy), when it is in the world. The target
     * is the role of that id, or the role named like the player entity of that id (seed actor
     * lines). Legion (32) and camp (64) have no members here: the sender gets a system line
     * (empty name) in that channel, as for a private target that is not in the world.
     */
    private void chat(GameServerStub.Session session, GameServerStub.In in, List<byte[]> replies) {
        int channel = in.readInt();
        String text = in.readString();
        GameServerStub.Role role = server.currentRole(session);
        if (role == null) {
            return;
        }
        if (channel == 128) {
            GameServerStub.Role target = roleById(in.readLong());
            if (target != null && server.state.isPresent(target.id)) {
                pushTo(target, chatLine(channel, role.name, text));
            } else {
                replies.add(chatLine(channel, "", (target == null ? "对方" : target.name) + "不在线，消息未送达"));
            }
            return;
        }
        if (channel == 32 || channel == 64) {
            replies.add(chatLine(channel, "", channel == 32 ? "你还没有加入军团" : "你还没有加入阵营"));
            return;
        }
        byte[] line = chatLine(channel, role.name, text);
        for (GameServerStub.Session s : server.sessions) {
            GameServerStub.Role other = s == session ? role : server.currentRole(s);
            if (other != null && server.state.isPresent(other.id) && other.server == role.server
                    && (channel != 256 || other.mapId == role.mapId)) {
                if (s == session) {
                    replies.add(line);
                } else {
                    s.push(line);
                }
            }
        }
    }

    /*
     * 101 a message to the GM (ChatScreen's GM channel -> ChatPacketHandler.send): s text; the
     * client shows its waiting screen. Answer 101 (b 0: no chat lines; the waiting screen closes)
     * and 7600 (ChatScreen.onFeedbackReceived: z true, the thanks line and a 10 s pause). The
     * stand-in keeps the messages.
     */
    private void gmMessage(GameServerStub.Session session, String text, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        synchronized (this) {
            gmMessages.add((role == null ? "?" : role.name) + ": " + text);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 101);
        out.writeByte(0);
        replies.add(out.frame());
        GameServerStub.Out feedback = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7600);
        feedback.writeBoolean(role != null);
        replies.add(feedback.frame());
    }

    private static byte[] chatLine(int channel, String name, String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 106);
        out.writeByte(1);
        out.writeInt(channel);
        out.writeString(name);
        out.writeString(text);
        return out.frame();
    }

    /** The role of that id, or the role named like the seed's player entity (actor line) of that id. */
    private GameServerStub.Role roleById(long id) {
        for (GameServerStub.Session s : server.sessions) {
            GameServerStub.Role r = server.currentRole(s);
            if (r != null && r.id == id) {
                return r;
            }
        }
        for (int levelId : server.state.levels.keySet()) {
            for (GameServerStub.Actor a : server.state.actorsOf(levelId)) {
                if (a.id == id && a.type == 1) {
                    return server.state.roleNamed(a.name);
                }
            }
        }
        return null;
    }

    /*
     * 8045 flowers or eggs for a player (PlayerMenu -> ExchangeConfirm, after its confirm dialog):
     * l giverId, l targetId, z flower, z true. Reply (ExchangeConfirm.onResponse, the waiting
     * screen closes): z true, s message, z toSelf, i flowers, i eggs, i charm (flowers - eggs),
     * z free, b giftsLeftToday; or z false, s message. The target is found as for private chat.
     * A giver gives each player one of each a day (free); a second is refused.
     */
    private byte[] gift(GameServerStub.Session session, long giverId, long targetId, boolean flower) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Role target = roleById(targetId);
        if (target == null && role != null) {
            target = roleOn(role.server, targetId);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8045);
        String what = flower ? "鲜花" : "鸡蛋";
        String day = java.time.LocalDate.now() + ":";
        String key = day + (role == null ? "" : role.name) + ">" + (target == null ? "" : target.name) + ">" + what;
        String error = role == null ? "请先进入游戏" : target == null ? "玩家不存在" : null;
        synchronized (this) {
            if (error == null && !giftsToday.add(key)) {
                error = "今天已经给" + target.name + (flower ? "送过鲜花" : "扔过鸡蛋") + "了";
            }
            if (error != null) {
                out.writeBoolean(false);
                out.writeString(error);
                return out.frame();
            }
            int[] count = giftsOf(target.name);
            count[flower ? 0 : 1]++;
            int left = giftsToday.contains(day + role.name + ">" + target.name + ">" + (flower ? "鸡蛋" : "鲜花")) ? 0 : 1;
            out.writeBoolean(true);
            out.writeString((flower ? "你送给" : "你对") + target.name + (flower ? "一朵鲜花" : "扔了一个鸡蛋"));
            out.writeBoolean(target == role);
            out.writeInt(count[0]);
            out.writeInt(count[1]);
            out.writeInt(count[0] - count[1]);
            out.writeBoolean(true);
            out.writeByte(left);
        }
        return out.frame();
    }

    synchronized int[] giftsOf(String name) {
        return gifts.computeIfAbsent(name, k -> server.part(RankingStub.class).seededGifts(k));
    }

    private synchronized void setRelation(String owner, String other, int type) {
        Map<String, Integer> list = relations.computeIfAbsent(owner, k -> new java.util.LinkedHashMap<>());
        Integer old = list.remove(other);
        if (type != 0) {
            list.put(other, type);
        }
        for (int t : new int[] {old == null ? 0 : old, type}) {
            if (t != 0) {
                versions.merge(owner + "/" + t, 1L, Long::sum);
            }
        }
    }

    private synchronized Integer relation(String owner, String other) {
        return relations.getOrDefault(owner, Map.of()).get(other);
    }

    /*
     * 7106 ask what the named player is to the role (RelationPacketHandler.sendRelationRequest:
     * PlayerMenu "加为好友", the friend screen's add): s name. Reply (the waiting screen closes):
     * b 0, z listed, [b list (1 friends, 2 blacklist)]; the client then adds with 7100 or asks
     * first. b 1, s message: no role of that name, or the role itself.
     */
    private byte[] relationOf(GameServerStub.Session session, String name) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7106);
        String error = relationError(role, name);
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        Integer type = relation(role.name, name);
        out.writeByte(0);
        out.writeBoolean(type != null);
        if (type != null) {
            out.writeByte(type);
        }
        return out.frame();
    }

    private String relationError(GameServerStub.Role role, String name) {
        if (role == null) {
            return "请先进入游戏";
        }
        if (server.state.roleNamed(name) == null) {
            return "玩家“" + name + "”不存在";
        }
        return name.equals(role.name) ? "不能添加自己" : null;
    }

    /*
     * 7100 put the named player on a list (after 7106): b list, s name. Reply (the new entry is
     * filed in the friend screen): b 0, then the entry: b list, s name, l roleId, i level,
     * b profession, z online, [l lastSeen (ms) when offline]; or b 1, s message. A player on the
     * other list moves; the friend list holds at most the seed's maxFriends.
     */
    private byte[] addRelation(GameServerStub.Session session, int type, String name) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7100);
        String error = relationError(role, name);
        if (error == null && type != 1 && type != 2) {
            error = "关系类型" + type + "不存在";
        }
        if (error == null && type == 1 && relation(role.name, name) == null
                && listOf(role.name, 1).size() >= server.state.intSetting("maxFriends")) {
            error = "好友已满，不能再添加";
        }
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        setRelation(role.name, name, type);
        out.writeByte(0);
        out.writeByte(type);
        writeEntry(out, server.state.roleNamed(name));
        return out.frame();
    }

    private void writeEntry(GameServerStub.Out out, GameServerStub.Role other) {
        boolean online = server.state.isPresent(other.id);
        out.writeString(other.name);
        out.writeLong(other.id);
        out.writeInt(other.level);
        out.writeByte(other.profession);
        out.writeBoolean(online);
        if (!online) {
            out.writeLong(System.currentTimeMillis() - 3600_000L * (1 + other.level % 24));
        }
    }

    private synchronized List<String> listOf(String owner, int type) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Integer> e : relations.getOrDefault(owner, Map.of()).entrySet()) {
            if (e.getValue() == type && server.state.roleNamed(e.getKey()) != null) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    /*
     * 7102 take a player off a list (the friend screen's menu): b list, l roleId.
     * Reply: b 0; or b 1, s message when the player is not on that list.
     */
    private byte[] deleteRelation(GameServerStub.Session session, int type, long id) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7102);
        String name = null;
        for (String other : role == null ? List.<String>of() : listOf(role.name, type)) {
            GameServerStub.Role r = server.state.roleNamed(other);
            if (r != null && r.id == id) {
                name = other;
            }
        }
        if (name == null) {
            out.writeByte(1);
            out.writeString("该玩家不在列表中");
        } else {
            setRelation(role.name, name, 0);
            out.writeByte(0);
        }
        return out.frame();
    }

    /*
     * 7103 one list (RelationListPanel.requestPage, when the friend screen shows it): b list,
     * l version (what the client holds). Reply (RelationPacketHandler.onRelationListUpdate): b 0,
     * b list, h count, l version (lists 1 and 2), count x {entry as in 7100, and for list 1 z blessed
     * today (7104: the entry loses its button)}.
     */
    private byte[] relationList(GameServerStub.Session session, int type, long version) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7103);
        if (role == null) {
            out.writeByte(1);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        List<String> names = listOf(role.name, type);
        out.writeByte(0);
        out.writeByte(type);
        out.writeShort(names.size());
        if (type == 1 || type == 2) {
            synchronized (this) {
                out.writeLong(versions.getOrDefault(role.name + "/" + type, 0L));
            }
        }
        for (String name : names) {
            writeEntry(out, server.state.roleNamed(name));
            if (type == 1) {
                out.writeBoolean(blessed(role.name, name, false));
            }
        }
        return out.frame();
    }

    /*
     * 7104 bless an online friend (the row's button, FriendDetailPanel.sendAction): l roleId.
     * Reply: b 0, b 4, s message (shown; the button goes); b 0, b 3 when the player is not among
     * the friends any more (the row goes); b 0, b 1, s message when the friend is not in the world
     * or was blessed today (shown). Once a day per friend.
     */
    private byte[] bless(GameServerStub.Session session, long id) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7104);
        GameServerStub.Role friend = null;
        for (String name : role == null ? List.<String>of() : listOf(role.name, 1)) {
            GameServerStub.Role r = server.state.roleNamed(name);
            if (r.id == id) {
                friend = r;
            }
        }
        out.writeByte(0);
        if (friend == null) {
            out.writeByte(3);
        } else if (!server.state.isPresent(friend.id)) {
            out.writeByte(1);
            out.writeString(friend.name + "不在线");
        } else if (!blessed(role.name, friend.name, true)) {
            out.writeByte(1);
            out.writeString("今天已经祝福过" + friend.name + "了");
        } else {
            out.writeByte(4);
            out.writeString("你祝福了" + friend.name);
        }
        return out.frame();
    }

    /** Whether the giver blessed the friend today; with mark, blesses now (false if done already). */
    private synchronized boolean blessed(String giver, String friend, boolean mark) {
        String key = java.time.LocalDate.now() + ":" + giver + ">" + friend;
        return mark ? blessedToday.add(key) : blessedToday.contains(key);
    }

    /** Whether the role teaches (its level reaches the seed's masterLevel) or learns. */
    private boolean isMaster(GameServerStub.Role role) {
        return role.level >= server.state.intSetting("masterLevel");
    }

    /** The role's partners: its apprentices if it teaches, else its master (if any). */
    private synchronized List<String> partners(GameServerStub.Role role) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : masterOf.entrySet()) {
            if (e.getValue().equals(role.name) || e.getKey().equals(role.name)) {
                names.add(e.getValue().equals(role.name) ? e.getKey() : e.getValue());
            }
        }
        return names;
    }

    private synchronized void tell(GameServerStub.Role role, String line, List<byte[]> replies) {
        mentorNews.computeIfAbsent(role.name, k -> new ArrayList<>()).add(line);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
        out.writeString(line);
        if (replies != null) {
            replies.add(out.frame());
        } else {
            pushTo(role, out.frame());
        }
    }

    /*
     * 7110 ask the named player to become one's master or apprentice (the mentor tab's add, the
     * recommend popup, the friend menu's 建立师徒): s name. Reply (ApprenticePanel.onOperateReply):
     * b 0 (the client says it waits for the answer); b 1, s message. One of the two must reach
     * masterLevel and the other not; an apprentice has one master, a master at most
     * maxApprentices; a role that left a mentorship waits a day. Asking a player who has asked
     * you is the answer: the two become master and apprentice, and both are told (1899). Otherwise
     * the asked player is told of the request (1899, when in the world; it shows under its
     * mentor list either way).
     */
    private void askMentor(GameServerStub.Session session, String name, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Role other = server.state.roleNamed(name.trim());
        String error = role == null ? "请先进入游戏" : other == null ? "玩家“" + name + "”不存在"
                : other == role ? "不能和自己建立师徒关系" : null;
        GameServerStub.Role master = null;
        GameServerStub.Role apprentice = null;
        if (error == null) {
            master = isMaster(role) ? role : other;
            apprentice = master == role ? other : role;
            int masterLevel = server.state.intSetting("masterLevel");
            long day = 24 * 3600_000L;
            synchronized (this) {
                if (isMaster(apprentice) || !isMaster(master)) {
                    error = isMaster(role) ? other.name + "等级已达" + masterLevel + "级，不能拜师"
                            : other.name + "等级不足" + masterLevel + "级，不能收徒";
                } else if (master.name.equals(masterOf.get(apprentice.name))) {
                    error = "你们已经是师徒了";
                } else if (masterOf.containsKey(apprentice.name)) {
                    error = apprentice == role ? "你已经有师父了" : other.name + "已经有师父了";
                } else if (partners(master).size() >= server.state.intSetting("maxApprentices")) {
                    error = master == role ? "你的徒弟已满" : other.name + "的徒弟已满";
                } else if (System.currentTimeMillis() - leftAt.getOrDefault(role.name, -day) < day) {
                    error = "解除师徒关系后24小时内不能建立新的师徒关系";
                } else if (asks.contains(role.name + ">" + other.name)) {
                    error = "已经向" + other.name + "发出过请求，请耐心等待对方回应";
                }
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7110);
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        out.writeByte(0);
        replies.add(out.frame());
        boolean answer;
        synchronized (this) {
            answer = asks.remove(other.name + ">" + role.name);
            if (answer) {
                masterOf.put(apprentice.name, master.name);
                String taken = apprentice.name;
                asks.removeIf(a -> a.startsWith(taken + ">") || a.endsWith(">" + taken));
            } else {
                asks.add(role.name + ">" + other.name);
            }
        }
        if (answer) {
            tell(role, "你与" + other.name + "建立了师徒关系", replies);
            tell(other, role.name + (apprentice == role ? "拜你为师" : "收你为徒") + "，你们建立了师徒关系", null);
        } else {
            tell(other, role.name + (apprentice == role ? "想拜你为师" : "想收你为徒") + "：添加其名字即可同意", null);
        }
    }

    /*
     * 7111 the mentor list (the mentor tab; ApprenticePanel.onListReply): no body. Reply: b 0,
     * b type (1 the role teaches, 2 it learns), [type 1: i virtue, s title], b state (1 nothing to
     * list: the client asks for a name; 0 a list follows), [state 0: b count, count x {l roleId,
     * s name, b camp, h level, l cooldown (ms left), b actionsLeftToday}, b lines,
     * lines x {s line}: the requests and news of the role].
     */
    private byte[] mentorList(GameServerStub.Session session) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7111);
        if (role == null) {
            out.writeByte(1);
            return out.frame();
        }
        List<String> names = partners(role);
        List<String> news;
        synchronized (this) {
            news = new ArrayList<>(mentorNews.getOrDefault(role.name, List.of()));
            for (String a : asks) {
                if (a.endsWith(">" + role.name)) {
                    String asker = a.substring(0, a.indexOf('>'));
                    news.add(asker + (isMaster(role) ? "想拜你为师" : "想收你为徒") + "：添加其名字即可同意");
                }
            }
        }
        out.writeByte(0);
        out.writeByte(isMaster(role) ? 1 : 2);
        if (isMaster(role)) {
            int v;
            synchronized (this) {
                v = virtue.getOrDefault(role.name, 0);
            }
            out.writeInt(v);
            out.writeString(v >= 100 ? "名师" : v >= 30 ? "良师" : "");
        }
        boolean empty = names.isEmpty() && news.isEmpty();
        out.writeByte(empty ? 1 : 0);
        if (empty) {
            return out.frame();
        }
        out.writeByte(names.size());
        for (String name : names) {
            GameServerStub.Role r = server.state.roleNamed(name);
            out.writeLong(r.id);
            out.writeString(r.name);
            out.writeByte(0);
            out.writeShort(r.level);
            out.writeLong(cooldownLeft(role.name, name));
            out.writeByte(actionsLeft(role.name, name));
        }
        int from = Math.max(0, news.size() - 20);
        out.writeByte(news.size() - from);
        for (String line : news.subList(from, news.size())) {
            out.writeString(line);
        }
        return out.frame();
    }

    private synchronized long cooldownLeft(String actor, String partner) {
        long since = System.currentTimeMillis() - lastAction.getOrDefault(actor + ">" + partner, 0L);
        return Math.max(0, server.state.intSetting("mentorCooldown") * 1000L - since);
    }

    private synchronized int actionsLeft(String actor, String partner) {
        return server.state.intSetting("mentorActions")
                - actionsToday.getOrDefault(java.time.LocalDate.now() + ":" + actor + ">" + partner, 0);
    }

    /*
     * 7112 a master teaches (授道) an apprentice, or an apprentice serves (贡献) its master: l roleId
     * of the partner. Reply (ApprenticePanel.onApplyReply): b 0, l cooldown (ms), s news line,
     * i the master's virtue, s its title; b 3, l cooldown left; b 1, s message. Each adds to the
     * master's virtue (teaching 10, serving 5); mentorActions a day per pair, mentorCooldown
     * seconds apart.
     */
    private byte[] mentorAction(GameServerStub.Session session, long id) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7112);
        GameServerStub.Role partner = null;
        for (String name : role == null ? List.<String>of() : partners(role)) {
            GameServerStub.Role r = server.state.roleNamed(name);
            if (r.id == id) {
                partner = r;
            }
        }
        if (partner == null) {
            out.writeByte(1);
            out.writeString("你们不是师徒");
            return out.frame();
        }
        long left = cooldownLeft(role.name, partner.name);
        if (left > 0) {
            out.writeByte(3);
            out.writeLong(left);
            return out.frame();
        }
        if (actionsLeft(role.name, partner.name) <= 0) {
            out.writeByte(1);
            out.writeString("您今日可操作次数已用完,请明天再来!");
            return out.frame();
        }
        boolean teach = isMaster(role);
        GameServerStub.Role master = teach ? role : partner;
        int v;
        synchronized (this) {
            lastAction.put(role.name + ">" + partner.name, System.currentTimeMillis());
            actionsToday.merge(java.time.LocalDate.now() + ":" + role.name + ">" + partner.name, 1, Integer::sum);
            v = virtue.merge(master.name, teach ? 10 : 5, Integer::sum);
        }
        String line = teach ? "你向徒弟" + partner.name + "授道，师德+10" : "你为师父" + partner.name + "贡献了体力，师德+5";
        tell(partner, teach ? "师父" + role.name + "向你授道" : "徒弟" + role.name + "为你贡献了体力", null);
        synchronized (this) {
            mentorNews.computeIfAbsent(role.name, k -> new ArrayList<>()).add(line);
        }
        out.writeByte(0);
        out.writeLong(server.state.intSetting("mentorCooldown") * 1000L);
        out.writeString(line);
        out.writeInt(v);
        out.writeString(v >= 100 ? "名师" : v >= 30 ? "良师" : "");
        return out.frame();
    }

    /*
     * 7113 recommended partners (the mentor tab's 系统推荐; ApprenticePanel.onRecommendList):
     * no body. Reply: b 0, b count, count x {l roleId, s name, h level, b level}: the roles of
     * the role's server that could be its master (or apprentice) now, up to ten.
     */
    private byte[] mentorCandidates(GameServerStub.Session session) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7113);
        if (role == null) {
            out.writeByte(1);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        List<GameServerStub.Role> found = new ArrayList<>();
        for (GameServerStub.Role r : server.state.rolesOf(null, role.server)) {
            boolean fits;
            synchronized (this) {
                fits = isMaster(role) ? !isMaster(r) && !masterOf.containsKey(r.name)
                        : isMaster(r) && !masterOf.containsKey(role.name)
                                && partners(r).size() < server.state.intSetting("maxApprentices");
            }
            if (r != role && fits && found.size() < 10) {
                found.add(r);
            }
        }
        out.writeByte(0);
        out.writeByte(found.size());
        for (GameServerStub.Role r : found) {
            out.writeLong(r.id);
            out.writeString(r.name);
            out.writeShort(r.level);
            out.writeByte(r.level);
        }
        return out.frame();
    }

    /*
     * 7114 leave a mentorship (the mentor tab's 解除关系, after its confirm): l roleId of the
     * partner. Reply (ApprenticePanel.onRecommendReply): b 0 (the client asks for the list again);
     * b 1, s message. Both wait a day before a new one; the partner is told.
     */
    private byte[] disband(GameServerStub.Session session, long id) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7114);
        GameServerStub.Role partner = null;
        for (String name : role == null ? List.<String>of() : partners(role)) {
            GameServerStub.Role r = server.state.roleNamed(name);
            if (r.id == id) {
                partner = r;
            }
        }
        if (partner == null) {
            out.writeByte(1);
            out.writeString("你们不是师徒");
            return out.frame();
        }
        synchronized (this) {
            masterOf.remove(isMaster(role) ? partner.name : role.name);
            leftAt.put(role.name, System.currentTimeMillis());
            leftAt.put(partner.name, System.currentTimeMillis());
        }
        tell(partner, role.name + "与你解除了师徒关系", null);
        out.writeByte(0);
        return out.frame();
    }

    /*
     * After entering the world, a role with a romance encounter under way (seed romance lines) gets
     * 7107 (RelationPacketHandler -> RomanceScreen.onRelationList -> GiftScreen.onNetData):
     * z shown (the couple window opens), z closing, z HUD hint false, then unless closing:
     * z couple true, l countdown (ms left), the two roles as {l id, i avatar, s name, i level}
     * (the role first), s title, s story1, s story2. The client then shows the romance icon
     * (feature 116, in the seed opened by the encounter alone). An encounter that has ended is
     * closed (z false, z true, z false): the icon goes.
     */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        Romance romance;
        synchronized (this) {
            romance = romances.get(role.name);
        }
        GameServerStub.Role partner = romance == null ? null : server.state.roleNamed(romance.partner);
        if (partner == null) {
            return;
        }
        long left = romance.endsAt - System.currentTimeMillis();
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7107);
        out.writeBoolean(left > 0);
        out.writeBoolean(left <= 0);
        out.writeBoolean(false);
        if (left > 0) {
            out.writeBoolean(true);
            out.writeLong(left);
            for (GameServerStub.Role r : new GameServerStub.Role[] {role, partner}) {
                out.writeLong(r.id);
                out.writeInt(server.state.avatarOf(r));
                out.writeString(r.name);
                out.writeInt(r.level);
            }
            out.writeString(romance.title);
            out.writeString(romance.story1);
            out.writeString(romance.story2);
        }
        replies.add(out.frame());
    }

    /** The role's encounter while it lasts, else null. */
    private synchronized Romance romanceOf(GameServerStub.Role role) {
        Romance romance = role == null ? null : romances.get(role.name);
        return romance != null && romance.endsAt > System.currentTimeMillis() ? romance : null;
    }

    /** The role of that id on the server, in the world or not. */
    private GameServerStub.Role roleOn(int serverId, long id) {
        for (GameServerStub.Role r : server.state.rolesOf(null, serverId)) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /*
     * 8551 the match list of the romance screen's 情缘速配 tab: no body. Reply
     * (RomanceScreen.onNetData): z true, l refresh cooldown (ms: the seed's romanceRefresh
     * seconds), b count, count x {l roleId, s name, i level}: the roles of the other gender on the
     * role's server; z false, s message when no encounter is under way.
     */
    private byte[] matches(GameServerStub.Session session) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8551);
        if (romanceOf(role) == null) {
            out.writeBoolean(false);
            out.writeString("情缘奇遇已经结束");
            return out.frame();
        }
        List<GameServerStub.Role> found = new ArrayList<>();
        for (GameServerStub.Role r : server.state.rolesOf(null, role.server)) {
            if (r.gender != role.gender && found.size() < 100) {
                found.add(r);
            }
        }
        out.writeBoolean(true);
        out.writeLong(server.state.intSetting("romanceRefresh") * 1000L);
        out.writeByte(found.size());
        for (GameServerStub.Role r : found) {
            out.writeLong(r.id);
            out.writeString(r.name);
            out.writeInt(r.level);
        }
        return out.frame();
    }

    /*
     * 8552 invite a player to the encounter (a match or friend row's [邀请]): l roleId. Reply
     * (RomanceScreen.onInviteData): z true (invited: the screen refuses further invitations);
     * z false, s message. One invitation an encounter, to a role of the other gender; the invited
     * role is told (1899) when in the world.
     */
    private byte[] invite(GameServerStub.Session session, long id) {
        GameServerStub.Role role = server.currentRole(session);
        Romance romance = romanceOf(role);
        GameServerStub.Role target = role == null ? null : roleOn(role.server, id);
        String error = romance == null ? "情缘奇遇已经结束" : target == null ? "玩家不存在"
                : target.gender == role.gender ? "只能邀请异性玩家" : null;
        synchronized (this) {
            if (error == null && romance.invited != null) {
                error = "你已经邀请了" + romance.invited;
            }
            if (error == null) {
                romance.invited = target.name;
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8552);
        out.writeBoolean(error == null);
        if (error != null) {
            out.writeString(error);
            return out.frame();
        }
        GameServerStub.Out notice = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
        notice.writeString(role.name + "邀请你共续情缘");
        pushTo(target, notice.frame());
        return out.frame();
    }

    /*
     * 8553 the friends to invite (the romance screen's flower button opens their list;
     * FriendListScreen.readFriendList): no body. Reply: b 0, h count,
     * count x {s name, l roleId, b online, i level}: the role's friend list (7103's list 1).
     */
    private byte[] friendsToInvite(GameServerStub.Session session) {
        GameServerStub.Role role = server.currentRole(session);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8553);
        List<String> names = role == null ? List.of() : listOf(role.name, 1);
        out.writeByte(0);
        out.writeShort(names.size());
        for (String name : names) {
            GameServerStub.Role r = server.state.roleNamed(name);
            out.writeString(r.name);
            out.writeLong(r.id);
            out.writeByte(server.state.isPresent(r.id) ? 1 : 0);
            out.writeInt(r.level);
        }
        return out.frame();
    }

    /** Sends a frame to the connection that has this role in the world, if any. */
    private void pushTo(GameServerStub.Role role, byte[] frame) {
        for (GameServerStub.Session s : server.sessions) {
            if (s.roleId == role.id && server.state.isPresent(role.id)) {
                s.push(frame);
            }
        }
    }
}
