/*
 * Holds one guide task's settings: enabled, UI flag, UI area, resource id, priority and lock flag,
 * plus a report code and a GuideEffectHolder built from featureId. sendReport sends the report
 * code to the game server in message 7002, shows the tip dialog and, if setReport asked for it,
 * tells TaskManager the task was reported. The values are plain fields with setters and getters,
 * so nothing checks their ranges or the order in which they are set.
 */
package com.solnonia.guide;

import com.solnonia.TipDialog;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.cyvolia.kvm.engine.net.Message2;

import java.util.ArrayList;

/**
 * 引导任务组.
 */
 public final class TaskInfo {
    
    public final short featureId;
    
    /**
     * Keyed by featureId, not groupId; its effect and dialogue are driven from outside this class.
     */
    public final GuideEffectHolder guideEffect;
    
    /**
     * Untyped list; no code here adds to it or reads it.
     */
    public final ArrayList children;
    
    /**
     * findGroup returns whatever TaskManager.instance.findTask gives for this id.
     */
    public final short groupId;

    /**
     * featureId and groupId under the names other screens use.
     */
    public final short id;
    public final short taskType;

    private boolean enabled;
    
    private boolean uiVisible;
    
    private int priority;
    
    private int uiArea;
    
    private int resourceId;
    
    private boolean locked;
    
    /**
     * Set together by setReport. reportCode is written as an int by sendReport, and needsReport
     * decides whether TaskManager is notified afterwards.
     */
    private boolean needsReport;
    
    private int reportCode;
    
    /**
     * Reused by every toString call; each call resets its length, and the returned String is a
     * copy, so earlier results are unaffected.
     */
    private StringBuilder textBuilder;
    
    public TaskInfo(final short groupId, final short featureId) {
        textBuilder = new StringBuilder();
        this.groupId = groupId;
        this.featureId = featureId;
        guideEffect = new GuideEffectHolder(featureId);
        this.id = featureId;
        this.taskType = groupId;
        children = new ArrayList();
    }

    /**
     * 发送引导数据.
     * @param taskInst 引导信息
     */
    public static void sendReport(final TaskInfo taskInst) {
        Message2 out = PacketSender.newPacket(7002);
        out.writeInt(taskInst.reportCode);
        ServerManager.sendToGame(out);
        // Showing the tip dialog also halts GuideArrow's painting, updates and touch handling,
        // which all return early while it is showing.
        TipDialog.show();

        // needsReport is read at send time, so the latest setReport call decides whether this send
        // notifies TaskManager.
        if (taskInst.needsReport) {
            TaskManager.onTaskReported(taskInst);
        }
    }

    /**
     * 获取上报ID.
     * @return the reportCode
     */
    public final int getReportCode() {
        return reportCode;
    }

    /**
     * 设置资源ID.
     * @param resId 资源ID
     */
    public final void setResourceId(final int resId) {
        resourceId = resId;
    }

    /**
     * 设置上报数据.
     * @param value 上报数据
     * @param needsReport true表示上报后通知TaskManager
     */
    public final void setReport(final int value, boolean needsReport) {
        reportCode = value;
        this.needsReport = needsReport;
    }

    /**
     * 设置是否开启.
     * @param enabled true表示开启
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取当前功能组.
     * @return TaskInfo
     */
    public final TaskInfo findGroup() {
        return TaskManager.instance.findTask(groupId);
    }

    /**
     * 设置优先级.
     * @param level 优先级
     */
    public final void setPriority(final int level) {
        priority = level;
    }

    /**
     * 设置是否是UI引导.
     * @param isUi true表示UI引导
     */
    public final void setUiVisible(final boolean isUi) {
        uiVisible = isUi;
    }

    /**
     * 获取资源ID.
     * @return 资源ID
     */
    public final int getResourceId() {
        return resourceId;
    }

    /**
     * 设置UI区域.
     * @param area 区域
     */
    public final void setUiArea(final int area) {
        uiArea = area;
    }

    /**
     * 设置是否锁定.
     * @param locked 是否锁定
     */
    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * 获取优先级.
     * @return the priority
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * 是否开启.
     * @return the enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否是UI引导.
     * @return the uiVisible
     */
    public final boolean isUiVisible() {
        return uiVisible;
    }

    /**
     * 获取UI区域.
     * @return the uiArea
     */
    public final int getUiArea() {
        return uiArea;
    }

    /**
     * 是否被锁定.
     * @return the locked
     */
    public final boolean isLocked() {
        return locked;
    }

    @Override
    public final String toString() {
        textBuilder.setLength(0);
        textBuilder.append("功能ID:");
        textBuilder.append(featureId);
        textBuilder.append(",是否开启:");
        textBuilder.append(enabled);
        textBuilder.append(",是否ui:");
        textBuilder.append(uiVisible);
        // UI area, resource and priority are appended only for UI guides; a non-UI task prints
        // just its feature id, enabled flag and UI flag.
        if (uiVisible) {
            textBuilder.append(",ui区间:");
            textBuilder.append(uiArea);
            textBuilder.append(",资源:");
            textBuilder.append(resourceId);
            textBuilder.append(",优先级:");
            textBuilder.append(priority);
        }
        return textBuilder.toString();
    }
    
    // ===== Other spellings callers use =====

    public final int getIconId() {
        return getResourceId();
    }

    public final boolean isOpen() {
        return isEnabled();
    }

    public final boolean isAvailable() {
        return isEnabled();
    }

    /**
     * A positive value is a report the server asked for (7002); tapping the feature then sends it
     * back instead of opening the feature.
     */
    public final int getAction() {
        return getReportCode();
    }

    public static void perform(final TaskInfo taskInst) {
        sendReport(taskInst);
    }
}
