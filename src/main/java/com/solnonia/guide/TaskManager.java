/*
 * Keeps the session's feature entries, their icon widgets and the guide arrows, and places icons
 * into the world's top, bottom or right panels. Server packets drive it: loadTaskList builds the
 * TaskInfo cache and widgets, while updateTasks, openSystemEvent and onTaskUpdate switch entries
 * on, start effects, set tips and replace arrows. Each of these calls showTask to put an icon on
 * screen. A grouped entry shows its group's icon rather than its own and joins the group's
 * children list, which childrenMap shares by reference so empty groups can be dropped from the top
 * panel. Every session start and stop empties all caches.
 */
package com.solnonia.guide;

import com.solnonia.network.GameScreen;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.TextUtil;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.util.IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 任务管理器，保存任务数据
 */
public final class TaskManager implements SessionListener {
    /**
     * 缓存大小
     */
    private static final int CACHE_SIZE = 0x64;

    /**
     * Created eagerly, so the session listener is registered as soon as the class is first loaded.
     */
    public static final TaskManager INSTANCE = new TaskManager();
    /**
     * The same registry under the names other screens use for it.
     */
    public static final TaskManager instance = INSTANCE;
    public static final TaskManager tasks = INSTANCE;
    public static final TaskManager nodes = INSTANCE;
    public static final TaskManager registry = INSTANCE;
    /**
     * 功能缓存
     */
    private IntMap taskCache = new IntMap(CACHE_SIZE);
    /**
     * 父组件索引
     */
    public HashMap childrenMap = new HashMap();
    /**
     * 图标缓存，按功能ID索引
     */
    private HashMap widgetMap = new HashMap();
    /**
     * 箭头缓存
     */
    public ArrayList arrows = new ArrayList();
    /**
     * The same lists under the names other screens use.
     */
    public final HashMap childLists = this.childrenMap;
    public final ArrayList activeArrows = this.arrows;
    /**
     * 任务提示，由 ActionDispatcher 在功能执行后标记完成
     */
    public final ArrayList<TaskHint> hints = new ArrayList<TaskHint>();
    /**
     * 当前选中的功能
     */
    private TaskInfo current = null;

    /**
     * 注册会话监听
     */
    private TaskManager() {
        GameSession.addListener(this);
    }

    /**
     * 重置管理器
     */
    public static void resetManagers() {
        // Levels and cutscene are refreshed before the world, bottom and right panels re-lay out;
        // the top panel is not re-laid here.
        GameScreen.hero.refresh();
        GameScreen.autoPathTask.refresh();
        GameScreen.world.updateLayout();
        GameScreen.world.cityPanel.updateLayout();
        GameScreen.world.messagePanel.updateLayout();
    }

    /**
     * 移除功能图标
     *
     * @param _info 图标信息索引
     */
    public static void removeTask(TaskInfo _info) {
        // A grouped entry's icon lives under its group. The entry leaves the group's children
        // list, and once that list is empty the panel for the group's area drops the icon keyed
        // by the entry's groupId.
        TaskInfo groupInfo = _info.findGroup();
        if (groupInfo != null) {
            short _featureId = _info.featureId;
            groupInfo.children.remove(INSTANCE.getTask(_featureId));
            if (groupInfo.children.isEmpty()) {
                switch (groupInfo.getUiArea()) {
                    case 1:
                        GameScreen.world.headerPanel.removeIcon(INSTANCE.getTask(_featureId).groupId);
                        break;
                    case 2:
                        GameScreen.world.cityPanel.removeIcon(INSTANCE.getTask(_featureId).groupId);
                        break;
                    case 3:
                        GameScreen.world.messagePanel.removeIcon(INSTANCE.getTask(_featureId).groupId);
                        break;
                }
            }
            if (GameScreen.world.statusPanel.isVisible()) {
                GameScreen.world.statusPanel.removeIcon(_featureId);
            }
            return;
        }
        // Ungrouped entries are removed from the panel chosen by area: 1 top, 2 bottom, 3 right;
        // any other area removes nothing.
        short _taskId = _info.featureId;
        switch (_info.getUiArea()) {
            case 1:// 移除子控件
                GameScreen.world.headerPanel.removeIcon(_taskId);
                break;
            case 2:
                GameScreen.world.cityPanel.removeIcon(_taskId);
                break;
            case 3:
                GameScreen.world.messagePanel.removeIcon(_taskId);
                break;
        }
    }

