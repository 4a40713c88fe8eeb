package com.solnonia.challenge;

import com.solnonia.KnightGameLogic;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

/** 单个关卡的徽章控件 */
final class LevelBadge extends BaseWidget {

    LevelBadge(DungeonScreen owner) {
        super(owner);
    }

    /** 进度条分段数 */
    final int maxBars = 3;

    /** 关卡等级数值 */
    int level;

    int extra;

    StringBuilder textBuffer = new StringBuilder(16);

    String label;

    String subtitle;

    String hint;

    /** 徽章种类：8=BOSS */
    byte kind;

    /** 是否可用（false 时按灰显帧绘制） */
    boolean hasBar;

    /** 进度条填充段数（非 BOSS 关绘制） */
    int filledSegments;

    /** 关卡名（徽章上显示的文字） */
    final String getTitle() {
        return hint;
    }

    /**
     * The stage screen's onShow hides every badge's tip this way before showing the chosen one's:
     * the bubble and its frame (TipLabel.setShowFrame), not the badge, which stays tappable.
     */
    @Override
    public final void setShown(boolean shown) {
        setShowFrame(shown);
    }

    /** 在徽章的指定一侧弹出提示气泡 */
    final void showTip(int side, String text) {
        showBubble(side, text);
    }

    /**
     * 绘制一颗徽章：底图 + 进度条 + 文字 + 底部等级文本。
     *
     * @param renderer 当前帧渲染器
     * @param screenX  全屏偏移 X
     * @param screenY  全屏偏移 Y
     * @param z        Z 序
     */
    @Override
    public final void paintSelf(Renderer renderer, int screenX, int screenY, int z) {
        // When hasBar is false, only the greyed frame 2 and plain text are drawn, with no bar or
        // pressed state.
        if (!hasBar) {
            ImageCache.get(frameId).drawFrameFlipped(renderer, screenX, screenY, 2, 0);
            super.drawText(renderer, screenX, screenY);
        } else {
            if (isPressed()) {
                ImageCache.get(frameId).drawFrameFlipped(renderer, screenX, screenY, 1, 0);
            } else {
                ImageCache.get(frameId).drawFrameFlipped(renderer, screenX, screenY, 0, 0);
            }
            if (kind != 8) {
                SpriteImage barImage = ImageCache.get(3667);
                // The bar image spans three segments. A 90-wide image gives 30 per segment, so 2
                // filled segments show 60 pixels.
                int barPieceW = barImage.getImageWidth() / 3;
                int barX = screenX + (width - barImage.getImageWidth()) / 2;
                int barY = screenY + barImage.getImageHeight() / 2;
                if (filledSegments > 0) {
                    // 先画空条，再在裁剪区内画已填充部分
                    barImage.drawFrameFlipped(renderer, barX, barY, 1, 0);
                    // The clip covers the top half of the image height, the height of one bar
                    // frame.
                    renderer.clipRect(barX, barY, filledSegments * barPieceW, barImage.getImageHeight() / 2);
                    barImage.drawFrameFlipped(renderer, barX, barY, 0, 0);
                    // The clip must be cleared, or it would cut off later drawing this frame.
                    renderer.clear();
                }
            }
            super.drawBody(renderer, screenX, screenY);
            super.drawFrame(renderer, screenX, screenY, z);
        }
        // 底部等级文本：BOSS 关写"N级-BOSS"，普通关写"N级"
        if (kind == 8) {
            KnightGameLogic.drawTextOutline(
                renderer, level + "级-BOSS",
                screenX + width / 2, screenY + height - renderer.getPalette().getLineHeight(),
                33, 0, 0xFFAA2F);
        } else {
            KnightGameLogic.drawTextOutline(
                renderer, level + "级",
                screenX + width / 2, screenY + height - renderer.getPalette().getLineHeight(),
                33, 0, 0xFFAA2F);
        }
    }
}
