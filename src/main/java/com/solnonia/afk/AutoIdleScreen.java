/*
 * Drives repeated idle runs of a stage: the player picks a run count, the server is asked to
 * start, and packet handlers then update a countdown, a done/total label, reward text and a
 * completion button. enterPhase(1) builds the count picker with a time preview, and enterPhase(2)
 * builds the running view with countdown, progress list and finish/cancel buttons; onShow chooses
 * between them from state and stageReady. The package's listener classes read and write hangCount,
 * totalCount, waitState, completedFlag, dialogAction and stageReady directly. resetState returns
 * fields to idle values and tears down the panels, and session start and stop both call it.
 */
package com.solnonia.afk;

import com.solnonia.MessageOverlay;
import com.solnonia.TipDialog;
import com.solnonia.config.CountdownTimer;
import com.solnonia.config.Entity;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.ui.MessageDialog;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.IconPanel;
import com.solnonia.widget.NetworkWaitPanel;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.TextField;
import com.cyvolia.kvm.platform.KnightLog;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TextProvider;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.text.HtmlTags;

/**
 * 副本挂机
 */
public final class AutoIdleScreen extends WidgetNode implements SessionListener {
    /**
     * Static, so every instance shares it. While true, phase 2 loads the dungeon layout and title,
     * and the finish button only shows an overlay; startCopyMode sets it false, so the normal
     * layout and the cost dialog are used.
     */
    public static boolean useCopy = true;
    private String stageName;
    /**
     * Label id 2 of the current layout: in phase 1 it shows the hours of the time preview, in
     * phase 2 the countdown text that onUpdate refreshes.
     */
    TextLabel hoursLabel;
    TextLabel minutesLabel;
    private TextLabel secondsLabel;
    /** 当前输入的挂机次数 */
    int hangCount;
    /** 总挂机次数 */
    int totalCount;
    private IconPanel extraButton;
    private IconPanel cancelButton;
    IconPanel finishButton;
    IconPanel activeFinishButton;
    IconPanel activeCancelButton;
    /**
     * Created anew by finishLastStep each time a stage completes; clicking it resets the screen
     * and sends a cancel.
     */
    IconPanel completeButton;
    String infoText;
    private RichTextView infoContent;
    private RichTextView blankContent;
    /**
     * 1 while the count picker is shown, 2 for the running view; onUpdate and both cancel paths
     * act only in phase 2.
     */
    public int phase;
    private PartContainer panel;
    private TextLabel2 popupPanel;
    private PartButton minusButton;
    private PartButton plusButton;
    private PartButton resetButton;
    TextField countInput;
    IconPanel startButton;
    /**
     * Set to hangCount * 180 seconds, three minutes per run; 5 runs give 900 seconds.
     */
    private CountdownTimer countdown;
    /**
     * Run state from the server, read by onStateMessage: 1 starts or continues the running view, 2
     * exits the platform, 3 carries progress. resetState and refused starts set it back to 0.
     */
    public byte state;
    private RichTextView rewardContent;
    private HangState hangState;
    GridListView infoPanel;
    GridListView messagePanel;
    /**
     * Set when the last run completes or by the info packet. While true, phase 2 adds no finish or
     * cancel buttons, and an accepted start zeroes the countdown.
     */
    private boolean finished;
    /**
     * True while an instant completion is pending or the server reports earlier completed runs. It
     * blocks cancel, finish and closing, and onCopyStart clears it once the done count catches up.
     */
    boolean completedFlag;
    /**
     * Sent with sendMove when the screen is closed after all runs have finished.
     */
    private int pendingCode;
    public AfkMenuScreen idleController;
    /**
     * Set once the running view has been built; it keeps enterPhase(2) from restarting the
     * countdown and keeps onShow from rebuilding the picker.
     */
    boolean stageReady;
    /**
     * Set when the server accepts a start. The close path that sends sendMove needs it, together
     * with stageReady and a nonzero pendingCode.
     */
    private boolean pendingReward;
    /**
     * 1 while a run result or refresh is awaited; together with completedFlag it blocks cancel.
     */
    int waitState;
    private EmptyEventListener confirmListener;
    private EmptyEventListener cancelListener;
    private TextProvider inputListener;
    boolean active2;
    ConfirmDialog dialog;
    ConfirmCallback dialogListener;
    RichTextView progressText;
    boolean isLastRun;
    boolean canStart;
    int doneCount;
    private int totalDone;
    ImageView imagePanel;
    RichTextView messageText;
    RichTextView detailText;
    RichTextView extraText;
    /**
     * Chooses what the confirm callbacks do: 1 cancels the run, 2 opens the recharge screen, 3
     * requests a refresh, 4 resets and sends an action. showConfirm and FinishCopyListener set it.
     */
    int dialogAction;


