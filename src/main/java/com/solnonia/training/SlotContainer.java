/*
 * One page of the spirit-pick screen, holding up to four TrainingSlot widgets in a 2x2 grid.
 * refreshPage takes the spirits starting at spiritTrainScene.pageOffset and advances that shared
 * offset by four, so successive calls fill successive pages. dispatchEvent keeps at most one slot
 * selected, through spiritTrainScene.selectedSlot.
 */
package com.solnonia.training;

import com.solnonia.network.GameScreen;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 插槽容器
 * 
 */
public final class SlotContainer extends SimpleWidget {

    /**
     * 事件分发函数
     * @param event 触摸事件
     */
    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        if (super.dispatchEvent(event)) {
            //获取上次命中的子元素
            TrainingSlot slot = (TrainingSlot) this.getLastHitChild();
            // Misses and unfilled slots fall through and are reported as unhandled.
            if (slot != null && slot.filled) {
                // Three cases: with nothing selected, the hit slot becomes the selection; hitting
                // the selected slot again toggles its flag but keeps the reference; hitting
                // another slot clears the old flag and moves the selection.
                if (GameScreen.spiritTrainScene.selectedSlot == null) {
                    //将上次击中的子元素作为选中插槽
                    GameScreen.spiritTrainScene.selectedSlot = slot;
                    slot.selected = !slot.selected;
                } else if (GameScreen.spiritTrainScene.selectedSlot == slot) {
                    slot.selected = !slot.selected;
                } else {
                    //设置选中的插槽为未选中状态
                    GameScreen.spiritTrainScene.selectedSlot.selected = false;
                    slot.selected = true;
                    GameScreen.spiritTrainScene.selectedSlot = slot;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新页面
     */
    public final void refreshPage() {
        
        this.removeAllChildren();
        int size = GameScreen.spiritTrainScene.spiritList.size();
        
        //添加当前页的圣灵,每页4个
        for (int i = GameScreen.spiritTrainScene.pageOffset;
             i < GameScreen.spiritTrainScene.pageOffset + 4 && i < size; i++) {
            this.addChild((TrainingSlot) GameScreen.spiritTrainScene.spiritList.get(i));
        }
        // The offset grows by 4 even when fewer slots were added; with 6 spirits and offset 4, two
        // slots are added and the offset becomes 8.
        GameScreen.spiritTrainScene.pageOffset += 4;
        
        for (int i = 0; i < this.getChildCount(); i++) {
            Widget w = getChild(i);
            if ((w instanceof TrainingSlot)) {
                TrainingSlot obj = (TrainingSlot) w;
                //设置插槽的宽和高
                obj.setSize(this.width / 2, this.height / 2);
                //设置插槽的当前位置
                obj.setPosition(i % 2 * obj.getWidth(), i / 2 * obj.getHeight());
            }
        }
    }
}
