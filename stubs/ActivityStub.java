/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for activities, leaderboards, the quiz and rewards (issue 16). The request and reply layouts are written above each handler.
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

    ActivityStub(GameServerStub server) {
        this.server = server;
    }

    /** 'quiz CORRECT QUESTION ANSWER...': one question of the quiz, CORRECT the right answer's index. */
    @Override
    public boolean seed(String kind, String rest) {
        if (!kind.equals("quiz")) {
            return false;
        }
        questions.add(rest.trim().split("\\s+"));
        return true;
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
            default:
                return false;
        }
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
            replies.add(rewards(quiz[1]));
        }
    }

    /*
     * 7004, the reward popup (恭喜你获得): byte count, count x {int icon id (-1 none), utf text}.
     * The quiz pays 100 copper and 50 experience for each right answer.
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