    /**
     * Registers with GameSession so that session start and stop reset this screen; the dialog
     * listeners are built once here and hold this instance.
     */
    public AutoIdleScreen() {
        infoText = "";
        infoContent = null;
        blankContent = null;
        phase = 0;
        panel = null;
        popupPanel = null;
        minusButton = null;
        plusButton = null;
        resetButton = null;
        countInput = null;
        startButton = null;
        countdown = new CountdownTimer();
        state = 0;
        rewardContent = new RichTextView();
        hangState = new HangState();
        infoPanel = null;
        messagePanel = null;
        finished = false;
        completedFlag = false;
        pendingCode = 0;
        idleController = new AfkMenuScreen();
        stageReady = false;
        pendingReward = false;
        waitState = 0;
        confirmListener = new ConfirmActionListener(this);
        cancelListener = new IdleNoopListener(this);
        inputListener = new CountInputHandler(this);
        active2 = false;
        dialog = new ConfirmDialog();
        dialogListener = new IdleDialogCallback(this);
        progressText = new RichTextView();
        isLastRun = false;
        canStart = true;
        doneCount = 0;
        totalDone = 0;
        imagePanel = new ImageView();
        messageText = new RichTextView();
        detailText = new RichTextView();
        extraText = new RichTextView();
        dialogAction = 0;
        GameSession.addListener(this);
    }

    /**
     * 更新时间标签
     */
    public static int updateTimeLabels(int minutes, TextLabel hours, TextLabel seconds) {
        // Counts three minutes per run: total = count * 3 minutes. The hours parameter gets total
        // / 60 and the seconds parameter gets total % 60, each padded to two digits. Callers pass
        // hoursLabel and minutesLabel, so 25 runs give 75 minutes and show "01" and "15". The
        // method returns the minute total.
        int key = minutes * 3;
        int savedKey = key % 60;
        key /= 60;
        if (savedKey > 9) {
            seconds.setText("" + savedKey);
        } else {
            seconds.setText("0" + savedKey);
        }
        if (key > 9) {
            hours.setText("" + key);
        } else {
            hours.setText("0" + key);
        }

        return minutes * 3;
    }

    /**
     * 显示奖励面板
     */
    private void newRewardPanel(int silver, int exp) {
        // Builds two lines, silver and experience, with the values in red, laid out 400 px wide.
        // They are placed where label 7 sits, and that label's own text is cleared. Callers pass
        // 0, 0 to show zero rewards.
        String rewardHtml = HtmlTags.font(16, "银币", "ffffff") + HtmlTags.font(16, " +" + silver, "ff0000") + "<br>" + HtmlTags.font(16, "经验", "ffffff") + HtmlTags.font(16, " +" + exp, "ff0000") + "<br>";
        this.rewardContent.layoutText(TextMetrics.getDefault(), rewardHtml, 400);
        TextLabel anchor = (TextLabel) this.panel.findById(7);
        anchor.setText("");
        this.rewardContent.setPosition(anchor.getX(), anchor.getY());
        this.panel.add(this.rewardContent);
    }

    private void showContent(String text) {
        // Lays the title out in 20 px text and centres it at y 5. With width 800 and a 300 px
        // title, left is 250. blankContent must already exist, which onShow ensures.
        TextMetrics font = TextMetrics.forSize(20);
        this.blankContent.setRichText(font, text, this.width);
        int left = (this.width - this.blankContent.getTextWidth()) / 2;
        this.blankContent.setPosition(left, 5);
    }

