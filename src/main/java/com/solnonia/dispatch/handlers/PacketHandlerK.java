/*
 * Dispatches stage, guide-task, dialog and mission packets by id. Values from 7001 are kept in
 * fields and read later through getStage and getSubStage. Other ids are forwarded to TaskManager
 * or to GameScreen's dialog, ticket, touch and mission objects. Unknown ids return false.
 */
package com.solnonia.dispatch.handlers;

import com.solnonia.network.GameScreen;
import com.solnonia.guide.TaskInfo;
import com.solnonia.guide.TaskManager;
import com.solnonia.ranking.TaskPanel;
import com.solnonia.config.Entity;
import com.solnonia.widget.feature.FeatureButton;
import com.cyvolia.kvm.engine.net.Packet;

public final class PacketHandlerK {

    /**
     * The private constructor makes this the only instance.
     */
    public static final PacketHandlerK instance = new PacketHandlerK();
    /**
     * Both stage fields are -1 until the first 7001 packet overwrites them.
     */
    int stage = 0xffffffff;
    private int subStage = 0xffffffff;
    /**
     * Set by 7001 along with the two stage ints. It is package-private and has no getter.
     */
    short flag;

    private  PacketHandlerK() {
    }

    /**
     * @return the stage
     */
    public final int getStage() {
        return this.stage;
    }

    /**
     * Handles incoming packet based on their opcode delegating the processing to packet specific handling module
     *
     * @return  true if the packet was handled
     */
    public final boolean handleMessage(Packet  packet) {
        boolean handled = true;

        switch (packet.getId()) {
            case 7001:
                // Reads an int, an int and a short, in that order.
                stage = packet.readInt();
                subStage = packet.readInt();
                flag = packet.readShort();
                break;
            case 7002:
                // Carries a task id, a progress int and two booleans. A known task is enabled,
                // given the report, sent through TaskManager.sendReport, and its widget's
                // selection is set. An unknown id is only logged, though its fields have already
                // been read.
                short id = packet.readShort();
                int current = packet.readInt();
                boolean hasBeenOpened = packet.readBoolean();
                boolean isSelected = packet.readBoolean();
                TaskInfo taskInfo = TaskManager.instance.getTask(id);
                if (taskInfo != null) {
                    taskInfo.setEnabled(true);
                    taskInfo.setReport(current, hasBeenOpened);
                    TaskManager.sendReport(taskInfo);
                    FeatureButton widget = TaskManager.instance.getWidget(id);
                    widget.setSelected(isSelected);
                } else
                    System.err.println("异常:找不到相关功能 ==>" + id);
                break;
            case 7003:
                short button = packet.readShort();
                // The lookup result is passed to closeTask whether or not a task was found.
                taskInfo = TaskManager.instance.getTask(button);
                TaskManager.closeTask(taskInfo);
                break;
            case 7004:
                GameScreen.ticketManager.setRewards(packet);
                break;
            case 7610:
                Entity.current().alpha = packet.readInt();
                break;
            case 12000:
                GameScreen.questScreen.loadTaskList(packet);
                break;
            case 12001:
                // The static TaskPanel.goalChanged flag decides whether the touch handler or the
                // dialog update reader consumes the packet.
                if (TaskPanel.goalChanged) {
                    GameScreen.taskPanel.handlePacket(packet);
                } else
                    GameScreen.questScreen.loadTasks(packet);
                break;
            case 12002:
                GameScreen.questScreen.loadTaskDetail(packet);
                break;
            case 12003:
                GameScreen.questScreen.loadTaskGroups(packet);
                break;
            // 12004 and 12007 count as handled without reading any of their body.
            case 12007:
            case 12004:
                break;
            case 12005:
                GameScreen.questScreen.showSelectedTask();
                break;
            case 12006:
                GameScreen.activityScreen.handlePacket(packet);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * @return the subStage
     */
    public final int getSubStage() {
        return this.subStage;
    }
}
