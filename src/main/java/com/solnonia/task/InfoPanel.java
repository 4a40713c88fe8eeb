/*
 * Builds a panel for a looped daily task with a centred title, a scrolling rich-text body and a
 * row of up to two action buttons along the bottom. setSize fixes the positions of the title, the
 * body and the button row. setState then picks the labels, and setButtons shows, centres or splits
 * the two visible buttons and resizes the body to fill the space above them. setButtons reads the
 * current width, height and button row y, so setSize has to run before it. The static state field
 * holds the last state chosen, and all instances share it.
 */
package com.solnonia.task;

import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.text.HtmlTags;

final class InfoPanel extends SimpleWidget {
    /**
     * The value is static, so the last value passed to setState is shared by every instance.
     * setState acts on 1, 2, 4, 8, 16 and 32.
     */
    static int state;
    /**
     * Prebuilt HTML message bodies, each made of plain-font fragments joined by <br> tags. The
     * task list replaces them with the server's texts when the stages load.
     */
    static String loopDoneText = HtmlTags.plainFont("今天的挑战到此为止，请明天再接再厉！") + "<br>" + HtmlTags.plainFont("只有明智抉择，才能走的更远。");
    static String roundDoneText = HtmlTags.plainFont("选择＂见好就收＂获得对应环数奖励") + "<br>" + HtmlTags.plainFont("选择＂加注挑战＂未完成到下一环将没有任何奖励") + "<br>" + HtmlTags.plainFont("勇士，你敢挑战自己吗？") + "<br>";
    static String loopTaskText = HtmlTags.plainFont("循环任务每日默认有9次任务机会，提交任务，加注挑战有概率抽取任务次数；") + "<br>" + HtmlTags.plainFont("完成每次任务获得对应奖励，每完成5次任务为一环，每到一环都有博弈的机会；") + "<br>" + HtmlTags.plainFont("选择＂见好就收＂获得对应环数奖励，选择＂加注挑战＂未完成当前环将没有任何奖励；") + "<br>" + HtmlTags.plainFont("刷新任务消耗一次任务机会");
    static String finishText = HtmlTags.plainFont("很遗憾，你未能达到整环次数没有获得任何奖励！") + "<br>" + HtmlTags.plainFont("真正的骑士，绝不轻易妥协！");
    static String taskFinishText = HtmlTags.plainFont("恭喜你完成全部循环任务，请领取丰厚的奖励!") + "<br>" + HtmlTags.plainFont("只有真正的强者才能走到这里！");
    static String taskDoneText = HtmlTags.plainFont("恭喜你完成循环任务，请领取丰厚的奖励!") + "<br>";
    /**
     * Five 80x33 labelled buttons whose visibility setState sets. Index 3 is relabelled when
     * switching between states 8 and 16.
     */
    TextLabel2[] buttons;
    final TextLabel titleLabel;
    /**
     * A vertical scrolling panel that holds descriptionText. Its height is recomputed whenever the
     * button row appears or disappears.
     */
    private GridListView contentPanel;
    final RichTextView descriptionText;
    /**
     * These are the two buttons that setButtons actually arranges. Primary alone is centred; with
     * secondary shown, they sit at the left and right margins.
     */
    final TextLabel2 primaryButton;
    final TextLabel2 secondaryButton;

