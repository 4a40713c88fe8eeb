/*
 * Shows one VIP level's gift. A scrolling description column sits at x 360 on the right. When the
 * data has a reward, the left column holds a status label and a scrolling reward text whose height
 * depends on that label. updateStatus runs once from the constructor and may run again later; it
 * writes the new status into the shared RewardItem and redoes the left-column layout. paintSelf
 * draws the level number twice, once per column, each flanked by arrow frames.
 */
package com.solnonia.recharge;

import com.solnonia.widget.TipLabel;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

final class GiftPanel extends SimpleWidget {
    private RichTextView rewardButton;
    private GridListView listView;
    private RichTextView titleLabel;
    private GridListView listPanel;
    /**
     * The reward object is shared with the caller, so updateStatus changes the caller's RewardItem
     * too.
     */
    final GiftData data;
    final TipLabel statusLabel;

    public GiftPanel(GiftData _data) {
        super();
        this.titleLabel = new RichTextView();
        this.listPanel = new GridListView();
        this.data = _data;
        if (_data.reward != null) {
            // The label exists only when there is a reward; updateStatus dereferences it, so it
            // must only be called for data with a non-null reward.
            this.statusLabel = new TipLabel(true);
            add(this.statusLabel);
            updateStatus(_data.reward.status);
        }
        else {
            this.statusLabel = null;
        }
        this.listPanel.setPosition(360, 30);
        this.listPanel.setSize(270, 200);
        this.listPanel.setScrollMode(1);
        this.listPanel.add(this.titleLabel);
        add(this.listPanel);
        this.titleLabel.setSize(this.listPanel.getWidth(), this.listPanel
                .getHeight());
        this.titleLabel.setWrappedText(_data.description, this.listPanel
                .getWidth());
    }

    /**
     * Status 1 and 0 set different label texts, and 0 also adds a bubble that includes the level;
     * -1 hides the label. Any other value keeps the previous text.
     */
    final void updateStatus(byte newStatus) {
        int statusHeight = 0;
        this.data.reward.status = newStatus;
        if (this.data.reward.status == 1) {
            this.statusLabel.setText("\u5df2\u9886\u53d6");
        }
        else if (this.data.reward.status == 0) {
            this.statusLabel.setText("\u7acb\u523b\u9886\u53d6");
            this.statusLabel.setBubble(2,
                    "\u70b9\u51fb\u9886\u53d6VIP" + this.data.level
                            + "\u793c\u5305");
        }
        else if (this.data.reward.status == -1) {
            this.statusLabel.setVisible(false);
        }
        // a hidden status label leaves its height to the reward list
        if (!this.statusLabel.isVisible()) {
            statusHeight = this.statusLabel.getHeight();
        }
        // Centres the label in the 280-wide left column, with its bottom 8 pixels above y = 240.
        this.statusLabel
                .setPosition((280 - this.statusLabel.getWidth()) / 2,
                        240 - this.statusLabel.getHeight() - 8);
        // The list and its text view are created on the first call; later calls reuse them and
        // only redo their layout and text.
        if (this.listView == null) {
            this.rewardButton = new RichTextView();
            this.listView = new GridListView();
            add(this.listView);
        }
        this.listView.setPosition(5, 30);
        // Example with a 40-pixel label: label y = 240 - 40 - 8 = 192, so the height is 0 + 192 -
        // 30 - 10 = 152. If the label is hidden, 40 is added back, giving 192 and letting the text
        // run down over the label's place.
        this.listView.setSize(260, statusHeight
                + this.statusLabel.getY() - this.listView.getY()
                - 10);
        this.listView.setScrollMode(1);
        this.listView.add(this.rewardButton);
        this.rewardButton.setSize(this.listView.getWidth(), this.listView
                .getHeight());
        String text = this.data.reward.description;
        this.rewardButton.setWrappedText(text, this.listView.getWidth());
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y,
            int param) {
        // Resolves to x + 360, the same x as the description column.
        int rightX = x + 280 + 10 + 70;
        SpriteImage arrowSprite = ImageCache.get(2269);
        SpriteImage goldNumberSprite = ImageCache.get(3856);
        // Nothing is drawn while the arrow sprite is null.
        if (arrowSprite != null) {
            int arrowWidth = arrowSprite.getWidth() + 2;
            int leftCenterX = x - 20 + 140;
            // drawNumber's return minus the start x is used as the digit width. It shifts the two
            // arrow frames outward on each side of the number.
            int leftDigitWidth = goldNumberSprite.drawNumber(renderer,
                    leftCenterX, y + 3, this.data.level, 1, 0, 0) - leftCenterX;
            arrowSprite.drawFrame(renderer, leftCenterX + 6 - leftDigitWidth, y, 0, 0);
            arrowSprite.drawFrame(renderer,
                    leftCenterX - arrowWidth + leftDigitWidth, y, 2, 0);
            int rightCenterX = rightX - 20 + 145;
            int rightDigitWidth = goldNumberSprite.drawNumber(renderer,
                    rightCenterX, y + 3, this.data.level, 1, 0, 0) - rightCenterX;
            arrowSprite.drawFrame(renderer, rightCenterX + 6 - rightDigitWidth, y, 1, 0);
            arrowSprite.drawFrame(renderer,
                    rightCenterX - arrowWidth + rightDigitWidth, y, 2, 0);
        }
    }
}
