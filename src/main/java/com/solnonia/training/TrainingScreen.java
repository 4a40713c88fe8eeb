/*
 * A popup where the player picks one spirit from paged slots; pressing back sends that pick as a
 * style-change request. setShown requests the spirit list when no slot pages exist yet, and
 * otherwise rebuilds the pages through refreshSlots. refreshSlots creates or reuses one
 * SlotContainer per page, up to spiritTrainScene.goldLimit. Each page takes the next four spirits
 * from spiritTrainScene.spiritList by advancing the shared pageOffset, so onHide resets that offset
 * and the pages must be refreshed in order. The selection lives in spiritTrainScene.selectedSlot,
 * which SlotContainer also writes.
 */
package com.solnonia.training;

import com.solnonia.dispatch.handlers.MountController;
import com.solnonia.network.GameScreen;
import com.solnonia.ui.BaseScreen;
import com.solnonia.widget.IconRow;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.PagedListView;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * 幻化界面
 * 
 */
public final class TrainingScreen extends BaseScreen {
    PartContainer container = null;                            //界面容器
    SpriteWidget backButton = null;                            //返回按钮
    PagedListView spiritView = null;                           //精灵显示界面
    TextLabel titleLabel = null;                               //标题
    TextLabel countLabel = null;                               //数量
    
    public ArrayList slots = new ArrayList(3);                 //插槽页列表
    public int styleId = -1;                                   //最后请求的幻化样式
    IconRow scrollPanel = null;                            //滚载面板
    
    /**
     * 点击响应事件处理
     */
    @Override
    public final void onHit(Widget widget, TouchEvent evt) {
        if (widget == backButton) {  //返回
            // The request is sent only when a slot is selected; afterwards the slot's flag is
            // cleared, but selectedSlot still refers to that slot.
            if (GameScreen.spiritTrainScene.selectedSlot != null) {
                //发送选择精灵请求
                MountController.requestStyleChange(GameScreen.spiritTrainScene.selectedSlot.mountId);
                // Kept for the 7607 reply, which applies the style that was asked for.
                this.styleId = GameScreen.spiritTrainScene.selectedSlot.mountId;
                //取消选中状态
                GameScreen.spiritTrainScene.selectedSlot.selected = false;
            }
            setShown(false);
        }
    }
    
    /**
     * 显示时无插槽页则请求数据,否则刷新
     */
    @Override
    public final void setShown(boolean shown) {
        // The base call runs for both showing and hiding; fetching or refreshing happens only when
        // the popup is shown.
        super.setShown(shown);
        if (shown) {
            // With no pages built yet, the spirit list is requested from the server instead of
            // building empty pages.
            if (TextUtil.isEmpty(slots)) {
                MountController.requestMountList();
            } else {
                refreshSlots();
            }
        }
    }
    
    /**
     * 初始化界面
     */
    @Override
    public final void onShow() {
        if (container == null) {
            container = ResourceManager.getInstance().getDrawable(14);
            
            titleLabel = (TextLabel) container.findChildById(5);
            TextLabel subtitleLabel = (TextLabel) container.findChildById(6);
            countLabel = (TextLabel) container.findChildById(7);
            
            // The three labels are hidden once, on the first load; later shows only reset the
            // container.
            titleLabel.setVisible(false);
            subtitleLabel.setVisible(false);
            countLabel.setVisible(false);
            backButton = (SpriteWidget) container.findChildById(2);
            addChild(container);
            setSize(container.getWidth(), container.getHeight());
            container.setPosition(0, 0);
            centerOnScreen();
        } else {
            container.resetAll();
        }
        
        if (spiritView == null) {
            spiritView = new PagedListView((byte) 1);
            // The list view is inset 20 px on each side and starts 75 px from the top; a 600x400
            // container gives a 560x270 view at (20,75).
            spiritView.setSize(container.getWidth() - 40, container.getHeight() - 130);
            spiritView.setClipped();
            spiritView.setPosition(20, 75);
            addChild(spiritView);
        }
        
        // The pager strip is created once here; refreshSlots attaches it and sets its position.
        if (scrollPanel == null) {
            scrollPanel = new IconRow();
            addChild(scrollPanel);
        }
    }
    
    /**
     * 绘制子组件
     */
    @Override
    protected final void paintChildren(Renderer g, int x, int y, int l) {
        super.paintChildren(g, x, y, l);
        // Sprite 3467 is drawn after the children so it sits on top, anchored 2 px inside the
        // top-right corner.
        SpriteImage s = ImageCache.getSprite(3467);
        if (s != null) {
            s.drawFrame(g, width + x - s.getImageWidth() - 2, y + 2, 0);
        }
    }
    
    /**
     * 隐藏界面
     */
    @Override
    public final void onHide() {
        GameScreen.spiritTrainScene.pageOffset = 0;
    }
    
    /**
     * 刷新插槽
     */
    public final void refreshSlots() {
        // With goldLimit 0 or less, the existing pages and the pager are left unchanged.
        if (GameScreen.spiritTrainScene.goldLimit > 0) {
            for (int i = 0; i < GameScreen.spiritTrainScene.goldLimit; i++) {
                SlotContainer page;
                // Existing pages are reused by index; new pages take the list view's size and are
                // added as its children.
                if (i < this.slots.size()) {
                    page = (SlotContainer) this.slots.get(i);
                } else {
                    page = new SlotContainer();
                    this.slots.add(page);
                    page.setSize(spiritView.getWidth(), spiritView.getHeight());
                    spiritView.addChild(page);
                }
                // Each refreshPage call takes the next four spirits through pageOffset, so the
                // pages fill in order, starting from the offset onHide reset.
                page.refreshPage();
            }
            
            if (this.slots.size() > GameScreen.spiritTrainScene.goldLimit) {
                // Removes pages from the end so the indices of the remaining pages stay valid;
                // with 5 pages and a limit of 3, index 4 goes first, then index 3.
                for (int i = this.slots.size() - 1; i >= GameScreen.spiritTrainScene.goldLimit;
                     i--) {
                    spiritView.removeChild((Widget) this.slots.remove(i));
                }
            }
            
            // The pager is attached after the page set is final, then centred horizontally 26 px
            // above the bottom edge.
            scrollPanel.attach(spiritView);
            scrollPanel.setPosition((width - scrollPanel.getWidth()) / 2,
                                    height - 26);
        }
    }

    /** MountController's spelling of refreshSlots. */
    public final void refreshSeats() {
        refreshSlots();
    }
}
