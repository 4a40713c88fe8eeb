/*
 * Always asks before an advanced training, showing trainState.advancedGoldPerTrain. Only onConfirm
 * sends the request, through MountController as type 2 with count 0, and the dialog's check box is
 * never consulted.
 */
package com.solnonia.training;

import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;

/**
 * 高级培养确认类
 * 
 */
public final class AdvancedTrainConfirm implements ConfirmCallback {
    private ConfirmDialog dialog = new ConfirmDialog();    //确认对话框对象

    /**
     * 确认回调函数
     * @param dialog 确认对话框对象
     */
    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        //发送精灵培养请求
        MountController.trainMount((byte) 2, 0);
    }
    
    /**
     * 高级培训确认函数
     */
    public final void promptAdvanced() {
        // The cost is read each time the prompt opens, so it reflects the current training state.
        dialog.show("高级培养", "高级培养每次消耗 "
                + GameScreen.spiritTrainScene.trainState.advancedGoldPerTrain
                + " 金币,是否继续?", this);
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
}
