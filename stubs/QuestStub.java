/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for quests and tasks: NPC quests, the quest board, the side tracker, loop and illusion
 * tasks, cutscenes and story dialogues. The request and reply layouts are written above
 * each handler.
 *
 * State: per role, the status of each quest (accepted, handed in), the goals whose reward was
 * claimed and the money those rewards and the loop task gave, the day's loop-task run, the
 * illusion task, and the cutscenes and dialogues already played; all of it is made from the seed's
 * quest, goal, questtab, loopstep, story and guide lines and lives as long as the server.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QuestStub implements GameServerStub.Area {
    private static final int ACCEPTED = 1;
    private static final int DONE = 2;

    private final GameServerStub server;
    private final Map<Integer, Quest> quests = new java.util.LinkedHashMap<>();
    private final List<Goal> goals = new ArrayList<>();
    /** {categoryId, name} of the board's tabs, in order. */
    private final List<String[]> tabs = new ArrayList<>();
    /** role id -> quest id -> ACCEPTED or DONE. */
    private final Map<Long, Map<Integer, Integer>> progress = new HashMap<>();
    private final Map<Long, Set<Integer>> claimed = new HashMap<>();
    private final Map<Long, Integer> money = new HashMap<>();
    /** The loop task's pool, {TYPE, FUNCTION, REQUEST, NAME, TEXT} per loopstep line, and each role's run. */
    private final List<String[]> loopSteps = new ArrayList<>();
    private final Map<Long, Loop> loops = new HashMap<>();
    /** Per role the illusion task {times handed in, 1 accepted, 1 the illusion entered since}. */
    private final Map<Long, int[]> illusions = new HashMap<>();
    /** The cutscenes' story lines {LEVEL, QUEST, CMD, ARGS...} in order, and per role the levels whose story played. */
    private final List<String[]> stories = new ArrayList<>();
    private final Map<Long, Set<Integer>> storiesSeen = new HashMap<>();
    /** The guide's lines {QUEST, FEATURE, EFFECT, SIDE, AVATAR, NAME, TEXT} in order, and per role the quests whose guide played. */
    private final List<String[]> guides = new ArrayList<>();
    private final Map<Long, Set<Integer>> guidesSeen = new HashMap<>();
    /** The guide arrows {FEATURE, LEVEL, X, Y, TEXT} shown after a feature's opening. */
    private final List<String[]> guideArrows = new ArrayList<>();

    QuestStub(GameServerStub server) {
        this.server = server;
    }

    /** A quest line: offered by GIVER, handed in at TARGET. */
    static final class Quest {
        int id;
        int prev;
        int giver;
        int target;
        int minLevel;
        int reward;
        String title;
        String talk;
        String done;
    }

    /** A goal line of the board's 目标 tab: KIND level, accept (quests taken) or done (handed in). */
    static final class Goal {
        int id;
        String kind;
        int count;
        int reward;
        String title;
        String desc;
    }

    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+");
        switch (kind) {
            case "quest": {
                Quest q = new Quest();
                q.id = Integer.parseInt(w[0]);
                q.prev = Integer.parseInt(w[1]);
                q.giver = Integer.parseInt(w[2]);
                q.target = Integer.parseInt(w[3]);
                q.minLevel = Integer.parseInt(w[4]);
                q.reward = Integer.parseInt(w[5]);
                q.title = w[6];
                q.talk = w[7];
                q.done = w[8];
                quests.put(q.id, q);
                return true;
            }
            case "goal": {
                Goal g = new Goal();
                g.id = Integer.parseInt(w[0]);
                g.kind = w[1];
                g.count = Integer.parseInt(w[2]);
                g.reward = Integer.parseInt(w[3]);
                g.title = w[4];
                g.desc = w[5];
                goals.add(g);
                return true;
            }
            case "questtab":
                tabs.add(new String[] {w[0], w[1]});
                return true;
            case "guide":
                guides.add(rest.trim().split("\\s+", 7));
                return true;
            case "guidearrow":
                guideArrows.add(rest.trim().split("\\s+", 5));
                return true;
            case "story":
                stories.add(rest.trim().split("\\s+", 4));
                return true;
            case "loopstep":
                loopSteps.add(w);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        loopWatch(role, id, replies);
        switch (id) {
            case 6008: replies.addAll(loopAction(role)); return true;
            case 6016: replies.addAll(loopClaim(role)); return true;
            case 6017:
                replies.add(loopStages(role));
                replies.add(loopState(role, 6018));
                return true;
            case 6020: replies.add(illusionAction(role, replies)); return true;
            case 1868: replies.addAll(illusionGo(role)); return true;
            case 6001: replies.add(accept(role, in.readInt())); replies.add(trackerList(role)); return true;
            case 6002: {
                int questId = in.readInt();
                replies.add(handIn(role, questId));
                replies.add(trackerList(role));
                systemOpened(role, questId, replies);
                return true;
            }
            case 6005: replies.add(select(role, in.readInt())); return true;
            case 6012: replies.add(questLists(role)); return true;
            case 12000: replies.add(categories(role)); return true;
            case 12001: replies.add(goalList(role)); return true;
            case 12002: replies.add(goalDetail(role, in.readShort())); return true;
            case 12003: replies.add(groups(role, in.readShort())); return true;
            case 12005: return claim(role, in.readShort(), replies);
            default:
                return false;
        }
    }

    // ============ NPC quests ============

    private synchronized Map<Integer, Integer> progressOf(GameServerStub.Role role) {
        return progress.computeIfAbsent(role.id, k -> new HashMap<>());
    }

    private synchronized int status(GameServerStub.Role role, int questId) {
        Integer s = progressOf(role).get(questId);
        return s == null ? 0 : s;
    }

    /** Offered: not taken, and its previous quest (if any) handed in. */
    private boolean offered(GameServerStub.Role role, Quest q) {
        return status(role, q.id) == 0 && (q.prev == 0 || status(role, q.prev) == DONE);
    }

    /**
     * The dialog mode of a quest at an NPC (QuestPanel.refreshAction): 1 accept at the giver when
     * offered, 2 hand in at the target once accepted, 0 "go" at a giver that is not the target;
     * -1 when the NPC has nothing for it.
     */
    private int modeAt(GameServerStub.Role role, Quest q, int npcId) {
        if (q.giver == npcId && offered(role, q)) {
            return 1;
        }
        if (status(role, q.id) == ACCEPTED) {
            return q.target == npcId ? 2 : q.giver == npcId ? 0 : -1;
        }
        return -1;
    }

    /**
     * NPC quest entries of the role's level, in EntityTracker.readEvents' layout:
     *   b npcCount, npcCount x {i npcId, b iconState (NameTag: 1 a quest to hand in, 0 one to
     *   accept, 2 one under way, -1 none), b entryCount, entryCount x {b 2, i questId, i minLevel,
     *   TaskDetail.readFrom: s title, i 1, {b 0, i tabImage (the NPC's tag), s step text},
     *   s closing text, b mode}}.
     * changed (0 = none) is also sent as a removal {b 3, i questId, i 0} at each NPC that no longer
     * has it, since the client keeps entries by id between packets.
     */
    void writeEvents(GameServerStub.Role role, GameServerStub.Out out, int changed) {
        List<GameServerStub.Npc> npcs = server.state.npcsOf(server.state.levelOf(role).id);
        out.writeByte(npcs.size());
        for (GameServerStub.Npc npc : npcs) {
            List<Quest> here = new ArrayList<>();
            int icon = -1;
            for (Quest q : quests.values()) {
                int mode = modeAt(role, q, npc.id);
                if (mode >= 0) {
                    here.add(q);
                    int rank = mode == 2 ? 1 : mode == 1 ? 0 : 2;
                    icon = icon == -1 || rank == 1 || (rank == 0 && icon == 2) ? rank : icon;
                }
            }
            boolean remove = changed != 0 && !here.contains(quests.get(changed));
            out.writeInt(npc.id);
            out.writeByte(icon);
            out.writeByte(here.size() + (remove ? 1 : 0));
            for (Quest q : here) {
                int mode = modeAt(role, q, npc.id);
                out.writeByte(2);
                out.writeInt(q.id);
                out.writeInt(q.minLevel);
                out.writeString(q.title);
                out.writeInt(1);
                out.writeByte(0);
                out.writeInt(npc.tagId);
                out.writeString(mode == 2 ? q.done : q.talk);
                out.writeString(mode == 1 ? "需要等级：" + q.minLevel + "　奖励：铜钱" + q.reward
                        : mode == 2 ? "完成奖励：铜钱" + q.reward : "前往" + npcName(q.target) + "处提交");
                out.writeByte(mode);
            }
            if (remove) {
                out.writeByte(3);
                out.writeInt(changed);
                out.writeInt(0);
            }
        }
    }

    @Override
    public boolean levelEvents(GameServerStub.Role role, GameServerStub.Out out) {
        writeEvents(role, out, 0);
        return true;
    }

    private String npcName(int npcId) {
        GameServerStub.Npc npc = findNpc(npcId);
        return npc == null ? "" : npc.name;
    }

    private GameServerStub.Npc findNpc(int npcId) {
        for (int levelId : server.state.levels.keySet()) {
            for (GameServerStub.Npc npc : server.state.npcsOf(levelId)) {
                if (npc.id == npcId) {
                    return npc;
                }
            }
        }
        return null;
    }

    /** The NPC where a quest is to be acted on next: its target once accepted, else its giver. */
    @Override
    public GameServerStub.Npc pathTarget(GameServerStub.Session session, int questId) {
        GameServerStub.Role role = server.currentRole(session);
        Quest q = quests.get(questId);
        if (role == null || q == null) {
            return null;
        }
        return findNpc(status(role, questId) == ACCEPTED ? q.target : q.giver);
    }

    /*
     * 6001 accept a quest (QuestPanel, armed 接受任务): i questId. Reply (TaskPacketHandler case 6001):
     * b 0, the level's NPC entries (writeEvents); failure b 1, s message: not in the world, an
     * unknown quest, one not offered (taken, handed in, or its previous quest not done), or a role
     * below the quest's level.
     */
    private byte[] accept(GameServerStub.Role role, int questId) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6001);
        Quest q = quests.get(questId);
        String error = role == null ? "请先进入游戏" : q == null ? "任务不存在"
                : !offered(role, q) ? "不能接受该任务" : role.level < q.minLevel ? "等级不足，需要" + q.minLevel + "级才能接受"
                : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        synchronized (this) {
            progressOf(role).put(questId, ACCEPTED);
        }
        out.writeByte(0);
        writeEvents(role, out, questId);
        return out.frame();
    }

    /*
     * 6002 hand in a quest (QuestPanel, armed 提交任务): i questId. Reply (TaskPacketHandler case 6002):
     * b 0, the level's NPC entries; failure b 1, s message (not accepted, or the role is not on the
     * level of the quest's target). Handing in adds the quest's reward to the role's money.
     */
    private byte[] handIn(GameServerStub.Role role, int questId) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6002);
        Quest q = quests.get(questId);
        GameServerStub.Npc target = q == null ? null : findNpc(q.target);
        String error = role == null ? "请先进入游戏" : q == null || status(role, questId) != ACCEPTED ? "尚未接受该任务"
                : target == null || target.levelId != server.state.levelOf(role).id ? "请到" + npcName(q.target) + "处提交"
                : null;
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            return out.frame();
        }
        synchronized (this) {
            progressOf(role).put(questId, DONE);
            money.merge(role.id, q.reward, Integer::sum);
        }
        out.writeByte(0);
        writeEvents(role, out, questId);
        return out.frame();
    }

    /*
     * 6005 pick a quest of the board's lists (activity2/TaskItem 去看看/提交): i questId.
     * Reply 6025 (TaskPacketHandler -> NavButton.setFunction): i questId, s text, z show; the
     * auto-path button then sends 6014 with the quest id. An unknown quest clears it (-1, "", false).
     */
    private byte[] select(GameServerStub.Role role, int questId) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6025);
        Quest q = quests.get(questId);
        if (role == null || q == null) {
            out.writeInt(-1);
            out.writeString("");
            out.writeBoolean(false);
            return out.frame();
        }
        boolean accepted = status(role, questId) == ACCEPTED;
        out.writeInt(questId);
        out.writeString((accepted ? "提交" : "接受") + "任务【" + q.title + "】：前往" + npcName(accepted ? q.target : q.giver));
        out.writeBoolean(true);
        return out.frame();
    }

    /*
     * 6012 the board's quest lists (activity2/TaskScreen.requestTaskPage), empty. Reply
     * (TaskScreen.addChildListener): h acceptedCount, {i questId, s title, b mode 0 (马上去做: 6014
     * walks to the target)}, h availableCount, {i questId, s title, b mode 1 (去看看: 6005)}.
     * Available are the offered quests the role's level allows.
     */
    private byte[] questLists(GameServerStub.Role role) {
        List<Quest> accepted = new ArrayList<>();
        List<Quest> available = new ArrayList<>();
        for (Quest q : role == null ? List.<Quest>of() : quests.values()) {
            if (status(role, q.id) == ACCEPTED) {
                accepted.add(q);
            } else if (offered(role, q) && role.level >= q.minLevel) {
                available.add(q);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6012);
        for (int i = 0; i < 2; i++) {
            List<Quest> list = i == 0 ? accepted : available;
            out.writeShort(list.size());
            for (Quest q : list) {
                out.writeInt(q.id);
                out.writeString(q.title + (i == 0 ? "（" + npcName(q.target) + "处提交）" : "（" + npcName(q.giver) + "）"));
                out.writeByte(i == 0 ? 0 : 1);
            }
        }
        return out.frame();
    }

    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        replies.add(trackerList(role));
        replies.add(illusionState(role, 6019));
    }

    /*
     * 6026 the side tracker's daily list (ranking/TaskPanel.loadDailyTasks), pushed after entering
     * the world and after each 6001/6002: h count, count x {i questId, s title, s text}: the quests
     * the role has taken (where to hand them in), then those it may take (where to get them). A tap
     * on one sends 6014 with its id (auto-path to that NPC).
     */
    private byte[] trackerList(GameServerStub.Role role) {
        List<String[]> rows = new ArrayList<>();
        for (Quest q : role == null ? List.<Quest>of() : quests.values()) {
            if (status(role, q.id) == ACCEPTED) {
                rows.add(new String[] {"" + q.id, q.title, "到" + npcName(q.target) + "处提交"});
            } else if (offered(role, q) && role.level >= q.minLevel) {
                rows.add(new String[] {"" + q.id, q.title, "找" + npcName(q.giver) + "接受"});
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6026);
        out.writeShort(rows.size());
        for (String[] r : rows) {
            out.writeInt(Integer.parseInt(r[0]));
            out.writeString(r[1]);
            out.writeString(r[2]);
        }
        return out.frame();
    }

    // ============ quest board ============

    /*
     * 12000 the board's categories (QuestScreen.openTask), empty. Reply (QuestScreen.loadTaskList):
     * i count, count x {s name, h categoryId}: the seed's questtab lines whose feature is open at
     * the role's level.
     */
    private byte[] categories(GameServerStub.Role role) {
        List<String[]> open = new ArrayList<>();
        for (String[] tab : tabs) {
            if (role != null && featureOpen(role, Integer.parseInt(tab[0]))) {
                open.add(tab);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12000);
        out.writeInt(open.size());
        for (String[] tab : open) {
            out.writeString(tab[1]);
            out.writeShort(Integer.parseInt(tab[0]));
        }
        return out.frame();
    }

    private boolean featureOpen(GameServerStub.Role role, int featureId) {
        for (GameServerStub.Feature f : server.state.features) {
            if (f.id == featureId) {
                return role.level >= f.minLevel;
            }
        }
        return false;
    }

    private int countQuests(GameServerStub.Role role, int atLeast) {
        int n = 0;
        for (int s : progressOf(role).values()) {
            n += s >= atLeast ? 1 : 0;
        }
        return n;
    }

    /** How far the role is toward a goal (its level, quests taken or handed in). */
    private synchronized int goalValue(GameServerStub.Role role, Goal g) {
        return g.kind.equals("level") ? role.level : countQuests(role, g.kind.equals("accept") ? ACCEPTED : DONE);
    }

    private synchronized boolean isClaimed(GameServerStub.Role role, Goal g) {
        return claimed.computeIfAbsent(role.id, k -> new HashSet<>()).contains(g.id);
    }

    /*
     * 12001 the goal list (QuestScreen category 228; ranking/TaskPanel's goal tab), empty. Reply
     * (QuestScreen.loadTasks / TaskPanel.loadGoals): rows {h goalId, s title, s progress text,
     * z reached, h 0} for the goals not yet claimed, then h -1.
     */
    private byte[] goalList(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12001);
        for (Goal g : role == null ? List.<Goal>of() : goals) {
            if (!isClaimed(role, g)) {
                int value = goalValue(role, g);
                out.writeShort(g.id);
                out.writeString(g.title);
                out.writeString(g.desc + "（" + Math.min(value, g.count) + "/" + g.count + "）");
                out.writeBoolean(value >= g.count);
                out.writeShort(0);
            }
        }
        out.writeShort(-1);
        return out.frame();
    }

    private Goal findGoal(int goalId) {
        for (Goal g : goals) {
            if (g.id == goalId) {
                return g;
            }
        }
        return null;
    }

    /*
     * 12002 one goal's detail (QuestScreen.sendTaskRequest): h goalId. Reply (loadTaskDetail):
     * s objective text, z claimable, i rewardCount, {i icon, s name, i count}: the money reward
     * (placeholder icon 30460) and, as a count-0 entry with its description and hint, the money
     * the role's claims have given so far.
     */
    private byte[] goalDetail(GameServerStub.Role role, int goalId) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12002);
        Goal g = findGoal(goalId);
        if (role == null || g == null) {
            out.writeString("目标不存在");
            out.writeBoolean(false);
            out.writeInt(0);
            return out.frame();
        }
        out.writeString(g.desc + "（当前" + goalValue(role, g) + "，需要" + g.count + "）");
        out.writeBoolean(goalValue(role, g) >= g.count && !isClaimed(role, g));
        out.writeInt(2);
        out.writeInt(30460);
        out.writeString("铜钱");
        out.writeInt(g.reward);
        out.writeInt(30461);
        out.writeString("累计");
        out.writeInt(0);
        out.writeString("已累计获得铜钱" + money.getOrDefault(role.id, 0));
        out.writeString("完成任务与目标均可获得铜钱");
        return out.frame();
    }

    /*
     * 12005 claim a goal's reward (TaskDetailPanel 领取奖励): h goalId. Reply (QuestScreen.
     * showSelectedTask: the row leaves the list) with an empty body; a goal not reached or already
     * claimed is refused with 1899 (s message), which also closes the waiting tip.
     */
    private boolean claim(GameServerStub.Role role, int goalId, List<byte[]> replies) {
        Goal g = findGoal(goalId);
        if (role == null || g == null || isClaimed(role, g) || goalValue(role, g) < g.count) {
            GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
            out.writeString(g == null ? "目标不存在" : "目标尚未达成，不能领取");
            replies.add(out.frame());
            return true;
        }
        synchronized (this) {
            claimed.get(role.id).add(g.id);
            money.merge(role.id, g.reward, Integer::sum);
        }
        replies.add(new GameServerStub.Out(GameServerStub.TYPE_GAME, 12005).frame());
        return true;
    }

    /*
     * 12003 the groups of a guide category (QuestScreen's other tabs): h categoryId. Reply
     * (loadTaskGroups): b 0, h groupCount, {s name, h entryCount, {s title, h featureId, i icon,
     * s button, s description, s action text (shown when the feature can't be opened)}}: the HUD
     * features (those with an icon) in two groups, open and not yet open at the role's level.
     * A category with no entries: b 1, s message.
     */
    private byte[] groups(GameServerStub.Role role, int categoryId) {
        List<GameServerStub.Feature> open = new ArrayList<>();
        List<GameServerStub.Feature> closed = new ArrayList<>();
        for (GameServerStub.Feature f : role == null || categoryId != 229 ? List.<GameServerStub.Feature>of()
                : server.state.features) {
            if (f.area != 0) {
                (role.level >= f.minLevel ? open : closed).add(f);
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 12003);
        if (open.isEmpty() && closed.isEmpty()) {
            out.writeByte(1);
            out.writeString("该分类暂无内容");
            return out.frame();
        }
        out.writeByte(0);
        out.writeShort(2);
        for (int i = 0; i < 2; i++) {
            List<GameServerStub.Feature> list = i == 0 ? open : closed;
            out.writeString(i == 0 ? "已开放" : "未开放");
            out.writeShort(list.size());
            for (GameServerStub.Feature f : list) {
                out.writeString(f.name);
                out.writeShort(f.id);
                out.writeInt(f.icon);
                out.writeString("前往");
                out.writeString(f.minLevel + "级开放");
                out.writeString("达到" + f.minLevel + "级后开放" + f.name);
            }
        }
        return out.frame();
    }

    // ============ loop task ============

    /**
     * A role's loop task of the day: plan[i] is the pool index of its i-th task (rings x perRing),
     * step the tasks handed in, used the chances spent (taking or refreshing a task), taken/done
     * the current task, choosing a finished ring waiting for 见好就收 / 加注挑战, ended the run claimed.
     */
    static final class Loop {
        int[] plan;
        int step;
        int used;
        boolean taken;
        boolean done;
        boolean choosing;
        boolean ended;
    }

    private int loopSetting(String key, int fallback) {
        int v = server.state.intSetting(key);
        return v > 0 ? v : fallback;
    }

    private synchronized Loop loopOf(GameServerStub.Role role) {
        return loops.computeIfAbsent(role.id, k -> {
            Loop l = new Loop();
            l.plan = new int[loopSetting("loopRings", 1) * loopSetting("loopPerRing", 1)];
            for (int i = 0; i < l.plan.length; i++) {
                l.plan[i] = i % Math.max(1, loopSteps.size());
            }
            return l;
        });
    }

    /** The current task's request: once the role makes it, the task is done and 6018 is pushed. */
    private void loopWatch(GameServerStub.Role role, int id, List<byte[]> replies) {
        Loop l = role == null || loopSteps.isEmpty() ? null : loopOf(role);
        if (l != null && l.taken && !l.done && Integer.parseInt(loopSteps.get(l.plan[l.step])[2]) == id) {
            l.done = true;
            replies.add(loopState(role, 6018));
        }
    }

    /*
     * 6017 the loop task's stages (TaskListScreen.onShow / RefreshHandler after entering the city),
     * empty. Reply (TaskListScreen.loadStages): b ringCount, ringCount x {b stepCount, stepCount x
     * {b type (the slot's icon), s name}}, then the six texts taskDone, roundDone, loopTask,
     * loopDone, taskFinish, finish. The role's 6018 state follows it. The rings are the role's
     * plan (seed loopRings x loopPerRing tasks from the loopstep lines); with no loopstep line one
     * ring with no steps (the client indexes stages[page - 1]).
     */
    private byte[] loopStages(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6017);
        int per = loopSetting("loopPerRing", 1);
        Loop l = role == null || loopSteps.isEmpty() ? null : loopOf(role);
        int rings = l == null ? 1 : l.plan.length / per;
        out.writeByte(rings);
        for (int r = 0; r < rings; r++) {
            out.writeByte(l == null ? 0 : per);
            for (int i = 0; l != null && i < per; i++) {
                String[] step = loopSteps.get(l.plan[r * per + i]);
                out.writeByte(Integer.parseInt(step[0]));
                out.writeString(step[3]);
            }
        }
        int reward = loopSetting("loopReward", 0);
        int ringReward = loopSetting("loopRingReward", 0);
        out.writeString(lines("恭喜你完成循环任务，奖励已发放！"));
        out.writeString(lines("本环完成！", "选择＂见好就收＂领取已完成各环的奖励（每环铜钱" + ringReward + "）；",
                "选择＂加注挑战＂进入下一环，未完成下一环将没有任何环数奖励。"));
        out.writeString(lines("循环任务每日有" + loopSetting("loopChances", 1) + "次任务机会，每完成" + per + "次任务为一环，共"
                + rings + "环；", "每次任务奖励铜钱" + reward + "，刷新任务消耗一次任务机会；", "点击＂刷新＂接取任务。"));
        out.writeString(lines("今天的挑战到此为止，请明天再接再厉！"));
        out.writeString(lines("恭喜你完成全部循环任务，请领取丰厚的奖励！"));
        out.writeString(lines("很遗憾，你未能完成整环，没有获得环数奖励！"));
        return out.frame();
    }

    /*
     * 6018 (pushed) / 6008 (the reply to an action) the loop task's state (TaskListScreen.
     * applyTaskState): s title, s ring progress, s detail, b status, b page (the current ring),
     * b roundFlag, b typeFlag, and with typeFlag 1 and status 2 i function (马上去做 triggers it).
     *   no task taken: typeFlag 0, roundFlag 1, status 2 (刷新 takes one);
     *   a task under way: typeFlag 1, status 2, its function; done: typeFlag 1, status 1 (提交);
     *   a ring done with rings left: typeFlag 0, roundFlag 0, status 2 (见好就收 / 加注挑战);
     *   all rings done: status 3; chances gone before a ring is done: status 4 (both 领取奖励);
     *   claimed: typeFlag 0, roundFlag 1, status 3 (no buttons).
     */
    private byte[] loopState(GameServerStub.Role role, int id) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        int per = loopSetting("loopPerRing", 1);
        Loop l = role == null || loopSteps.isEmpty() ? null : loopOf(role);
        if (l == null) {
            out.writeString("循环任务");
            out.writeString("");
            out.writeString("");
            out.writeByte(3);
            out.writeByte(1);
            out.writeByte(1);
            out.writeByte(0);
            return out.frame();
        }
        int ring = Math.min(l.step / per + 1, l.plan.length / per);
        int left = loopSetting("loopChances", 1) - l.used;
        String[] task = loopSteps.get(l.plan[Math.min(l.step, l.plan.length - 1)]);
        out.writeString("循环任务　第" + ring + "环　剩余次数" + left);
        out.writeString((l.step % per + 1) + "/" + per);
        out.writeString(lines(task[4], "完成奖励：铜钱" + loopSetting("loopReward", 0)));
        if (l.ended || l.step == l.plan.length || l.choosing || !l.taken) {
            boolean lost = !l.ended && !l.choosing && l.step < l.plan.length && left <= 0;
            out.writeByte(l.ended ? 3 : l.step == l.plan.length ? 3 : lost ? 4 : 2);
            out.writeByte(l.choosing ? l.step / per + 1 : lost ? ring + 1 : ring);
            out.writeByte(l.ended || (!l.choosing && !lost && l.step < l.plan.length) ? 1 : 0);
            out.writeByte(0);
        } else {
            out.writeByte(l.done ? 1 : 2);
            out.writeByte(ring);
            out.writeByte(0);
            out.writeByte(1);
            if (!l.done) {
                out.writeInt(Integer.parseInt(task[1]));
            }
        }
        return out.frame();
    }

    /** Text lines in the client's markup (HtmlTags.plainFont pieces joined by <br>). */
    private static String lines(String... lines) {
        return "<font>" + String.join("<br><font>", lines);
    }

    private byte[] loopNotice(String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6016);
        out.writeString(text);
        return out.frame();
    }

    /*
     * 6008 the loop task's one action (InfoPanel 刷新, 提交, 加注挑战), empty; the server's state
     * decides: with no task one is taken, a task under way is swapped for the next of the pool
     * (the stages go again as 6017), a done one is handed in for loopReward money, and a finished
     * ring goes on to the next. Taking and swapping spend a chance (seed loopChances a day). Reply
     * 6008 with the new state; a refusal (no chances left, nothing to do) is 6016 s message.
     */
    private List<byte[]> loopAction(GameServerStub.Role role) {
        List<byte[]> out = new ArrayList<>();
        if (role == null || loopSteps.isEmpty()) {
            out.add(loopNotice("循环任务尚未开放"));
            return out;
        }
        Loop l = loopOf(role);
        int per = loopSetting("loopPerRing", 1);
        boolean noChance = l.used >= loopSetting("loopChances", 1);
        synchronized (this) {
            if (l.ended || l.step == l.plan.length) {
                out.add(loopNotice(l.ended ? "今日循环任务已结束" : "请先领取奖励"));
                return out;
            } else if (l.choosing) {
                l.choosing = false;
            } else if (l.taken && l.done) {
                l.step++;
                l.taken = false;
                l.done = false;
                money.merge(role.id, loopSetting("loopReward", 0), Integer::sum);
                l.choosing = l.step % per == 0 && l.step < l.plan.length;
            } else if (noChance) {
                out.add(loopNotice("今日任务次数已用完，不能" + (l.taken ? "刷新任务" : "接取任务")));
                return out;
            } else if (l.taken) {
                l.used++;
                l.plan[l.step] = (l.plan[l.step] + 1) % loopSteps.size();
                out.add(loopStages(role));
            } else {
                l.used++;
                l.taken = true;
            }
        }
        out.add(loopState(role, 6008));
        return out;
    }

    /*
     * 6016 见好就收 / 领取奖励 (the client shows 任务完成 at once), empty. A finished ring, or all
     * of them, gives loopRingReward money per ring done; chances gone before the ring was done give
     * nothing. Either way the day's run ends. Reply 6016 s message, then 6018 with the ended state;
     * with a task still under way only the refusal.
     */
    private List<byte[]> loopClaim(GameServerStub.Role role) {
        List<byte[]> out = new ArrayList<>();
        if (role == null || loopSteps.isEmpty()) {
            out.add(loopNotice("循环任务尚未开放"));
            return out;
        }
        Loop l = loopOf(role);
        int per = loopSetting("loopPerRing", 1);
        boolean lost = !l.taken && l.used >= loopSetting("loopChances", 1);
        String text;
        synchronized (this) {
            if (l.ended) {
                text = "今日循环任务已结束";
            } else if (l.choosing || l.step == l.plan.length) {
                int reward = l.step / per * loopSetting("loopRingReward", 0);
                money.merge(role.id, reward, Integer::sum);
                l.ended = true;
                l.choosing = false;
                text = "完成" + l.step / per + "环，获得环数奖励铜钱" + reward;
            } else if (lost) {
                l.ended = true;
                text = "未能完成整环，没有获得环数奖励";
            } else {
                text = "本环尚未完成，不能领取";
            }
        }
        out.add(loopNotice(text));
        if (l.ended) {
            out.add(loopState(role, 6018));
        }
        return out;
    }

    // ============ eternal illusion task ============

    private synchronized int[] illusionOf(GameServerStub.Role role) {
        return illusions.computeIfAbsent(role.id, k -> new int[3]);
    }

    /** Silver to accept the task: the first of the day is free (TaskWindow's own text says so). */
    private int illusionFee(GameServerStub.Role role) {
        return illusionOf(role)[0] == 0 ? 0 : server.state.intSetting("illusionFee");
    }

    /** TaskWindow's state: 1 接受任务, 0 马上去做 (accepted), 2 提交 (the illusion was entered). */
    private int illusionStatus(GameServerStub.Role role) {
        int[] t = illusionOf(role);
        return t[1] == 0 ? 1 : t[2] == 0 ? 0 : 2;
    }

    private String illusionProgressText(GameServerStub.Role role) {
        int status = illusionStatus(role);
        return status == 1 ? "" : status == 0 ? "任务进度：进入永恒幻境（0/1）" : "任务进度：进入永恒幻境（1/1），可以提交";
    }

    /*
     * 6019 (pushed after entering the world) / 6020 (the reply to accept or hand in) the illusion
     * task (TaskWindow.applyTask): h times handed in today, l silver to accept, s description,
     * s progress, b state (1 接受任务, 0 马上去做, 2 提交).
     */
    private byte[] illusionState(GameServerStub.Role role, int id) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        out.writeShort(role == null ? 0 : illusionOf(role)[0]);
        out.writeLong(role == null ? 0 : illusionFee(role));
        out.writeString("永恒幻境中藏着上古的秘密。接受任务后点击＂马上去做＂进入幻境，探索一番后回城提交，可获得"
                + server.state.intSetting("illusionReward") + "银币。");
        out.writeString(role == null ? "" : illusionProgressText(role));
        out.writeByte(role == null ? 1 : illusionStatus(role));
        return out.frame();
    }

    /*
     * 6022 the illusion task's progress (TaskWindow.updateProgress: s progress, b state), pushed when
     * the role enters the illusion's level with the task accepted (then it shows 提交).
     */
    private byte[] illusionProgress(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6022);
        out.writeString(role == null ? "" : illusionProgressText(role));
        out.writeByte(role == null ? 1 : illusionStatus(role));
        return out.frame();
    }

    /** Entering the illusion's level (seed illusionLevel) with the task accepted makes it ready to hand in. */
    @Override
    public void enteringLevel(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        int levelId = server.state.levelOf(role).id;
        if (levelId == server.state.intSetting("illusionLevel") && illusionStatus(role) == 0) {
            synchronized (this) {
                illusionOf(role)[2] = 1;
            }
            replies.add(illusionProgress(role));
        }
        arrowTo(role, levelId, replies);
        byte[] story = story(role, levelId);
        if (story != null) {
            replies.add(story);
        }
    }

    /*
     * 6020 accept or hand in the illusion task (TaskWindow 接受任务 / 提交, after the fee's confirm
     * dialog), empty. Accepting takes the fee from the role's silver (ShopStub's slot 1, with its
     * 8601); handing in gives illusionReward silver. Reply 6020 with the new state; a role short of
     * silver, or a task not yet done, is refused with 1899 s message (which hides the wait tip).
     */
    private byte[] illusionAction(GameServerStub.Role role, List<byte[]> replies) {
        if (role == null) {
            return message("请先进入游戏");
        }
        ShopStub shop = server.part(ShopStub.class);
        synchronized (this) {
            int[] t = illusionOf(role);
            int status = illusionStatus(role);
            long[] money = shop.moneyOf(role);
            if (status == 0) {
                return message("尚未进入永恒幻境，不能提交");
            } else if (status == 1 && money[1] < illusionFee(role)) {
                return message("银币不足，接受任务需要" + illusionFee(role) + "银币");
            }
            money[1] += status == 1 ? -illusionFee(role) : server.state.intSetting("illusionReward");
            t[0] += status == 2 ? 1 : 0;
            t[1] = status == 1 ? 1 : 0;
            t[2] = 0;
        }
        replies.add(shop.moneyUpdate(role, 1));
        return illusionState(role, 6020);
    }

    private static byte[] message(String text) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
        out.writeString(text);
        return out.frame();
    }

    /*
     * 1868 马上去做 of the illusion task, empty. Reply 7001 (PacketHandlerK: i stage 0, i the level
     * 进入幻境 selects, h 0), then 1868 (IllusionDialog.apply: s text, z show) with the illusion's
     * description; without the task accepted, 1899 s message.
     */
    private List<byte[]> illusionGo(GameServerStub.Role role) {
        List<byte[]> out = new ArrayList<>();
        if (role == null || illusionStatus(role) != 0) {
            out.add(message(role == null ? "请先进入游戏" : "请先接受永恒幻境任务"));
            return out;
        }
        GameServerStub.Out stage = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7001);
        stage.writeInt(0);
        stage.writeInt(server.state.intSetting("illusionLevel"));
        stage.writeShort(0);
        out.add(stage.frame());
        GameServerStub.Out text = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1868);
        text.writeString("<font>幻境之门已经打开。<br><font>进入幻境四处探索一番，回城后即可提交任务。");
        text.writeBoolean(true);
        out.add(text.frame());
        return out;
    }

    // ============ cutscenes ============

    /*
     * 6013 a cutscene track (StoryScene.loadTrack; the scene reads its commands as it plays), pushed
     * before the 1800 of a level whose seed story lines wait for a quest the role has accepted, once
     * per role and level; loadState then plays track 1. Layout: i version (the level id, which
     * resetOnVersionChange compares), b track 1, then commands: 1 title {s text, i frames, b 0};
     * per actor 20 {s name, i 0, i animation, i animation} and 58 {s name, b 3 (placed), b facing
     * (1 left, 2 right), b slot (0-8 left, 9-17 right), z false}; 2 speech {s name, s "", b 0,
     * s text, z false} (a tap goes on); -1 the end.
     */
    private byte[] story(GameServerStub.Role role, int levelId) {
        List<String[]> lines = new ArrayList<>();
        for (String[] line : stories) {
            if (Integer.parseInt(line[0]) == levelId && status(role, Integer.parseInt(line[1])) == ACCEPTED) {
                lines.add(line);
            }
        }
        synchronized (this) {
            if (lines.isEmpty() || !storiesSeen.computeIfAbsent(role.id, k -> new HashSet<>()).add(levelId)) {
                return null;
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 6013);
        out.writeInt(levelId);
        out.writeByte(1);
        for (String[] line : lines) {
            String[] w = line[3].split("\\s+", 2);
            switch (line[2]) {
                case "title":
                    out.writeByte(1);
                    out.writeString(line[3]);
                    out.writeInt(40);
                    out.writeByte(0);
                    break;
                case "actor": {
                    String[] a = line[3].split("\\s+");
                    int slot = Integer.parseInt(a[2]);
                    out.writeByte(20);
                    out.writeString(a[0]);
                    out.writeInt(0);
                    out.writeInt(Integer.parseInt(a[1]));
                    out.writeInt(Integer.parseInt(a[1]));
                    out.writeByte(58);
                    out.writeString(a[0]);
                    out.writeByte(3);
                    out.writeByte(slot > 8 ? 1 : 2);
                    out.writeByte(slot);
                    out.writeBoolean(false);
                    break;
                }
                default:
                    out.writeByte(2);
                    out.writeString(w[0]);
                    out.writeString("");
                    out.writeByte(0);
                    out.writeString(w[1]);
                    out.writeBoolean(false);
                    break;
            }
        }
        out.writeByte(-1);
        return out.frame();
    }

    // ============ story dialogue and a system's opening ============

    /*
     * 7819 a system opens (StatusPacketHandler -> TaskManager.openSystemEvent), pushed once per role
     * after it hands in a quest that seed guide lines name: h featureId, then the feature's story
     * dialogue (DialoguePanel.loadSpeakers: h speakerCount, {b side 1 left / 2 right, i avatar
     * sprite, s name, s text, b 0 actions}), i the opening effect's sprite (GuideEffectView, shown
     * once the dialogue ends), i font 0.
     */
    private void systemOpened(GameServerStub.Role role, int questId, List<byte[]> replies) {
        List<String[]> lines = new ArrayList<>();
        for (String[] g : guides) {
            if (Integer.parseInt(g[0]) == questId) {
                lines.add(g);
            }
        }
        synchronized (this) {
            if (role == null || lines.isEmpty() || status(role, questId) != DONE
                    || !guidesSeen.computeIfAbsent(role.id, k -> new HashSet<>()).add(questId)) {
                return;
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7819);
        out.writeShort(Integer.parseInt(lines.get(0)[1]));
        out.writeShort(lines.size());
        for (String[] g : lines) {
            out.writeByte(Integer.parseInt(g[3]));
            out.writeInt(Integer.parseInt(g[4]));
            out.writeString(g[5]);
            out.writeString(g[6]);
            out.writeByte(0);
        }
        out.writeInt(Integer.parseInt(lines.get(0)[2]));
        out.writeInt(0);
        replies.add(out.frame());
    }

    /** After a guide's opening, the first way into a guidearrow line's level gets its arrow. */
    private void arrowTo(GameServerStub.Role role, int levelId, List<byte[]> replies) {
        for (String[] g : guideArrows) {
            int feature = Integer.parseInt(g[0]);
            synchronized (this) {
                Set<Integer> seen = guidesSeen.computeIfAbsent(role.id, k -> new HashSet<>());
                boolean opened = false;
                for (String[] line : guides) {
                    opened |= Integer.parseInt(line[1]) == feature && seen.contains(Integer.parseInt(line[0]));
                }
                if (!opened || Integer.parseInt(g[1]) != levelId || !seen.add(-feature)) {
                    continue;
                }
            }
            int x = Integer.parseInt(g[2]);
            int y = Integer.parseInt(g[3]);
            replies.add(guideArrow(feature, g[4], x - 30, y - 100, x + 30, y));
        }
    }

    /*
     * 7816 a task's tip and guide arrow (TaskManager.onTaskUpdate), pushed before the city's 1800
     * the first time the role comes back after a guide's system opening: h taskId (the opened
     * feature), s tip ("" keeps the icon's text), z tip panel off, the status lines
     * (StatusOverlay.applyUpdates: none, b -1), then the arrow (GuideArrow.loadSteps): h groupId,
     * b 1 step {b 1, i pointer x, i pointer y, i target x1, y1, x2, y2, b direction 3 (pointing
     * down), b forceShow 0 (a touch ends it and goes on), b coordType 2 (map coordinates), b 0,
     * b draggable 0, i effect 0, s text}: it points at the NPC that offers the feature.
     */
    private static byte[] guideArrow(int taskId, String text, int x1, int y1, int x2, int y2) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7816);
        out.writeShort(taskId);
        out.writeString("");
        out.writeBoolean(false);
        out.writeByte(-1);
        out.writeShort(taskId);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt((x1 + x2) / 2);
        out.writeInt(y1);
        out.writeInt(x1);
        out.writeInt(y1);
        out.writeInt(x2);
        out.writeInt(y2);
        out.writeByte(3);
        out.writeByte(0);
        out.writeByte(2);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeString(text);
        return out.frame();
    }
}