    /**
     * 初始化页面
     */
    private void enterPhase(int newPhase) {
        // Tears down the previous panel before loading the new layout; only phases 1 and 2 build
        // anything.
        this.phase = newPhase;
        int current = this.phase;
        KnightLog.log("initCell");
        this.rebuildPanel();
        switch (current) {
            case 1:
                this.showContent(HtmlTags.font(20, "挂机关卡：" + this.stageName, "00ffff"));
                ImageCache.getInstance();
                panel = ImageCache.loadLayout(21);
                this.hoursLabel = (TextLabel) this.panel.findById(2);
                this.minutesLabel = (TextLabel) this.panel.findById(4);
                this.secondsLabel = (TextLabel) this.panel.findById(6);
                int savedCount;
                String numStr;
                if (this.plusButton == null) {
                    this.minusButton = (PartButton) this.panel.findById(13);
                    this.minusButton.setSize(50, 50);
                }
                if (this.plusButton == null) {
                    this.plusButton = (PartButton) this.panel.findById(10);
                    this.plusButton.setSize(50, 50);
                }

                this.resetButton = (PartButton) this.panel.findById(11);
                this.resetButton.setSize(50, 50);
                this.countInput = (TextField) this.panel.findById(12);
                this.countInput.setTextProvider(this.inputListener);
                // The starting count comes from maxHitPoints when that is 0 to 9; otherwise the
                // field text is used, and empty text counts as 10. For example, maxHitPoints 4
                // gives 4 runs and a 00:12 preview, while empty text gives 10 runs and 00:30.
                savedCount = Entity.current().maxHitPoints;
                if (savedCount >= 0 && savedCount < 10) {
                    this.hangCount = savedCount;
                    this.countInput.setText(String.valueOf(this.hangCount));
                    updateTimeLabels(this.hangCount, this.hoursLabel, this.minutesLabel);
                } else {
                    String inputText = this.countInput.getText();
                    if (inputText != null && inputText.length() == 0) {
                        inputText = "10";
                    }

                    numStr = inputText;
                    this.hangCount = Integer.valueOf(numStr);
                    updateTimeLabels(this.hangCount, this.hoursLabel, this.minutesLabel);
                }

                // Created once and reused across rebuilds; rebuildPanel detaches it from the old
                // panel before releasing that panel.
                if (this.startButton == null) {
                    this.startButton = new IconPanel();
                    this.startButton.setBackground(2824, 4904);
                    this.startButton.setIcons(4125, 1, 4125, 0);
                    this.startButton.setClickListener(new StartIdleListener(this));
                }

                IconPanel button = this.startButton;
                button.setPosition(100, 315);
                this.panel.add(button);
                break;
            case 2:
                // Only the title and the layout depend on useCopy; the rest of phase 2 reads the
                // same label ids from either layout.
                if (useCopy) {
                    this.showContent(HtmlTags.font(20, "副本:邪恶飞龙堡", "00ffff"));
                    ImageCache.getInstance();
                    panel = ImageCache.loadLayout(38);
                } else {
                    this.showContent(HtmlTags.font(20, "正在挂机：" + this.stageName, "00ffff"));
                    ImageCache.getInstance();
                    panel = ImageCache.loadLayout(10);
                }

                // Only the first build sets the countdown, so reopening the running view keeps the
                // remaining time.
                if (!this.stageReady) {
                    this.countdown.setSeconds(this.hangCount * 3 * 60);
                }

                this.hoursLabel = (TextLabel) this.panel.findById(2);
                this.hoursLabel.setText(this.countdown.display());
                ((TextLabel) this.panel.findById(3)).setText("");
                this.minutesLabel = (TextLabel) this.panel.findById(4);
                this.minutesLabel.setText("");
                ((TextLabel) this.panel.findById(5)).setText("");
                this.secondsLabel = (TextLabel) this.panel.findById(6);
                this.secondsLabel.setText("");
                TextLabel label = (TextLabel) this.panel.findById(8);
                if (this.totalCount < this.hangCount) {
                    this.totalCount = this.hangCount;
                }

                label.setText(this.doneCount + "/" + this.totalCount);
                label = (TextLabel) this.panel.findById(9);
                label.setText("");
                // The progress list takes label 9's place in a 163 by 123 scroll view.
                this.progressText.setPosition(label.getX(), label.getY());
                this.messagePanel.setContent(this.progressText);
                this.messagePanel.setScrollLimit(10000);
                this.messagePanel.setPosition(label.getX(), label.getY());
                this.messagePanel.setSize(163, 123);
                this.panel.add(this.messagePanel);
                // Finish and cancel appear only before completion, and a complete button left from
                // an earlier run is removed.
                if (!this.finished) {
                    if (this.finishButton == null) {
                        this.finishButton = new IconPanel();
                        this.finishButton.setBackground(2824, 4904);
                        this.finishButton.setIcons(2523, 1, 2523, 0);
                        this.finishButton.setClickListener(new FinishCopyListener(this));
                    }

                    this.activeFinishButton = this.finishButton;
                    this.activeFinishButton.setPosition(180, 315);
                    this.panel.add(this.activeFinishButton);
                    if (this.cancelButton == null) {
                        this.cancelButton = new IconPanel();
                        this.cancelButton.setBackground(2824, 4904);
                        this.cancelButton.setIcons(4250, 1, 4250, 0);
                        this.cancelButton.setClickListener(new CancelIdleListener(this));
                    }

                    this.activeCancelButton = this.cancelButton;
                    this.activeCancelButton.setPosition(30, 315);
                    this.panel.add(this.activeCancelButton);
                    if (!this.activeCancelButton.isVisible()) {
                        this.activeCancelButton.setVisible(true);
                    }

                    if (!this.activeFinishButton.isVisible()) {
                        this.activeFinishButton.setVisible(true);
                    }

                    if (this.completeButton != null && this.completeButton.isVisible()) {
                        this.completeButton.setVisible(false);
                        this.panel.remove(this.completeButton);
                    }
                }

                this.stageReady = true;
        }

        this.panel.setPosition(460, 45);
        this.add(this.panel);
    }

