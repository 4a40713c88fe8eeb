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
            default:
                return false;
        }
    }

    /*
     * mail OWNER FOLDER OTHER ITEM COUNT TITLE BODY...   (see seed.txt)
     */
    @Override
    public boolean seed(String kind, String rest) {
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

    /** Sends a frame to the connection that has this role in the world, if any. */
    private void pushTo(GameServerStub.Role role, byte[] frame) {
        for (GameServerStub.Session s : server.sessions) {
            if (s.roleId == role.id && server.state.isPresent(role.id)) {
                s.push(frame);
            }
        }
    }
}
