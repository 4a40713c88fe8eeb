/*
 * Asks the player to confirm a gold training and sends it through MountController as type 1 with
 * count 0. If the dialog's check box is already ticked, startTraining sends at once and returns
 * false. Otherwise it shows the cost from trainState.goldPerTrain and returns true, and the
 * request is sent from onConfirm.
 */
package com.solnonia.training;

import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * 金币培养确认对话框类
 */
public final class GoldTrainConfirm implements ConfirmCallback {
    private final ConfirmDialog dialog = new ConfirmDialog();                  //确认对话框对象
    private final String title = "金币培养";                                    //对话框标题
    
    /**
     * 确认回调函数
     * @param dialog 确认对话框对象
     */
    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        //发送金币培养请求
        MountController.trainMount((byte) 1, 0);
    }
    
    /**
     * 取消回调函数
     */
    @Override
    public final void onCancel() {
    }
    
    /**
     * 拒绝回调函数
     */
    @Override
    public final void onDeny() {
    }
    
    /**
     * 开始精灵培养
     * @return false表示不显示确认对话框,true表示显示确认对话框
     */
    public final boolean startTraining() {
        if (dialog.isChecked()) {
            //发送精灵培养请求
            MountController.trainMount((byte) 1, 0);
        } else {
            // The message is built on every call, so it shows the current per-training gold cost.
            dialog.show(title, "金币培养每次消耗 "
                    + GameScreen.spiritTrainScene.trainState.goldPerTrain
                    + " 金币,是否继续?", this);
            return true;
        }
        return false;
    }
}