    /**
     * 移除当前面板
     */
    private void rebuildPanel() {
        // Detaches the reusable start, finish and cancel buttons before the panel is released and
        // removed, so the same instances can be added to the next layout.
        if (this.panel != null) {
            if (this.startButton != null) {
                this.panel.remove(this.startButton);
            }

            if (this.finishButton != null) {
                this.panel.remove(this.finishButton);
            }

            if (this.cancelButton != null) {
                this.panel.remove(this.cancelButton);
            }

            this.panel.release();
            this.remove(this.panel);
        }

    }

    /**
     * 挂机结束
     */
    private void finishLastStep() {
        // Hides finish and cancel, marks the stage finished, and adds a new complete button
        // centred in a 260 px area offset by 30; a 100 px button image gives x 110. If the run is
        // minimized, the screen is reset and hidden at once instead.
        this.waitState = 0;
        if (this.activeCancelButton != null) {
            this.activeCancelButton.setVisible(false);
        }

        if (this.activeFinishButton != null) {
            this.activeFinishButton.setVisible(false);
        }

        this.finished = true;
        this.showContent(HtmlTags.font(20, "挂机完成：" + this.stageName, "00ffff"));
        this.completeButton = new IconPanel();
        this.completeButton.setBackground(2824, 4904);
        this.completeButton.setIcons(2671, 1, 2671, 0);
        ImageCache.getInstance();
        SpriteImage buttonImage = ImageCache.getImage(2824);
        this.completeButton.setPosition((260 - buttonImage.getImageWidth()) / 2 + 30, 315);
        this.panel.add(this.completeButton);
        if (this.idleController.isMinimized()) {
            this.stageReady = false;
            this.idleController.clearMinimized();
            this.onHide();
            this.resetState();
        }

    }

