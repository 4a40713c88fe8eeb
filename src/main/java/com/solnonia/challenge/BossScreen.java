/*
 * Shows the boss stage list as an 800x480 overlay centred on screen. applyBossData reads the
 * server reply, reuses or creates one LockedSlot per boss in bossList and keeps the radio group in
 * step with the list. It lays the list out the first time data arrives, then shows this overlay
 * and hides the owning stage screen. Tapping a slot stores it in selectedBoss before asking
 * owner.controls to refresh; tapping the close area hides the overlay.
 */
package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.EntryListBase;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

/** BOSS 列表浮层 */
final class BossScreen extends WidgetNode {

    /** 所属关卡界面 */
    final DungeonScreen owner;

    /** 说明文字标签 */
    RichTextView infoLabel;

    /** 列表底部提示文本 */
    String footer;

    /** 被点击的 BOSS 槽位（未点击时为 null） */
    LockedSlot selectedBoss;

    /** BOSS 列表容器 */
    GridListView bossList;

    /** BOSS 槽位的单选分组 */
    PartButtonGroup group;

    /** 列表容器是否已加入面板并定位 */
    boolean initialized;

    /**
     * @param owner 所属 DungeonScreen
     */
    BossScreen(DungeonScreen owner) {
        super();
        this.owner = owner;
        setSize(800, 480);
        centerOnScreen();
        this.infoLabel = new EntryListBase();
        this.footer = null;
        this.bossList = new GridListView();
        this.group = new PartButtonGroup();
    }

    /**
     * 应用 BOSS 列表数据：逐个填充槽位（已有槽位复用，多余槽位删除），
     * 恢复选中项，首次有数据时把列表容器加入面板并定位，然后显示面板。
     *
     * @param reader 服务器回传的数据流
     */
    final void applyBossData(DataReader reader) {
        // Reply layout: a title and a slot count, then per slot a flag, a template id, a log count
        // followed by that many strings, and a lock hint; after the slots come the footer and the
        // selected index as a byte.
        String title = reader.readString();
        int slotCount = reader.readInt();
        for (int i = 0; i < slotCount; i++) {
            boolean unlocked = reader.readBoolean();
            int templateId = reader.readInt();
            int maxCount = reader.readInt();
            String[] taskLogs = new String[maxCount];
            for (int j = 0; j < maxCount; j++) {
                taskLogs[j] = reader.readString();
            }
            String lockHint = reader.readString();
            LockedSlot slot;
            // Slots are reused by index; only indices past the current child count get a new
            // LockedSlot, which joins the group at the same index it has in the list.
            if (i >= bossList.getChildCount()) {
                slot = new LockedSlot(this);
                bossList.addChild(slot);
                slot.onAttach(group);
            } else {
                slot = (LockedSlot) bossList.getChild(i);
            }
            slot.init(templateId, taskLogs, unlocked, lockHint);
        }
        // Surplus slots are dropped from the end, from both list and group at the same index; with
        // 5 children and slotCount 3 this removes index 4, then 3, so the lower indices stay
        // valid.
        for (int i = bossList.getChildCount() - 1; i >= slotCount; i--) {
            bossList.removeAt(i);
            group.removeAt(i);
        }
        footer = reader.readString();
        byte selectedId = reader.readByte();
        // A value of -1 means the server chose nothing: the current choice is kept, or the first
        // slot is picked if none is checked.
        if (selectedId != -1) {
            group.getItem(selectedId).setChecked(true);
        } else if (group.getSelected() == null) {
            group.select(0);
        }
        if (slotCount > 0) {
            // Sized and placed only once, from the first slot: four slot widths plus 15 px each,
            // and one slot height plus 30. A 150x180 slot gives 660x210, placed at x (800-660)/2 =
            // 70 and y (480-210)/2+50 = 185.
            if (!initialized) {
                LockedSlot first = (LockedSlot) bossList.getChild(0);
                bossList.setSize((first.getWidth() + 15) * 4, first.getHeight() + 30);
                addChild(bossList);
                initialized = true;
                bossList.setPosition((width - bossList.getWidth()) / 2, (height - bossList.getHeight()) / 2 + 50);
            }
            bossList.setOrientation(1);
            bossList.arrange(1, Integer.MAX_VALUE, 18, 0);
            infoLabel.setWrappedText(title, width - 120);
            showCentered();
        } else {
            // With no slots the overlay is not shown; only the failure message appears.
            MessageOverlay.show("获取Boss关卡数据失败");
        }
        // The tip is hidden on both outcomes.
        TipDialog.hideTip();
    }

