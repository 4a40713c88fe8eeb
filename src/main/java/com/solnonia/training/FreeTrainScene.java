/*
 * A popup where the player picks a silver-training batch size and hands off to SilverTrainConfirm.
 * onHit stores the chosen count in selectedCount, which the confirm object reads, and then calls
 * startTraining. onShow loads the layout, labels the four batch buttons, and calls
 * refreshFreeTimes to show the free count taken from GameScreen.difficulty.
 */
package com.solnonia.training;

import com.solnonia.network.GameScreen;
import com.solnonia.ui.BaseScreen;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 银币免费培养场景类
 * 
 */
public final class FreeTrainScene extends BaseScreen {
    PartContainer container;                            //界面容器
    TextLabel[] batchLabels = new TextLabel[4];         //培养条目数量标签
    private static final String[] batchCounts = {      //数组(1,3,5,10数)
            "1", "3", "5", "10"};
    TextLabel freeTimesLabel;                           //剩余免费培养次数
    int selectedCount = 0;                              //选择数量
    SilverTrainConfirm silverConfirm = new SilverTrainConfirm(this);    //银币培养确认

    /**
     * 点击响应函数
     * @param widget 组件对象
     * @param evt 触摸事件
     */
    @Override
    public final void onHit(Widget widget, TouchEvent evt) {
        if (widget != null) {
            // Id 6 closes the popup, ids 2 to 5 choose a batch size, and every other id is
            // ignored.
            int id = widget.getId();
            //id=6为退出
            if (id == 6) {
                setShown(false);
                return;
            }
            //不在1,3,5,10范围直接返回
            if (id < 2 || id > 5) {
                return;
            }
            
            // selectedCount must be set before startTraining, because both its immediate path and
            // onConfirm read it from this scene.
            switch (id) {
                //为1时
                case 2:
                    selectedCount = Integer.parseInt(batchCounts[0]);
                    silverConfirm.startTraining();
                    break;
                case 3:
                    selectedCount = Integer.parseInt(batchCounts[1]);
                    silverConfirm.startTraining();
                    break;
                case 4:
                    selectedCount = Integer.parseInt(batchCounts[3]);
                    silverConfirm.startTraining();
                    break;
                case 5:
                    selectedCount = Integer.parseInt(batchCounts[2]);
                    silverConfirm.startTraining();
                    break;
                default:
                    //其他返回
                    return;
            }
        }
    }
    
    /**
     * 显示界面
     */
    @Override
    public final void onShow() {
        if (container == null) {
            container = ResourceManager.getInstance().getDrawable(2);
        } else {
            container.resetAll();
        }
        
        //遍历获取现有的文本标签控件
        int i = 13;
        for (int j = 0; j < batchLabels.length; j++) {
            batchLabels[j] = (TextLabel) container.findChildById(i);
            batchLabels[j].setText(batchCounts[j]);
            i++;
        }
        
        //添加界面容器
        if (indexOfChild(container) == -1) {
            addChild(container);
            setSize(container.getWidth(), container.getHeight());
            container.setPosition(0, 0);
            centerOnScreen();
        }
        // Runs on every show, so the free-count text always reflects the current value.
        refreshFreeTimes();  //刷新免费培养
    }
    
    /**
     * 隐藏显示界面
     */
    @Override
    public final void onHide() {
    }
    
    /**
     * 刷新免费培训
     */
    public final void refreshFreeTimes() {
        //获取剩余免费培养次数的文本标签控件
        this.freeTimesLabel = (TextLabel) container.findChildById(18);
        
        // A value of 0 or less hides the label; otherwise the value is cast to int for the text.
        if (GameScreen.difficulty > 0) {
            this.freeTimesLabel.setVisible(true);
            this.freeTimesLabel.setText("今日可免费培养圣灵 "
                    + (int) GameScreen.difficulty + " 次");
        } else {
            this.freeTimesLabel.setVisible(false);
        }
    }
}