    /**
     * 收到挂机信息
     */
    public final void onInfoMessage(Packet packet) {
        // Packet order: info text, stage name, a line count and that many lines, then a finished
        // flag. The flag is read only when at least one line was present. Each line becomes 16 px
        // white text followed by a break.
        int index = 0;
        this.infoText = packet.readString();
        this.stageName = packet.readString();
        int lineCount = packet.readInt();
        String lines = "";

        while (index < lineCount) {
            lines = lines + HtmlTags.font(16, packet.readString(), "ffffff") + "<br>";
            ++index;
        }

        if (lines.length() != 0) {
            this.finished = packet.readBoolean();
            // A screen in state 3 returns to running and restarts the countdown from hangCount;
            // otherwise a hidden screen is shown.
            if (this.state == 3) {
                this.state = 1;
                this.showContent(HtmlTags.font(20, "正在挂机：" + this.stageName, "00ffff"));
                this.countdown.setSeconds(this.hangCount * 3 * 60);
                this.hoursLabel = (TextLabel) this.panel.findById(2);
                this.hoursLabel.setText(this.countdown.display());
            } else if (!this.isVisible()) {
                this.setShown(true);
            }

            this.progressText.setRichText(TextMetrics.getDefault(), lines, 400);
            KnightLog.log("info: " + lines);
            TextLabel anchor;
            // Phase 1 anchors the list on label 15, phase 2 on label 9.
            if (this.phase == 1) {
                anchor = (TextLabel) this.panel.findById(15);
            } else {
                anchor = (TextLabel) this.panel.findById(9);
            }

            anchor.setText("");
            this.progressText.setPosition(anchor.getX(), anchor.getY());
            this.messagePanel.setContent(this.progressText);
            this.messagePanel.setScrollLimit(10000);
            this.messagePanel.setPosition(anchor.getX(), anchor.getY());
            this.messagePanel.setSize(163, 123);
            this.panel.add(this.messagePanel);
            TipDialog.closeAll();
        }

    }


    /**
     * Complete resets, reopens the picker and sends a cancel. Plus adds one to the field value
     * while maxHitPoints exceeds hangCount, and otherwise snaps to maxHitPoints; maxHitPoints 20
     * with field "5" gives 6. Minus writes 0 and zeroes the preview once the result is not
     * positive. Reset copies maxHitPoints. Plus and reset cap the result at 99.
     */
    @Override
    public final void onHit(Widget source, TouchEvent event) {
        if (source == this.completeButton) {
            this.resetState();
            this.onShow();
            this.stageReady = false;
            this.state = 0;
            PacketSender.sendCancel();
        } else if (this.plusButton == source) {
            int i = Entity.current().maxHitPoints;
            if (i > this.hangCount) {
                System.out.println("--------------" + this);
                this.hangCount = this.inputCount() + 1;
            } else {
                this.hangCount = i;
            }

            if (this.hangCount > 99) {
                this.hangCount = 99;
            }

            this.countInput.setText(String.valueOf(this.hangCount));
            updateTimeLabels(this.hangCount, this.hoursLabel, this.minutesLabel);
        } else if (this.minusButton == source) {
            this.hangCount = this.inputCount() - 1;
            if (this.hangCount > 0) {
                this.countInput.setText(String.valueOf(this.hangCount));
                updateTimeLabels(this.hangCount, this.hoursLabel, this.minutesLabel);
            } else {
                this.hoursLabel.setText("00");
                this.minutesLabel.setText("00");
                this.countInput.setText("0");
            }
        } else if (this.resetButton == source) {
            this.hangCount = Entity.current().maxHitPoints;
            if (this.hangCount > 99) {
                this.hangCount = 99;
            }

            this.countInput.setText(String.valueOf(this.hangCount));
            updateTimeLabels(this.hangCount, this.hoursLabel, this.minutesLabel);
        }

    }

    /**
     * Null or empty field text falls back to hangCount; non-numeric text makes Integer.valueOf
     * throw NumberFormatException.
     */
    private int inputCount() {
        String text = this.countInput.getText();
        if (text == null || text.length() == 0) {
            return this.hangCount;
        }
        return Integer.valueOf(text).intValue();
    }