    public InfoPanel() {
        this.buttons = new TextLabel2[5];
        this.titleLabel = new TextLabel("");
        this.contentPanel = new GridListView();
        this.descriptionText = new RichTextView();
        this.primaryButton = new TextLabel2();
        this.secondaryButton = new TextLabel2();
        this.buttons[0] = new TextLabel2("刷新");
        this.buttons[1] = new TextLabel2("马上去做");
        this.buttons[2] = new TextLabel2("提交");
        this.buttons[3] = new TextLabel2("见好就收");
        this.buttons[4] = new TextLabel2("加注挑战");
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].setSize(80, 33);
        }
        this.contentPanel.addChild(this.descriptionText);
        addChild(this.contentPanel);
        this.titleLabel.color = 15918497;
        addChild(this.titleLabel);
        this.primaryButton.setSize(80, 33);
        this.secondaryButton.setSize(80, 33);
        addChild(this.primaryButton);
        addChild(this.secondaryButton);
    }

    @Override
    public final void setSize(int i, int i2) {
        super.setSize(i, i2);
        // Top of the button row, 14 px above the bottom edge. Example: a height of 300 and a
        // button height of 33 give y 253.
        int height = (i2 - this.buttons[0].getHeight()) - 14;
        // X of the right-hand slot, 20 px in from the right edge, using secondaryButton's current
        // width. On the first call that width is 80, so a 400-wide screen gives x 300.
        int width = (i - this.secondaryButton.getWidth()) - 20;
        this.buttons[0].setPosition(20, height);
        this.buttons[1].setPosition(width, height);
        this.buttons[2].setPosition((i - this.buttons[2].getWidth()) / 2, height);
        this.buttons[3].setPosition(20, height);
        this.buttons[4].setPosition(width, height);
        // The title is centred at y 10. The content panel starts 10 px under the title and ends 10
        // px above the button row.
        this.titleLabel.setPosition((getWidth() - this.titleLabel.getWidth()) / 2, 10);
        this.contentPanel.setPosition(15, this.titleLabel.getY() + this.titleLabel.getHeight() + 10);
        this.contentPanel.setSize(i - 30, (height - this.contentPanel.getY()) - 10);
        this.contentPanel.setOrientation(1);
        this.descriptionText.setSize(this.contentPanel.getWidth(), this.contentPanel.getHeight());
        this.primaryButton.setSize(105, this.primaryButton.getHeight());
        // Primary takes the left slot and secondary the right slot. setButtons later re-centres
        // primary when it is shown alone.
        this.primaryButton.setPosition(20, height);
        this.secondaryButton.setSize(105, this.secondaryButton.getHeight());
        this.secondaryButton.setPosition(width, height);
    }

    @Override
    protected final void paintSelf(Renderer renderer, int i, int i2, int i3) {
        // Draws the background frame stretched over the whole widget. If the cache returns no
        // sprite, no background is drawn.
        SpriteImage sprite = ImageCache.getSprite(5362);
        if (sprite != null) {
            sprite.drawFrameBasic(renderer, i, i2, this.width, this.height);
        }
    }

    final void setTitle(String str) {
        // The new text and size-22 font change the label width, so the label is re-centred while
        // keeping its current y.
        this.titleLabel.setTextWithFont(str, 22);
        this.titleLabel.setPosition((getWidth() - this.titleLabel.getWidth()) / 2, this.titleLabel.getY());
    }

    /** The task list's name for {@link #setButtons(String, String)}. */
    final void setContent(String primary, String secondary) {
        setButtons(primary, secondary);
    }

    final void setButtons(String str, String str2) {
        String str3;
        // A null first argument drops the secondary label and keeps str2 as the primary one.
        // Otherwise str is primary and str2 is secondary; for example, ("刷新", "马上去做") puts 刷新 on
        // the left and 马上去做 on the right.
        if (str == null) {
            str3 = null;
        } else {
            str3 = str2;
            str2 = str;
        }
        if (str2 != null) {
            this.primaryButton.setText(str2);
            this.primaryButton.setSize(105, this.primaryButton.getHeight());
            this.primaryButton.setVisible(true);
        } else {
            this.primaryButton.setVisible(false);
        }
        if (str3 != null) {
            this.secondaryButton.setText(str3);
            this.secondaryButton.setSize(105, this.secondaryButton.getHeight());
            this.secondaryButton.setVisible(true);
            // With two buttons, primary sits 20 px from the left and secondary sits 20 px from the
            // right, both on primary's current row y.
            int width = (this.width - this.secondaryButton.getWidth()) - 20;
            this.primaryButton.setPosition(20, this.primaryButton.getY());
            this.secondaryButton.setPosition(width, this.primaryButton.getY());
        } else {
            // Shown alone, primary is centred: a width of 400 and a button width of 105 give x
            // 147.
            this.primaryButton.setPosition((this.width - this.primaryButton.getWidth()) / 2, this.primaryButton.getY());
            this.secondaryButton.setVisible(false);
        }
        // With no buttons, the content panel grows down to 14 px above the bottom instead of
        // stopping above the button row.
        if (str2 == null && str3 == null) {
            int i = this.height - 14;
            this.contentPanel.setSize(this.width - 30, (i - this.contentPanel.getY()) - 10);
            return;
        }
        // Otherwise the panel again ends 10 px above the button row, whose y is the height minus
        // the button height minus 14.
        int height = (this.height - this.primaryButton.getHeight()) - 14;
        this.contentPanel.setSize(this.width - 30, (height - this.contentPanel.getY()) - 10);
    }

    final void setBody(String str) {
        // Scrolls back to the top and clears the old text height before the new text is wrapped to
        // the panel width.
        this.contentPanel.setScrollPosition(0, 0);
        this.descriptionText.setSize(this.contentPanel.getWidth(), 0);
        this.descriptionText.setTextWrapped(str, this.contentPanel.getWidth());
    }

    /** The task list's name for {@link #setState(int)}: the state picks the buttons. */
    final void setIcon(int state) {
        setState(state);
    }

    final void setState(int i) {
        // Every state starts with all five array buttons hidden, so each case lists only what it
        // shows.
        for (int i2 = 0; i2 < this.buttons.length; i2++) {
            this.buttons[i2].setVisible(false);
        }
        state = i;
        switch (i) {
            case 1:
                this.buttons[2].setVisible(true);
                setButtons("提交", null);
                return;
            case 2:
                this.buttons[0].setVisible(true);
                this.buttons[1].setVisible(false);
                setButtons("刷新", null);
                return;
            case 4:
                this.buttons[0].setVisible(true);
                this.buttons[1].setVisible(true);
                setButtons("刷新", "马上去做");
                return;
            case 8:
                // States 8 and 16 share buttons[3], so each one rewrites its label instead of
                // relying on the previous state.
                this.buttons[3].setText("领取奖励");
                this.buttons[3].setVisible(true);
                this.buttons[4].setVisible(false);
                setButtons("领取奖励", null);
                return;
            case 16:
                this.buttons[3].setText("见好就收");
                this.buttons[3].setVisible(true);
                this.buttons[4].setVisible(true);
                setButtons("见好就收", "加注挑战");
                return;
            case 32:
                // State 32 hides both action buttons. Unknown values hide the array buttons and
                // leave primary and secondary as they were.
                setButtons(null, null);
                return;
            default:
                return;
        }
    }
}