    /**
     * 清空并释放空间，仅仅针对会话的变化
     */
    private void clearAll() {
        // Each arrow is deactivated before the list is emptied.
        for (GuideArrow arrow : (ArrayList<GuideArrow>) this.arrows) {
            arrow.setActive(false);
        }
        this.arrows.clear();
        this.taskCache.clear();
        this.widgetMap.clear();
        this.childrenMap.clear();
    }

    /**
     * 返回Widget，用于快速访问或更新
     */
    public final FeatureButton findWidget(short taskId) {
        FeatureButton info;
        // IDs 172 to 177 resolve to fixed widgets held by the world rather than widgetMap, and 204
        // always yields null after printing an error.
        switch (taskId) {
            case 173:
                info = GameScreen.world.mapPanel;
                break;
            case 174:
                info = GameScreen.world.itemPanel;
                break;
            case 172:
                info = GameScreen.world.msgBox;
                break;
            case 175:
                info = GameScreen.world.alertPanel;
                break;
            case 176:
                info = GameScreen.world.returnPanel;
                break;
            case 177:
                info = GameScreen.world.hudPanel;
                break;
            case 204:
                info = null;
                System.err.println("\n\n---非常大的错误  ID_204_查看任务成就 !!!!!---\n\n");
                break;
            default:
                // Every other ID is looked up in widgetMap, which loadTaskList fills; an ID not in
                // the map gives null.
                info = (FeatureButton) this.widgetMap.get(taskId);
                break;
        }
        return info;
    }

    /**
     * 显示任务
     *
     * @param info 图标信息索引
     */
    public final void showTask(TaskInfo info) {
        if (info == null) {
            return;
        }
        // The entry is enabled even when no widget exists and the method then returns early.
        info.setEnabled(true);
        short _featureId = info.featureId;
        FeatureButton widget = findWidget(_featureId);
        if (widget == null) {
            return;
        }
        // A grouped entry puts its parent's icon into the parent's area instead of placing its
        // own. The entry is added to the parent's children only once, because indexOf guards
        // against duplicates, and the parent is enabled. A missing parent widget, or a parent area
        // outside 1 to 3, throws.
        final TaskInfo parentInfo = info.findGroup();
        if (parentInfo != null) {
            FeatureButton parentWidget = findWidget(parentInfo.featureId);
            if (parentWidget == null) {
                throw new NullPointerException("找不到父图标");
            }
            switch (parentInfo.getUiArea()) {
                case 1:
                    GameScreen.world.headerPanel.addIcon(parentWidget);
                    break;
                case 2:
                    GameScreen.world.cityPanel.addIcon(parentWidget);
                    break;
                case 3:
                    GameScreen.world.messagePanel.addIcon(parentWidget);
                    break;
                default:
                    throw new NullPointerException("父图标设置错误");
            }
            if (parentInfo.children.indexOf(INSTANCE.getTask(_featureId)) == -1) {
                parentInfo.children.add(INSTANCE.getTask(_featureId));
            }
            parentInfo.setEnabled(true);
            return;
        }
        // Ungrouped entries go to the panel for their own area: 1 top, 2 bottom, 3 right; any
        // other value throws NullPointerException.
        switch (info.getUiArea()) {
            case 1:
                if (GameScreen.world == null) {
                    System.err.println("GameHandler.gameMapUi=null");
                }
                if (GameScreen.world.headerPanel == null) {
                    System.err.println("GameHandler.gameMapUi.topTaskManager=null");
                }
                GameScreen.world.headerPanel.addIcon(widget);
                break;
            case 2:
                if (GameScreen.world == null) {
                    System.err.println("GameHandler.gameMapUi=null");
                }
                if (GameScreen.world.cityPanel == null) {
                    System.err.println("GameHandler.gameMapUi.bottomTaskManager=null");
                }
                GameScreen.world.cityPanel.addIcon(widget);
                break;
            case 3:
                if (GameScreen.world == null) {
                    System.err.println("GameHandler.gameMapUi=null");
                }
                if (GameScreen.world.messagePanel == null) {
                    System.err.println("GameHandler.gameMapUi.rightTaskManager=null");
                }
                GameScreen.world.messagePanel.addIcon(widget);
                break;
            default:
                throw new NullPointerException("无法创建ui");
        }
    }

