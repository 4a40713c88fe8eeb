/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for chat, the player menu, friends and mentorship, romance and mail (issue 11). The request and reply layouts are written above each handler.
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
    /** Flowers (index 0) and eggs (1) a role has been given, by role name. */
    private final Map<String, int[]> gifts = new java.util.HashMap<>();
    /** "date:giver>target>鲜花|鸡蛋" of the gifts given: one of each a day. */
    private final Set<String> giftsToday = new HashSet<>();
    /** The messages sent to the GM (101), "role: text". */
    private final List<String> gmMessages = new ArrayList<>();
    /** Per connection and folder, the mail ids the client was given (to tell it which are gone). */
    private final Map<GameServerStub.Session, Map<Integer, Set<Long>>> given =
            Collections.synchronizedMap(new WeakHashMap<>());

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
     * Answer, as the server passes a line on, 106 (PacketHandlerN -> ChatScreen.onMessagesReceived)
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
     * 101 a message to the GM (ChatScreen's GM channel -> PacketHandlerN.send): s text; the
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
        if (target == null && role != null && role.id == targetId) {
            target = role;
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
            int[] count = gifts.computeIfAbsent(target.name, k -> new int[2]);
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
     * b list, h count, l version (lists 1 and 2), count x {entry as in 7100, and for list 1 z false
     * (the entry keeps its menu)}.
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
                out.writeBoolean(false);
            }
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
