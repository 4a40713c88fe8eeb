/*
 * Draws a general's rewards in a row of 76-pixel slots under the detail text. Types 4, 5 and 6 get
 * icon frames 0, 1 and 2 with the amount coloured by intTable keys 1, 2 and 3, the same keys
 * GeneralScreen uses for the gold, food and silver labels; any other type is drawn as text. After
 * the row, the rich text view holding the effect is moved to the right of the last slot.
 */
package com.solnonia.bonus;

import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.cyvolia.kvm.engine.cache.ResourceManager;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class RewardPanel
    extends SimpleWidget {

    /**
     * Set by GeneralScreen.showDetail; while it is null nothing is drawn and rewardList keeps its
     * last position.
     */
    Reward[] rewards;
    RichTextView rewardList = new RichTextView();

    public RewardPanel() {
        add(rewardList);
    }

    @Override
    protected final void paintSelf(Renderer g, int x, int y, int color) {
        if (rewards != null) {
            int i = 0;
            for (; i < rewards.length; i++) {
                Reward reward = rewards[i];
                // A null entry is skipped but still takes its slot, so a null at index 1 leaves a
                // 76-pixel gap.
                if (reward == null) {
                    continue;
                }
                ResourceManager.instance();
                SpriteImage frame = ResourceManager.getSprite(0x1398);
                // Slot i starts at x + i * 76, so the third reward starts 152 pixels in.
                int xDis = x + i * 76;
                switch (reward.type) {
                    case 4:
                        frame.drawFrameFlipped(g, xDis, y, 0, 0);
                        g.setColor(((Integer)ProtocolHandler.intTable.get(1)).intValue());
                        // The amount sits 2 pixels right of the icon frame and 7 pixels down.
                        g.drawText(reward.amount + "", xDis + frame.getFrameWidth(0) + 2, y + 7, 0);
                        break;
                    case 5:
                        frame.drawFrameFlipped(g, xDis, y, 1, 0);
                        g.setColor(((Integer)ProtocolHandler.intTable.get(2)).intValue());
                        g.drawText(reward.amount + "", xDis + frame.getFrameWidth(1) + 2, y + 7, 0);
                        break;
                    case 6:
                        frame.drawFrameFlipped(g, xDis, y, 2, 0);
                        g.setColor(((Integer)ProtocolHandler.intTable.get(3)).intValue());
                        g.drawText(reward.amount + "", xDis + frame.getFrameWidth(2) + 2, y + 7, 0);
                        break;

                    default:
                        g.setColor(((Integer)ProtocolHandler.intTable.get(3)).intValue());
                        // Other types show the intTable value for their type, a full-width colon
                        // and the amount, in the key 3 colour, with no icon.
                        g.drawText(ProtocolHandler.intTable.get(reward.type) + "：" + reward.amount, xDis, y + 7, 0);
                        break;
                }
            }

            // After the loop i equals rewards.length, so three rewards put the effect text at x
            // 228, 6.
            rewardList.setPosition(i * 76, 6);
        }
    }
}