    /**
     * 加载功能列表
     *
     * @param pkt 功能列表数据
     */
    public final void loadTaskList(Packet pkt) {
        // Reads, in order: the menu flag, the entry count, then for each entry the group ID, task
        // ID, enabled and visible flags. Only when visible does it also read resource ID,
        // priority, area byte and locked flag, so this order must match the packet or later
        // entries are read misaligned.
        GameScreen.showMenuOnLoad = pkt.readBoolean();
        int taskCount = pkt.readInt();
        for (int i = 0; i < taskCount; i++) {
            TaskInfo task, temp;
            short groupId = pkt.readShort();
            short taskId = pkt.readShort();
            // An entry already in the cache is reused, so the group ID read for it is not applied
            // again.
            task = getTask(taskId);
            if (task == null) {
                task = new TaskInfo(groupId, taskId);
                if (getTask(taskId) == null) {
                    this.taskCache.put(taskId, task);
                }
            }
            boolean enabled = pkt.readBoolean();
            boolean visible = pkt.readBoolean();
            task.setEnabled(enabled);
            task.setUiVisible(visible);
            if (visible) {
                int resourceId = pkt.readInt();
                int priority = pkt.readInt();
                byte uiArea = pkt.readByte();
                boolean locked = pkt.readBoolean();
                task.setResourceId(resourceId);
                task.setPriority(priority);
                task.setUiArea(uiArea);
                task.setLocked(locked);
                // 生成widget,并映射
                FeatureButton widget = findWidget(task.featureId);
                if (widget == null && !widgetMap.containsKey(task.featureId)) {
                    widget = new FeatureButton(task.featureId);
                    widget.setNode(task);
                    widgetMap.put(task.featureId, widget);
                }
                if (enabled) {
                    showTask(task);
                }
            }
            // The group's children list is stored by reference under the group's ID, so later
            // additions and removals show up in childrenMap when updateTasks checks for empty
            // groups.
            temp = task.findGroup();
            if (temp != null) {
                this.childrenMap.put(temp.featureId, temp.children);
            }
        }
    }

