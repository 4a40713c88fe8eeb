/*
 * On the confirm value -1, sends the stage action of type 3 for owner.mapId with the refresh
 * panel's energy cost; other values do nothing.
 */
package com.solnonia.challenge;

import com.solnonia.widget.SelectionListener;

/** 通用的"确认"弹窗监听 */
final class ConfirmListener implements SelectionListener {

    /** 所属关卡界面 */
    final DungeonScreen owner;

    ConfirmListener(DungeonScreen owner) {
        this.owner = owner;
    }

    /**
     * 只对确认按钮的值（-1）做动作，再发一次关卡操作请求（类型 3）；其他按钮值忽略。
     *
     * @param buttonValue 回传的按钮值
     */
    @Override
    public final void onSelect(int buttonValue) {
        if (buttonValue == -1) {
            DungeonScreen.performAction(owner, owner.mapId, owner.controls.getEnergyCost(), (byte) 3);
        }
    }
}