    /**
     * Draws image 2632 at the origin after the base painting, and skips it while the image is not
     * loaded.
     */
    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int flags) {
        super.paintSelf(renderer, x, y, flags);
        ImageCache.getInstance();
        SpriteImage frame = ImageCache.getImage(2632);
        if (frame != null) {
            frame.draw(renderer, x, y, 0);
        }

    }

    public final void setStageName(String name) {
        this.stageName = name;
    }

    /**
     * dialogAction is stored before the dialog shows, so ConfirmActionListener acts on this
     * action; the negative listener takes no action.
     */
    public final void showConfirm(String text, int action) {
        this.dialogAction = action;
        MessageDialog choice;
        (choice = new MessageDialog()).setPositiveButton("确定", confirmListener);
        choice.setNegativeButton("取消", cancelListener);
        choice.setMessage(text);
        KnightLog.log("text : " + text);
        choice.show();
    }

    public final void confirm(String text, int action) {
        this.showConfirm(text, action);
    }

    /** 显示页面时退出最小化挂机状态 */
    @Override
    public final void setShown(boolean shown) {
        super.setShown(shown);
        if (this.idleController.isMinimized() && shown) {
            this.idleController.clearMinimized();
        }

    }

    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        // A close hit first reactivates the world. If runs remain and state is nonzero: with
        // completedFlag set the event is consumed and the screen stays; in state 1 the minimized
        // controller opens and the event is consumed; other states open the controller and return
        // false. After all runs, with a pending code, a ready stage and an accepted start, it
        // resets and sends sendMove. Otherwise it resets and hides, and the event still reaches
        // the base dispatch.
        boolean handled = true;
        if (this.isCloseHit(event)) {
            GameScreen.world.setActive(true);
            if (this.hangCount != 0 && this.state != 0) {
                KnightLog.log("isRunTime 0:" + this.state);
                if (this.completedFlag) {
                    return handled;
                }
                KnightLog.log("isRunTime1 :" + this.state);
                if (this.state == 1 && !this.completedFlag) {
                    this.idleController.show();
                    return handled;
                }
                KnightLog.log("isRunTime3 :" + this.state);
                this.idleController.show();
                return false;
            }
            if (this.hangCount == 0 && this.pendingCode != 0 && this.stageReady && this.pendingReward) {
                KnightLog.log("isRunTime4 :" + this.state);
                this.resetState();
                this.onShow();
                PacketSender.sendMove(this.pendingCode);
                this.stageReady = false;
                return handled;
            }
            this.stageReady = false;
            this.resetState();
            this.state = 0;
            this.setShown(false);
        }

        KnightLog.log("isRunTime5 :" + this.state);
        handled = super.dispatchEvent(event);
        return handled;
    }

    /**
     * 挂机主页
     */
    @Override
    public final void onShow() {
        // The screen is fixed at 800 by 480 and centred. The info list and its content are created
        // only when missing, so a changed infoText shows only after resetState has nulled them.
        // State 1 builds the running view. Otherwise the picker is built unless stageReady is set,
        // in which case nothing is rebuilt.
        this.setSize(800, 480);
        this.center();
        if (this.infoPanel == null) {
            if (this.infoContent == null) {
                this.infoContent = new RichTextView();
                this.infoContent.setRichText(TextMetrics.getDefault(), this.infoText, 400);
            }

            this.infoPanel = new GridListView();
            this.infoPanel.setScrollMode(1);
            this.infoPanel.setContent(this.infoContent);
            this.infoPanel.setScrollLimit(10000);
            this.infoPanel.setPosition(45, 50);
            this.infoPanel.setSize(410, 398);
            this.add(this.infoPanel);
        }

        if (this.messagePanel == null) {
            this.messagePanel = new GridListView();
            this.messagePanel.setScrollMode(1);
        }

        if (this.blankContent == null) {
            this.blankContent = new RichTextView();
            this.add(this.blankContent);
        }

        if (this.state == 1) {
            this.enterPhase(2);
        } else if (!this.stageReady) {
            this.enterPhase(1);
        }

    }

    /**
     * 更新挂机状态
     */
    public final void onStateMessage(Packet packet) {
        // Packet: a state byte, then for state 1 an accepted flag, and for state 3 a last-run flag
        // and ints for remaining runs, total, done and completed so far.
        if (!this.finished) {
            TipDialog.hideWaiting();
        }

        this.state = packet.readByte();
        if (this.state == 1) {
            // A refused start drops back to state 0 and returns before anything else runs.
            if (!packet.readBoolean()) {
                this.state = 0;
                return;
            }

            if (this.finished) {
                this.countdown.setSeconds(0);
                this.hoursLabel = (TextLabel) this.panel.findById(2);
                this.hoursLabel.setText(this.countdown.display());
            }

            // An accepted start builds the running view, sets totalCount to hangCount, and shows
            // 0/total and zero rewards.
            this.enterPhase(2);
            this.state = 1;
            this.totalCount = this.hangCount;
            ((TextLabel) this.panel.findById(8)).setText("0/" + this.totalCount);
            this.pendingReward = true;
            this.newRewardPanel(0, 0);
        }

        if (this.state == 2) {
            Platform.exit();
        } else {
            if (this.state == 3) {
                this.isLastRun = packet.readBoolean();
                this.hangCount = packet.readInt();
                this.totalCount = packet.readInt();
                this.doneCount = packet.readInt();
                this.totalDone = packet.readInt();
                // Any earlier completed runs set completedFlag, then doneCount is added: a
                // received 2 with doneCount 3 leaves totalDone at 5.
                if (this.totalDone > 0) {
                    this.completedFlag = true;
                }

                this.totalDone += this.doneCount;
                ((TextLabel) this.panel.findById(8)).setText(this.doneCount + "/" + this.totalCount);
                this.newRewardPanel(0, 0);
                if (this.hangCount == 0) {
                    this.finishLastStep();
                }
            }
            // Reached for every state except 2 and refused starts, so the info list is disposed
            // once the server answers.
            this.infoPanel.dispose();
        }

    }

    public final void onCopyStart(Packet packet) {
        // Result of one finished run. Packet: remaining runs, done count, title, extra text,
        // detail text, silver, experience. Title, image, detail and extra are stacked from y 45
        // downward, each below the height of the one before.
        TipDialog.hideWaiting();
        if (this.completedFlag && NetworkWaitPanel.instance.isVisible()) {
            NetworkWaitPanel.instance.hide();
        }

        this.hangCount = packet.readInt();
        this.countdown.setSeconds(this.hangCount * 60 * 3);
        this.doneCount = packet.readInt();
        String title = packet.readString();
        this.messageText.setRichText(TextMetrics.getDefault(), title, 400);
        int left = (this.infoPanel.getWidth() - this.messageText.getWidth()) / 2;
        this.messageText.setPosition(left + 25, 45);
        this.add(this.messageText);
        this.imagePanel.setImage(2443);
        this.imagePanel.setPosition(0, this.messageText.getHeight() + 46);
        this.add(this.imagePanel);
        String extra = packet.readString();
        String detail = packet.readString();
        this.detailText.setRichText(TextMetrics.getDefault(), detail, 400);
        this.detailText.setPosition(40, this.messageText.getHeight() + 46 + this.imagePanel.getHeight());
        this.add(this.detailText);
        // Short-circuit &&, so the right side runs only when extra is not null.
        if (extra != null && !extra.equals("")) {
            this.extraText.setText(extra);
            this.extraText.setPosition(40, this.messageText.getHeight() + 46 + this.imagePanel.getHeight() + this.detailText.getHeight());
            this.add(this.extraText);
        }

        int silver = packet.readInt();
        int exp = packet.readInt();
        this.newRewardPanel(silver, exp);
        // With no runs left the stage finishes; otherwise waitState 1 marks the next result as
        // awaited.
        if (this.hangCount == 0) {
            this.finishLastStep();
        } else {
            this.waitState = 1;
        }

        ((TextLabel) this.panel.findById(8)).setText(this.doneCount + "/" + this.totalCount);
        int total = this.totalCount;
        // completedFlag clears once doneCount reaches totalCount or totalDone, which re-enables
        // starting.
        if ((this.doneCount == total || this.doneCount == this.totalDone) && this.completedFlag) {
            this.completedFlag = false;
            this.canStart = true;
        }

    }

    public final void setStageReady(boolean ready) {
        this.stageReady = ready;
    }

    @Override
    public final void onHide() {
        if (this.completeButton != null && this.completeButton.isVisible()) {
            this.completeButton.setVisible(false);
            this.panel.remove(this.completeButton);
        }

        if (this.countInput != null) {
            this.countInput.setText("10");
        }

        GameScreen.world.arrowIndicator.setState((byte) 1);
    }

    public final void setPendingCode(int code) {
        this.pendingCode = code;
    }

    public final void onFinishMessage(Packet packet) {
        // Shows the packet text with action 2, whose positive button opens the recharge screen,
        // and shows finish and cancel again.
        this.showConfirm(packet.readString(), 2);
        TipDialog.hideWaiting();
        if (this.activeCancelButton != null) {
            this.activeCancelButton.setVisible(true);
        }

        if (this.activeFinishButton != null) {
            this.activeFinishButton.setVisible(true);
        }

    }

    /**
     * 开始挂机
     */
    public final void startCopyMode(boolean ready) {
        // Clears useCopy so later phase-2 builds use the normal layout and the cost dialog. It
        // marks the run as started, sends action (0, 2) and shows the waiting tip, which a state
        // or run packet later hides.
        useCopy = false;
        this.state = 1;
        this.canStart = false;
        this.stageReady = ready;
        PacketSender.sendAction(0, 2);
        TipDialog.showWaiting();
    }

    @Override
    public final void onUpdate(int elapsed) {
        super.onUpdate(elapsed);
        if (this.phase == 2 && this.state == 1) {
            this.hoursLabel.setText(this.countdown.display());
        }

    }

    @Override
    public final void onSessionStop() {
        // Hides, resets and runs onHide; session start calls this too.
        this.setShown(false);
        this.resetState();
        this.onHide();
    }

    @Override
    public final void onSessionStart() {
        this.onSessionStop();
    }

    /**
     * 重置数据
     */
    public final void resetState() {
        // Flags and labels go back to defaults: text "10" and 00:30:00, which matches 10 runs of
        // three minutes. infoPanel and infoContent are disposed and nulled so onShow rebuilds
        // them, while messagePanel is disposed and detached but kept for reuse.
        this.canStart = true;
        this.pendingReward = false;
        this.stageReady = false;
        this.state = 0;
        this.waitState = 0;
        this.finished = false;
        if (this.countInput != null) {
            this.countInput.setText("10");
        }

        if (this.hoursLabel != null) {
            this.hoursLabel.setText("00");
        }

        if (this.minutesLabel != null) {
            this.minutesLabel.setText("30");
        }

        if (this.secondsLabel != null) {
            this.secondsLabel.setText("00");
        }

        if (this.infoPanel != null) {
            this.infoPanel.dispose();
            this.infoPanel = null;
        }

        if (this.messagePanel != null) {
            this.messagePanel.dispose();
            this.panel.remove(this.messagePanel);
        }

        if (this.infoContent != null) {
            this.infoContent.dispose();
            this.infoContent = null;
        }

        this.doneCount = 0;
        HangState hang;
        (hang = this.hangState).mode = 3;
        hang.count = 0;
        hang.index = 0;
        hang.flag = 0;
        // Clears the image cache, then releases and rebuilds the panel; the per-run widgets that
        // onCopyStart added are removed last.
        ImageCache.getInstance();
        ImageCache.clearCache();
        if (this.panel != null) {
            if (this.completeButton != null) {
                this.completeButton.setVisible(false);
            }

            this.panel.release();
            this.panel.remove(this.completeButton);
        }

        this.rebuildPanel();
        if (this.state == 1) {
            this.newRewardPanel(0, 0);
        }

        this.remove(this.imagePanel);
        this.remove(this.detailText);
        this.remove(this.extraText);
        this.remove(this.messageText);
    }

    /**
     * 最小化挂机时提示无法操作
     */
    public final boolean isMinimizedBlocked() {
        boolean blocked = false;
        if (this.idleController.isMinimized()) {
            MessageOverlay.show("你正处于 最小化挂机 中，无法进行此操作！");
            blocked = true;
        }

        return blocked;
    }

    /*
     * Hang-up replies: 1600 start (info), 1601 state, 1602 one run done, 1604 finish, 1605 a
     * confirmation text with its action code; isReady/setPending carry the login flag.
     */

    public final void onInit(Packet packet) {
        this.onInfoMessage(packet);
    }

    public final void onUpdate(Packet packet) {
        this.onStateMessage(packet);
    }

    public final void onRefresh(Packet packet) {
        this.onCopyStart(packet);
    }

    public final void onFinish(Packet packet) {
        this.onFinishMessage(packet);
    }

    public final void onMessage(String text, int action) {
        this.showConfirm(text, action);
    }

    public final boolean isReady() {
        return this.isStageReady();
    }

    public final void setPending(boolean ready) {
        this.setStageReady(ready);
    }

    /**
     * isBlocked, isPending, isFull and isBusy all delegate to isMinimizedBlocked, so each one
     * shows the overlay again whenever the run is minimized.
     */
    public final boolean isBlocked() {
        return this.isMinimizedBlocked();
    }

    public final boolean isPending() {
        return this.isMinimizedBlocked();
    }

    public final boolean isFull() {
        return this.isMinimizedBlocked();
    }

    public final boolean isBusy() {
        return this.isMinimizedBlocked();
    }

    public final boolean isStageReady() {
        return this.stageReady;
    }
}