    /**
     * 是否有处于激活状态的指引箭头
     */
    public final boolean hasActiveArrow() {
        // Stops at the first active arrow; an empty list gives false.
        boolean bool = false;
        for (int i = 0; i < this.arrows.size(); i++) {
            GuideArrow arrow = (GuideArrow) this.arrows.get(i);
            if (arrow.isActive()) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * 更新任务状态
     *
     * @param pkt 服务器设置开启或关闭的功能数据
     */
    public final void updateTasks(Packet pkt) {
        // Reads (ID, enabled) pairs until an ID of -1. The flag is read even for an unknown ID so
        // the stream stays aligned. Disabling only clears the flag, and no icon is removed here.
        TaskInfo task = null;
        short _taskId = pkt.readShort();
        while (_taskId != -1) {
            boolean _enabled = pkt.readBoolean();
            task = getTask(_taskId);
            if (task != null) {
                task.setEnabled(_enabled);
                if (_enabled) {
                    showTask(task);
                }
            }
            _taskId = pkt.readShort();
        }
        // Five flags follow the list and are read in this fixed order: present, day reward, day
        // reward tip, treasure tip and cache feature tip.
        boolean presentClientEnabled = pkt.readBoolean();
        boolean dayRewardEnabled = pkt.readBoolean();
        GameScreen.generalScreen.setPresentEnabled(presentClientEnabled);
        GameScreen.generalScreen.setDayRewardEnabled(dayRewardEnabled);
        boolean dayRewardTip = pkt.readBoolean();
        GameScreen.signInScreen.setDayRewardTip(dayRewardTip);
        boolean treasureTip = pkt.readBoolean();
        // showTask ignores a null entry, so an uncached 106 does nothing, and its widget is
        // selected only if one exists.
        if (treasureTip) {
            showTask(getTask((short) 106));
            FeatureButton widget = findWidget((short) 106);
            if (widget != null) {
                widget.setSelected(true);
            }
        }
        boolean cacheFeatureTip = pkt.readBoolean();
        GameScreen.signInScreen.setCacheFeatureTip(cacheFeatureTip);
        GameScreen.signInScreen.refresh();
        // 移除子集合为空的父图标
        Set<Map.Entry<Short, ArrayList>> set = this.childrenMap.entrySet();
        for (Map.Entry<Short, ArrayList> entry : set) {
            short key = entry.getKey();
            ArrayList<TaskInfo> children = entry.getValue();
            if (children.isEmpty()) {
                GameScreen.world.headerPanel.removeIcon(key);
            }
        }
    }

    /**
     * 查看任务是否开启
     */
    public final boolean isTaskEnabled(short taskId) {
        // An unknown ID counts as disabled.
        TaskInfo task = getTask(taskId);
        return (task != null ? task.isEnabled() : false);
    }

    /**
     * 返回功能
     *
     * @param _id 功能ID
     */
    public final TaskInfo getTask(short _id) {
        return (TaskInfo) this.taskCache.get(_id);
    }

    /**
     * 激活系统事件 格式： 系统ID 2字节 状态数据 背景资源 4字节 字体资源 4字节
     *
     * @param pkt 功能数据
     */
    public final void openSystemEvent(Packet pkt) {
        // An unknown ID returns before the state and the two resource ints are read.
        short taskId = pkt.readShort();
        TaskInfo task = getTask(taskId);
        if (task == null) {
            System.err.println("不存在此系统的功能ID:" + taskId);
            return;
        }
        // The handler consumes its state first and the background and font ints follow it; only
        // the background is passed to setEffect.
        task.guideEffect.handler.readState(pkt);// 状态及参数
        int backgroundResource = pkt.readInt();
        int fontResource = pkt.readInt();
        System.err.println("SM_Role_OpenSystemEventInfo 字体资源:" + fontResource + ",背景资源:" + backgroundResource);
        task.guideEffect.setEffect(task.featureId, backgroundResource);
        // If playEffect returns something the handler is activated; otherwise the effect is
        // restarted.
        if (task.guideEffect.handler.playEffect() != null) {
            task.guideEffect.handler.setActive(true);
        } else {
            task.guideEffect.restart();
        }
        GameScreen.autoPathTask.refresh();
        GameScreen.hero.refresh();
        // The icon is shown only for UI-visible entries, and its selected state then mirrors the
        // locked flag.
        task.setEnabled(true);
        if (task.isUiVisible()) {
            showTask(task);
            this.findWidget(taskId).setSelected(task.isLocked());
        }
    }

    /**
     * 任务状态改变及指引箭头信息 格式： 功能ID 2字节 提示文字 开关 1字节 提示面板数据 指引箭头数据
     *
     * @param pkt 任务标识和任务状态改变
     */
    public final void onTaskUpdate(Packet pkt) {
        GuideArrow arrow;
        ArrayList<GuideArrow> arrows = this.arrows;
        // 读取数据
        short taskId = pkt.readShort();// 任务ID
        String tip = pkt.readString();// 提示文字
        boolean enabled = pkt.readBoolean();
        GameScreen.world.tipPanel.load(pkt);
        TaskInfo info = getTask(taskId);
        FeatureButton widget = findWidget(taskId);
        if (widget != null) {
            // An empty tip leaves the widget text and the tip panel switch unchanged, but the
            // widget is still selected. Entries in areas 2 or 3 call resetManagers to re-lay the
            // bottom and right panels.
            if (!TextUtil.isEmpty(tip)) {
                widget.setText(tip);
                GameScreen.world.tipPanel.setTipEnabled(enabled);
            }
            widget.setSelected(true);
            if (info != null && (info.getUiArea() == 2 || info.getUiArea() == 3)) {
                resetManagers();
            }
        }
        // 箭头
        Short _key = taskId;
        // At most one old arrow with this ID is removed. Breaking right after the removal keeps
        // the loop from reading past the shrunk list with the size taken beforehand.
        final int size = arrows.size();
        for (int i = 0; i < size; i++) {
            arrow = arrows.get(i);
            if (arrow.getStepId() == _key) {
                arrows.remove(arrow);
                break;
            }
        }
        // A new arrow is always built from the rest of the packet and appended, whether or not an
        // old one was removed.
        arrow = new GuideArrow();
        arrow.loadSteps(pkt, _key.shortValue());
        arrows.add(arrow);
        // Shown at once; with no steps setShown does nothing.
        arrow.setShown(true);
    }

    /**
     * 会话开始时调用
     */
    @Override
    public final void onSessionStart() {
        // Starting and stopping a session both wipe every cache, so no entries, widgets or arrows
        // carry over between sessions.
        clearAll();
    }

    /**
     * 会话结束时调用
     */
    @Override
    public final void onSessionStop() {
        clearAll();
    }

    // ===== Other spellings callers use for the members above =====

    /**
     * Static access under the name NodeRegistry, as the screens call it.
     */
    public static final class NodeRegistry {
        public static final TaskManager instance = INSTANCE;

        public static boolean isUnlocked(short taskId) {
            return INSTANCE.isTaskEnabled(taskId);
        }

        public static TaskInfo getInfo(short taskId) {
            return INSTANCE.getTask(taskId);
        }

        public static FeatureButton getButton(short taskId) {
            return INSTANCE.findWidget(taskId);
        }
    }

    public final boolean isUnlocked(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isSystemOpen(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isFunctionOpen(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isOpen(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isFeatureOpen(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isEnabled(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final boolean isRegistered(short taskId) {
        return isTaskEnabled(taskId);
    }

    public final FeatureButton getIcon(short taskId) {
        return findWidget(taskId);
    }

    public final FeatureButton getWidget(short taskId) {
        return findWidget(taskId);
    }

    public final FeatureButton findPanel(short taskId) {
        return findWidget(taskId);
    }

    public final FeatureButton findEntry(short taskId) {
        return findWidget(taskId);
    }

    public final FeatureButton getEntry(short taskId) {
        return findWidget(taskId);
    }

    public final FeatureButton getTaskModule(short taskId) {
        return findWidget(taskId);
    }

    public final TaskInfo findInfo(short taskId) {
        return getTask(taskId);
    }

    public final TaskInfo findTask(short taskId) {
        return getTask(taskId);
    }

    public final TaskInfo getNode(short taskId) {
        return getTask(taskId);
    }

    public final TaskInfo get(short taskId) {
        return getTask(taskId);
    }

    public final TaskInfo getTaskModulePosition(short taskId) {
        return getTask(taskId);
    }

    public final void add(TaskInfo info) {
        showTask(info);
    }

    public final void addNode(TaskInfo info) {
        showTask(info);
    }

    public final void startTask(TaskInfo info) {
        showTask(info);
    }

    public final void activateModule(TaskInfo info) {
        showTask(info);
    }

    public static void remove(TaskInfo info) {
        removeTask(info);
    }

    public static void removeModule(TaskInfo info) {
        removeTask(info);
    }

    public static void closeTask(TaskInfo info) {
        removeTask(info);
    }

    public static void sendReport(TaskInfo info) {
        TaskInfo.sendReport(info);
    }

    /**
     * Called by TaskInfo.sendReport when the reported feature has been opened: its icon is put on
     * screen.
     */
    public static void onTaskReported(TaskInfo info) {
        INSTANCE.showTask(info);
    }

    public final void onTaskList(Packet pkt) {
        loadTaskList(pkt);
    }

    public final void onTaskState(Packet pkt) {
        updateTasks(pkt);
    }

    public final void onTaskResult(Packet pkt) {
        openSystemEvent(pkt);
    }

    public final void onTaskProgress(Packet pkt) {
        onTaskUpdate(pkt);
    }

    /**
     * 设置当前功能，并显示它的图标
     */
    public static void setCurrent(TaskInfo info) {
        INSTANCE.current = info;
        INSTANCE.showTask(info);
    }

    public final TaskInfo getCurrent() {
        return this.current;
    }

    /**
     * 选中功能图标
     */
    public final void selectEntry(FeatureButton entry) {
        if (entry != null) {
            entry.setSelected(true);
        }
    }

    /**
     * 是否有指引箭头正在进行
     */
    public final boolean isRunning() {
        return hasActiveArrow();
    }

    /**
     * 重新排列图标
     */
    public final void refresh() {
        resetManagers();
    }
}