    /**
     * 处理点击：关闭面板，或记下被点击的 BOSS 槽位并尝试刷新。
     */
    @Override
    public final void onHit(Widget target, TouchEvent event) {
        // The close test runs first, so a touch that counts as a close hides the overlay even if
        // it lands on a slot.
        if (CampMatcher.isCloseTouched(event, this, 80)) {
            setShown(false);
        } else if (target instanceof LockedSlot) {
            selectedBoss = (LockedSlot) target;
            // selectedBoss is set before tryRefresh because the refresh panel reads its energy
            // cost through owner.textList.selectedBoss.
            owner.controls.tryRefresh(owner.mapId);
        }
    }

    /**
     * 绘制 BOSS 列表面板：背景图 + 标题 + 分隔图 + 关闭图标 + 说明文字 + 底部提示。
     *
     * @param renderer 当前帧渲染器
     * @param screenX  全屏偏移 X
     * @param screenY  全屏偏移 Y
     * @param z        Z 序
     */
    @Override
    protected final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        super.paintSelf(renderer, screenX, screenY, z);
        // The background is stretched to the overlay's full size; the title uses a font 4 larger
        // than the default, which is restored before the divider, info text and footer are drawn.
        SpriteImage background = ImageCache.get(1852);
        if (background != null) {
            background.drawFrameBasic(
                renderer, screenX, screenY, width, height);
        }
        // BOSS关卡标题（比默认字体大 4）
        renderer.setPalette(TextMetrics.forSize(TextMetrics.getDefault().getTextSize() + 4));
        KnightGameLogic.drawTextOutline(
            renderer, "BOSS关卡 " + owner.mapName,
            screenX + width / 2, screenY + 20,
            3, 0, 0xFFAA2F);
        // 恢复默认字体
        renderer.setPalette(TextMetrics.getDefault());
        // 关闭图标与分隔图
        SpriteImage closeImage = ImageCache.get(4744);
        SpriteImage dividerImage = ImageCache.get(2443);
        if (dividerImage != null) {
            dividerImage.drawFrame(renderer,
                (width - dividerImage.getImageWidth()) / 2 + screenX,
                screenY + 55, 0);
        }
        if (closeImage != null) {
            // The close icon sits flush with the overlay's top-right corner.
            closeImage.drawFrame(renderer, width + screenX - closeImage.getImageWidth(), screenY, 0);
        }
        // 说明文字
        infoLabel.draw(renderer,
            (width - infoLabel.getTextWidth()) / 2 + screenX,
            screenY + 75,
            z);
        // 底部提示文本
        KnightGameLogic.drawTextOutline(
            renderer, footer,
            screenX + width / 2, screenY + height - 30,
            3, 0, 0xFFAA2F);
    }

    /**
     * 关闭面板：释放图片缓存。
     */
    @Override
    public final void onHide() {
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
        ImageCache.release();
    }

    /**
     * 打开 BOSS 浮层；若关卡界面正在显示则将其隐藏。
     */
    @Override
    public final void showCentered() {
        // super.showCentered runs only while hidden, so repeated data just refreshes the content;
        // the stage screen is then hidden so that only one of the two is visible.
        if (!isShown()) {
            super.showCentered();
        }
        if (owner.isShown()) {
            owner.setShown(false);
        }
    }
}
