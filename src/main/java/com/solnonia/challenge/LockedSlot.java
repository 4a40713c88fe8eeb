/*
 * Challenge slot button. init stores frame images, a copy of the text lines, the unlocked flag and
 * a hint. paintSelf draws the frame, then the text, then a mask and a fixed label when the slot is
 * locked, then the hint. init must run before painting, because paintSelf reads lines.
 */
package com.solnonia.challenge;

import com.solnonia.Painter;
import com.solnonia.KnightGameLogic;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.platform.Renderer;

/**
 * 挑战槽位按钮
 * - init(): 设置帧图，复制文字行，记录是否开启与提示文字
 * - paint(): 调super.paint绘制帧，第一行文字画在顶部，其余行自底部向上绘制；
 *            未开启时绘制半透明遮罩和"未开启"文字；有提示时在下方绘制提示文字
 */
final class LockedSlot extends TextLabel2 {
    int slotId;
    String[] lines;
    boolean unlocked;
    String hint;
    final BossScreen owner;

    public LockedSlot(BossScreen bossScreen) {
        this.owner = bossScreen;
    }

    final void init(int l, String[] string, boolean flag, String s) {
        super.setFrameIds(3260, 3617);
        this.slotId = l;
        // The array is copied, so later changes to the caller's array do not change what is drawn.
        this.lines = new String[string.length];
        System.arraycopy(string, 0, this.lines, 0, string.length);
        // A locked slot is also disabled, so one flag drives both the mask and input.
        this.setEnabled(this.unlocked = flag);
        this.hint = s;
    }

    @Override
    public final void paintSelf(Renderer renderer, int n, int n2, int n3) {
        super.paintSelf(renderer, n, n2, n3);
        if (this.lines.length > 0) {
            KnightGameLogic.drawTextOutline(renderer, this.lines[0], n + this.width / 2, n2 + 10, 1, 0, -1);
        }
        int n4 = this.lines.length - 1;
        while (n4 > 0) {
            KnightGameLogic.drawTextOutline(renderer, this.lines[n4], n + this.width / 2, n2 + this.height - 10 - renderer.getPalette().getLineHeight() * n4, 1, 0, -1);
            --n4;
        }
        if (!this.unlocked) {
            Painter painter = GameScreen.painter;
            int n5 = this.width - 10;
            int n6 = this.height - 10;
            // The stroke width is saved here and restored after the mask, so later drawing keeps
            // the caller's setting.
            int n7 = renderer.getStrokeWidth();
            renderer.setStrokeWidth(150);
            renderer.setColor(0);
            renderer.fillRect((float)(n + 5), (float)(n2 + 5), n5, n6);
            renderer.setStrokeWidth(n7);
            KnightGameLogic.drawTextOutline(renderer, "\u672a\u5f00\u542f", n + this.width / 2, n2 + this.height / 2, 3, 0, -1);
        }
        if (this.hint != null && this.hint.length() > 0) {
            // The hint is drawn 10 px below the bottom edge, outside the slot's own bounds.
            KnightGameLogic.drawTextOutline(renderer, this.hint, n + this.width / 2, n2 + this.height + 10, 3, 0, -1);
        }
    }
}
