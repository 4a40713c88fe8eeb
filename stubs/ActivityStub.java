/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for activities, the notices, the events tab, the quiz and rewards. The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** The seed's quiz questions, in order: {correct answer index, question, answer 0..n}. */
    private final List<String[]> questions = new ArrayList<>();
    /** Per role id: {index of the question shown, number answered right}. */
    private final Map<Long, int[]> quizzes = new HashMap<>();
    /** The seed's 'notice' lines (更新公告, 1821), 'event' lines (精彩活动, 12006) and 'daily' lines (日常活动, 6024). */
    private final List<String[]> notices = new ArrayList<>();
    private final List<String[]> events = new ArrayList<>();
    private final List<String[]> dailies = new ArrayList<>();

    ActivityStub(GameServerStub server) {
        this.server = server;
    }

    /**
     * 'quiz CORRECT QUESTION ANSWER...': one question of the quiz, CORRECT the right answer's index;
     * 'notice', 'event' and 'daily' lines: the activities hub's three tabs (see seed.txt).
     */
    @Override
    public boolean seed(String kind, String rest) {
        List<String[]> list = kind.equals("quiz") ? questions : kind.equals("notice") ? notices
                : kind.equals("event") ? events : kind.equals("daily") ? dailies : null;
        if (list == null) {
            return false;
        }
        list.add(rest.trim().split("\\s+"));
        return true;
    }

    /*
     * 6024 after entering the world, the daily list (ActivityList): int count, count x {utf title,
     * int icon id (-1 a plain box), utf reward, utf time, utf status}. The status tells whether the
     * role's level opens the activity.
     */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6024);
        out.writeInt(dailies.size());
        for (String[] d : dailies) {
            int level = Integer.parseInt(d[0]);
            out.writeString(d[2]);
            out.writeInt(Integer.parseInt(d[1]));
            out.writeString("奖励：" + d[3]);
            out.writeString("时间：" + d[4]);
            out.writeString(role.level >= level ? "状态：可参加" : "状态：" + level + "级开放");
        }
        replies.add(out.frame());
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        switch (id) {
            case 10000:
                startQuiz(session, replies);
                return true;
            case 10002:
                answer(session, in.readByte(), replies);
                return true;
            case 1821:
                replies.add(noticeList());
                return true;
            case 12006:
                replies.add(eventList(server.currentRole(session)));
                return true;
            default:
                return false;
        }
    }

    /*
     * 1821 (empty): the message list (更新公告). Reply: int count; 0 = one utf line instead; else
     * count x {utf heading, boolean link, [utf link word, int feature id], int lines, lines x utf}.
     */
    private byte[] noticeList() {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1821);
        out.writeInt(notices.size());
        if (notices.isEmpty()) {
            out.writeString("暂无公告");
        }
        for (String[] n : notices) {
            out.writeString(n[0]);
            int link = Integer.parseInt(n[1]);
            out.writeBoolean(link > 0);
            if (link > 0) {
                out.writeString(n[2]);
                out.writeInt(link);
            }
            out.writeInt(n.length - 3);
            for (int i = 3; i < n.length; i++) {
                out.writeString("<font>" + n[i]); // the client joins them with <br>
            }
        }
        return out.frame();
    }

    /*
     * 12006 (empty): the events tab (精彩活动). Reply: entries of {short feature id, utf button word
     * when the id is positive, utf title, 4 x utf line}, ended by short -1. An event above the
     * role's level is listed without its button (id 0) and says from which level it opens.
     */
    private byte[] eventList(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12006);
        for (String[] e : events) {
            int level = Integer.parseInt(e[0]);
            boolean open = role != null && role.level >= level;
            int id = open ? Integer.parseInt(e[1]) : 0;
            out.writeShort(id);
            if (id > 0) {
                out.writeString(e[2]);
            }
            out.writeString(e[3]);
            for (int i = 0; i < 4; i++) {
                out.writeString(i == 3 && !open ? level + "级开放" : 4 + i < e.length ? e[4 + i] : "");
            }
        }
        out.writeShort(-1);
        return out.frame();
    }

    /*
     * 10000 (empty): join the quiz. Reply 10000: type byte; 0 or 1 = a message (utf) only; else
     * boolean closeAfter (false here), which opens the quiz panel; then 10001 with the first question.
     */
    private void startQuiz(GameServerStub.Session session, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        if (role == null || questions.isEmpty()) {
            replies.add(message(role == null ? "请先进入游戏" : "答题活动尚未开始"));
            return;
        }
        int[] quiz = new int[2];
        synchronized (quizzes) {
            quizzes.put(role.id, quiz);
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 10000);
        out.writeByte(2);
        out.writeBoolean(false);
        replies.add(out.frame());
        replies.add(question(quiz));
    }

    /*
     * 10002 byte answer index: checks it against the question shown and replies 10001: boolean
     * finished; when false the next question (utf, byte count, count x {utf answer, byte index});
     * then the score line (utf). After the last question a 10000 message tells the result.
     */
    private void answer(GameServerStub.Session session, int chosen, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        int[] quiz;
        synchronized (quizzes) {
            quiz = role == null ? null : quizzes.get(role.id);
        }
        if (quiz == null || quiz[0] >= questions.size()) {
            replies.add(message("请先参加答题活动"));
            return;
        }
        if (Integer.parseInt(questions.get(quiz[0])[0]) == chosen) {
            quiz[1]++;
        }
        quiz[0]++;
        if (quiz[0] < questions.size()) {
            replies.add(question(quiz));
            return;
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 10001);
        out.writeBoolean(true);
        out.writeString(score(quiz));
        replies.add(out.frame());
        replies.add(message("答题结束，共答对" + quiz[1] + "题，积分" + quiz[1] * 10));
        if (quiz[1] > 0) {
            ShopStub shop = server.part(ShopStub.class);
            shop.moneyOf(role)[1] += quiz[1] * 100;
            replies.add(shop.moneyUpdate(role, 1));
            GameServerStub.Out exp = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7610);
            exp.writeInt(role.exp += quiz[1] * 50);
            replies.add(exp.frame());
            replies.add(rewards(quiz[1]));
        }
    }

    /*
     * 7004, the reward popup (恭喜你获得): byte count, count x {int icon id (-1 none), utf text}.
     * The quiz pays 100 copper and 50 experience for each right answer: the copper is silver, the
     * shop part's slot 1, as the seed's other 铜钱 rewards (8601 before the popup); the experience
     * the role's (7610).
     */
    private static byte[] rewards(int right) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7004);
        out.writeByte(2);
        out.writeInt(-1);
        out.writeString("铜钱×" + right * 100);
        out.writeInt(-1);
        out.writeString("经验×" + right * 50);
        return out.frame();
    }

    private byte[] question(int[] quiz) {
        String[] q = questions.get(quiz[0]);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 10001);
        out.writeBoolean(false);
        out.writeString("第" + (quiz[0] + 1) + "题：" + q[1]);
        out.writeByte(q.length - 2);
        for (int i = 2; i < q.length; i++) {
            out.writeString(q[i]);
            out.writeByte(i - 2);
        }
        out.writeString(score(quiz));
        return out.frame();
    }

    private static String score(int[] quiz) {
        return "当前积分：" + quiz[1] * 10;
    }

    private static byte[] message(String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 10000);
        out.writeByte(0);
        out.writeString(text);
        return out.frame();
    }
}
