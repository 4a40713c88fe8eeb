/*
 * Displays the result panel after an arena fight and the optional bonus-chest choice that follows
 * it. loadData reads the result record, fills the header, the reward row and the chest controls,
 * and starts a slide-in. render and handleInput then move through phase 0 (header sliding) and 10
 * (header at rest), and exitResult can switch to phase 1 (chest scene sliding) and 11 (chest
 * choice) when bonus chests exist. A chest tap sends a request carrying bonusValue, and
 * buildRewardText lays out the chest contents once both the tap and setRewardStream have happened,
 * in either order. The ChallengeButton, ReturnButton and ConfirmButton children call back into
 * this object's fields.
 */
package com.solnonia.arena2;

import com.solnonia.KnightGameLogic;
import com.solnonia.TipDialog;
import com.solnonia.actor.chat.PendingMessage;
import com.solnonia.config.Entity;
import com.solnonia.tutorial.guide.FadingSprite;
import com.solnonia.tutorial.guide.PointerSprite;
import com.solnonia.network.GameScreen;
import com.solnonia.network.PacketSender;
import com.solnonia.network.ServerManager;
import com.solnonia.ui.ConfirmCallback;
import com.solnonia.ui.ConfirmDialog;
import com.solnonia.widget.OutlinedLabel;
import com.solnonia.widget.TextLabel2;
import com.solnonia.widget.Tween;
import com.cyvolia.text.HtmlTags;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.PartButton;
import com.cyvolia.kvm.engine.widget.ImageView;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.PartContainer;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;
import java.util.List;

public final class ResultScreen {
    /**
     * 0 selects the isLeftSide sprites in drawHeader; any other value picks the other set and,
     * with type 0, replaces the message text with a sprite.
     */
    byte side;
    /**
     * Not assigned from the stream in this class. Type 8 skips everything after the entry list in
     * loadData, types 1 and 8 return to main on tap, and 0 or below reads the chest data.
     */
    byte type;
    /**
     * Drives render and handleInput: 0 header sliding in, 10 header at rest, 1 chest scene sliding
     * in, 11 chest scene at rest.
     */
    byte phase;
    PartContainer scene;
    /**
     * Number of bonus icons drawn in phase 11; above zero makes exitResult open the chest scene
     * instead of leaving.
     */
    int bonusCount;
    /**
     * Read together with the count, and written into packet 1903 when a chest is tapped.
     */
    long bonusValue;
    /**
     * RewardSlot items read by loadData and drawn as a row in phase 10.
     */
    List rewards;
    int pendingCount;
    StringBuilder textBuffer;
    String message;
    RichTextView messageLabel;
    RichTextView rewardLabel;
    /**
     * Three text views, one per chest, with ids 1000 to 1002; initControls creates them and
     * buildRewardText fills them.
     */
    RichTextView[] slotLabels;
    List entries;
    /**
     * First the sum of entry widths plus 5 each, then turned into a left x centred on getLoadingX.
     * For example, two entries of width 150 give 310, so the x becomes loadingX - 155.
     */
    int totalWidth;
    /**
     * Position tween shared by drawHeader and the chest scene; layoutScene starts it and render
     * steps it once per frame during the slides.
     */
    Tween anchor;
    /**
     * Set once a chest is tapped; it blocks further chest taps and lets setRewardStream build the
     * chest text as soon as the data arrives.
     */
    boolean pendingChoice;
    ArenaScreen owner;
    TextLabel2 challengeButton;
    TextLabel2 returnButton;
    TextLabel2 confirmButton;
    TextLabel2 replayButton;
    /**
     * When true, buildRewardText shows the confirm button instead of challenge and return;
     * ConfirmButton sets it back to false.
     */
    public boolean rewardsClaimed;
    /**
     * Three chest rewards decoded from the reply stream; kind -1 keeps a slot from being drawn.
     */
    RewardSlot[] slots;
    RewardDialog dataReader;
    boolean replayEnabled;
    PointerSprite fadeAnim;
    FadingSprite dialogFrame;
    OutlinedLabel hintText;
    /**
     * Guide state in phase 11: 0 points at the chests, 1 draws nothing while the request is out,
     * and 2 points at the buttons after the rewards are shown.
     */
    int overlayState;
    /**
     * Frame counter for the bobbing guide, shared by both drawn overlay states.
     */
    int animTick;
    /**
     * Chest index 0 to 2, taken as the tapped child id minus 4.
     */
    int chosenSlot;
    int lastIndex;

    ConfirmDialog confirmDialog;
    ConfirmCallback confirmListener;

    /**
     * Reply data for the chest choice. Whether it is present decides if a tap sends a request or
     * builds the text at once.
     */
    private DataReader rewardStream;

    /**
     * Sets every field to its empty state before storing the owner, and builds only the replay
     * button; the chest scene and its other buttons are created later by initControls.
     */
    public ResultScreen(ArenaScreen var1) {
        this.side = 0;
        this.type = 0;
        this.phase = 0;
        this.scene = null;
        this.bonusCount = 0;
        this.bonusValue = 0L;
        this.rewards = new ArrayList();
        this.pendingCount = 0;
        this.textBuffer = new StringBuilder();
        this.message = null;
        this.messageLabel = new RichTextView();
        this.rewardLabel = new RichTextView();
        this.slotLabels = null;
        this.entries = new ArrayList();
        this.totalWidth = 0;
        this.anchor = new Tween();
        this.pendingChoice = false;
        this.owner = null;
        this.challengeButton = null;
        this.returnButton = null;
        this.confirmButton = null;
        this.replayButton = null;
        this.rewardsClaimed = false;
        this.slots = new RewardSlot[3];
        this.dataReader = new RewardDialog(this);
        this.replayEnabled = true;
        this.fadeAnim = null;
        this.dialogFrame = null;
        this.hintText = null;
        this.overlayState = 0;
        this.animTick = 0;
        this.chosenSlot = 0;
        this.lastIndex = -1;
        this.confirmDialog = new ConfirmDialog();
        this.confirmListener = new ChallengeConfirmListener(this);
        this.rewardStream = null;
        this.owner = var1;
        this.replayButton = new TextLabel2("重播战斗");
        this.replayButton.setFrameIds(2920, 2645);
    }

    /**
     * Draws the guide frame, pointer and hint around the scene's horizontal centre, all shifted
     * down by var2 + 300. Render passes 0, -3 or -7, so the group bobs upward.
     */
    private void drawButtons(Renderer var1, int var2) {
        int var3 = var2 + 300;
        this.dialogFrame.draw(var1, this.scene.getX() + this.scene.getWidth() / 2 - 80 + 0, this.scene.getY() + 79 + var3, 0);
        this.fadeAnim.draw(var1, this.scene.getX() + this.scene.getWidth() / 2 + 0, this.scene.getY() + 30 + var3, 0);
        this.hintText.drawAt(var1, this.scene.getX() + this.scene.getWidth() / 2 - 60 + 0, var3 + this.scene.getY() + 100);
    }

    /**
     * Draws the header around the anchor tween: a frame sprite, a side-dependent title 24 px above
     * it, a sprite or the message above the frame's bottom edge, a closing sprite at the bottom,
     * and in phase 10 the replay button.
     */
    private void drawHeader(Renderer var1) {
        SpriteImage var2 = ImageCache.getSprite(4119);
        int var3 = this.anchor.getCurrentY();
        var2.draw(var1, this.anchor.getCurrentX(), var3, 0);
        SpriteImage var4;

        if (this.isLeftSide()) {
            var4 = ImageCache.getSprite(5459);
            var4.draw(var1, this.anchor.getCurrentX() + (var2.getImageWidth() - var4.getImageWidth()) / 2, var3 - 24, 0);
        } else {
            var4 = ImageCache.getSprite(3094);
            var4.draw(var1, this.anchor.getCurrentX() + (var2.getImageWidth() - var4.getImageWidth()) / 2, var3 - 24, 0);
        }

        // var3 now marks the frame's bottom edge, and later elements are placed upward from it.
        var3 += var2.getImageHeight();
        // Type 0 skips the middle sprite and raises the baseline by 30, so the message sits 110 px
        // above the bottom instead of 80.
        if (this.type == 0) {
            var3 -= 30;
        } else if (this.isLeftSide()) {
            var4 = ImageCache.getSprite(1983);
            var4.draw(var1, EngineDispatcher.getLoadingX() - var4.getImageWidth() / 2, var3 - 120, 0);
        } else {
            var4 = ImageCache.getSprite(4767);
            var4.draw(var1, EngineDispatcher.getLoadingX() - var4.getImageWidth() / 2, var3 - 120, 0);
        }

        if (this.messageLabel.isVisible()) {
            // With type 0 and side not 0, a fixed sprite replaces the message text; otherwise the
            // text is centred over the frame.
            if (this.type == 0 && this.side != 0) {
                var4 = ImageCache.getSprite(2198);
                int var5 = EngineDispatcher.getLoadingX() - var4.getImageWidth() / 2;
                var3 -= 80;
                var4.draw(var1, var5, var3, 0);
            } else {
                this.messageLabel.draw(var1, this.anchor.getCurrentX() + (var2.getImageWidth() - this.messageLabel.getWidth()) / 2, var3 - 80, 0);
            }
        }

        var4 = ImageCache.getSprite(4287);
        // Centred on getLoadingX and resting 8 px above the frame's bottom edge.
        var4.draw(var1, EngineDispatcher.getLoadingX() - var4.getImageWidth() / 2, this.anchor.getCurrentY() + var2.getImageHeight() - var4.getImageHeight() - 8, 0);
        // drawHeader also runs in phase 0, so this check keeps the replay button hidden until the
        // slide has finished.
        if (this.replayEnabled && this.phase == 10) {
            this.replayButton.setPosition(30, EngineDispatcher.getScreenHeight() - this.replayButton.getHeight() - 30);
            this.replayButton.draw(var1, 0);
        }

    }

    /**
     * Same group as drawButtons, but placed 340 to 360 px below the scene top and right of centre,
     * each item with its own offset plus var2. The bob therefore runs sideways.
     */
    private void drawButtonsAt(Renderer var1, int var2) {
        this.dialogFrame.draw(var1, this.scene.getX() + this.scene.getWidth() / 2 + var2 + 110, this.scene.getY() + 40 + 300, 0);
        this.fadeAnim.draw(var1, this.scene.getX() + this.scene.getWidth() / 2 + var2 + 60, this.scene.getY() + 50 + 300, 0);
        this.hintText.drawAt(var1, this.scene.getX() + this.scene.getWidth() / 2 + 130 + var2, this.scene.getY() + 60 + 300);
    }

    /**
     * Builds the chest scene and its widgets on first use and resets them for a new choice; the
     * null checks let it run again after reset has dropped them. It relies on scene children 4 to
     * 6 being chest buttons, 7 a name label and 10 to 12 chest images.
     */
    private void initControls() {
        if (this.scene == null) {
            ImageCache.init();
            this.scene = ImageCache.createScene(28);
        }

        if (this.slotLabels == null) {
            this.slotLabels = new RichTextView[3];

            for (int var1 = 0;  var1 < 3;  ++var1) {
                this.slotLabels[var1] = new RichTextView();
                this.slotLabels[var1].setVisible(false);
                this.slotLabels[var1].setId(var1 + 1000);
                this.slotLabels[var1].setSize(100, 100);
                this.slotLabels[var1].setLabel(TextMetrics.getDefault(), "可爱", 100);
                this.scene.add(this.slotLabels[var1]);
            }
        }

        // All three buttons start hidden, and buildRewardText decides which of them appear.
        if (this.confirmButton == null) {
            this.confirmButton = new ConfirmButton(this, "\u786e\u5b9a");
            this.confirmButton.setFrameIds(2593, 3268);
            this.confirmButton.setSize(100, this.confirmButton.getHeight());
            this.scene.add(this.confirmButton);
            this.confirmButton.setPosition(this.scene.getWidth() / 2 - this.confirmButton.getWidth() / 2, this.scene.getHeight() - this.confirmButton.getHeight() - 15);
            this.confirmButton.setVisible(false);
        }

        if (this.challengeButton == null) {
            this.challengeButton = new ChallengeButton(this, "\u518d\u6b21\u6311\u6218");
            this.challengeButton.setFrameIds(2593, 3268);
            this.challengeButton.setSize(100, this.challengeButton.getHeight());
            this.scene.add(this.challengeButton);
            // Challenge sits 50 px left of centre and return 50 px right of it, both 15 px above
            // the bottom edge.
            this.challengeButton.setPosition(this.scene.getWidth() / 2 - this.challengeButton.getWidth() - 50, this.scene.getHeight() - this.challengeButton.getHeight() - 15);
            this.challengeButton.setVisible(false);
        }

        if (this.returnButton == null) {
            this.returnButton = new ReturnButton(this, "\u8fd4\u56de\u4e3b\u57ce");
            this.returnButton.setFrameIds(2593, 3268);
            this.returnButton.setSize(100, this.returnButton.getHeight());
            this.scene.add(this.returnButton);
            this.returnButton.setPosition(this.scene.getWidth() / 2 + 50, this.scene.getHeight() - this.returnButton.getHeight() - 15);
            this.returnButton.setVisible(false);
        }

        TextLabel var3 = (TextLabel) this.scene.getChild(7);
        var3.setVisible(true);
        // Keeps the label's centre fixed while its width changes. A label at x 100 with width 60
        // has centre 130, and once the name makes it 80 wide it moves to x 90.
        int var2 = var3.getX() + var3.getWidth() / 2;
        var3.setTextWithSize(GameScreen.getUserName(), TextMetrics.getDefault().getTextSize());
        var3.setPosition(var2 - var3.getWidth() / 2, var3.getY());
        this.pendingChoice = false;

        int var4;
        ImageView var5;

        // Restores every chest to its closed image and clears the selection left from a previous
        // round.
        for (var4 = 0;  var4 < 3;  ++var4) {
            var5 = (ImageView) this.scene.getChild(var4 + 10);
            var5.setImage(3031);
            var5.setVisible(true);
            ((PartButton) this.scene.getChild(var4 + 4)).setSelected(false);
        }

        for (var4 = 0;  var4 < 3;  ++var4) {
            this.slotLabels[var4].setVisible(false);
        }

        // Marking old slots as kind -1 stops render from drawing last round's rewards before the
        // new reply is read.
        if (this.slots != null) {
            for (var4 = 0;  var4 < this.slots.length;  ++var4) {
                if (this.slots[var4] != null) {
                    this.slots[var4].kind = -1;
                }
            }
        }

    }

    /**
     * Drops the reward list, the stream and the scene. rewards becomes null, so later users must
     * check it. The labels and buttons are detached so initControls rebuilds them.
     */
    private void reset() {
        int var1;

        if (this.rewards != null) {
            this.rewards.clear();
        }

        this.rewards = null;
        // Closes the stream but keeps the field; resetRewards is what sets it to null.
        if (this.rewardStream != null) {
            this.rewardStream.close();
        }

        if (this.rewardLabel != null) {
            this.rewardLabel.clear();
            this.rewardLabel.reset();
        }

        this.pendingChoice = false;
        // Phase 0 makes the next loadData start with the header slide.
        this.phase = 0;
        this.bonusCount = 0;
        this.bonusValue = 0L;
        // Removes the labels and buttons from the scene before the references are dropped below.
        if (this.scene != null) {
            this.scene.clear();

            for (var1 = 0;  var1 < this.slotLabels.length;  ++var1) {
                this.scene.remove(this.slotLabels[var1]);
            }

            if (this.confirmButton != null) {
                this.scene.remove(this.confirmButton);
                this.confirmButton = null;
            }

            this.scene.remove(this.challengeButton);
            this.scene.remove(this.returnButton);
        }

        this.scene = null;
        this.slotLabels = null;
        this.challengeButton = null;
        this.returnButton = null;
    }

    /**
     * Starts the slide-in for the current phase. Phase 1 uses the scene's real size and also moves
     * the scene; other phases use a fixed 518 by 175 box for the header.
     */
    private void layoutScene() {
        int var1;
        int var2;
        if (this.phase == 1) {
            var1 = (EngineDispatcher.getScreenWidth() - this.scene.getWidth()) / 2;
            // The start y is minus half the free height and the target is its mirror. On a
            // 480-high screen with a 400-high scene, the slide runs from -40 to 40, which centres
            // it vertically.
            var2 = -(EngineDispatcher.getScreenHeight() - this.scene.getHeight()) / 2;
            this.scene.setPosition(var1, var2);
        } else {
            var1 = (EngineDispatcher.getScreenWidth() - 518) / 2;
            var2 = -(EngineDispatcher.getScreenHeight() - 175) / 2;
        }

        // slide in from above the screen to the mirrored position
        this.anchor.setPosition(var1, var2);
        this.anchor.setTarget(var1, -var2);
        this.anchor.startMotion();
    }

    /**
     * Decodes the chest reply from rewardStream and lays it out: per chest, four amounts become
     * text lines and an optional item fills a RewardSlot, and the first record is tied to the
     * chosen chest. It then shows the follow-up buttons and moves the guide on. It must run after
     * initControls, since it uses slotLabels, the scene children and the buttons.
     */
    private void buildRewardText() {
        DataReader var1 = this.rewardStream;
        StringBuilder var2 = new StringBuilder();
        String[] var3 = new String[3];
        // The leading byte is read and discarded.
        var1.readByte();

        int var10;
        // Each chest record is four ints, a flag byte and, if the flag is above zero, an item
        // block; they must be read in this order or every later value shifts.
        for (var10 = 0; var10 < 3; ++var10) {
            int var4 = var1.readInt();
            // Only positive amounts produce a line, so a record of all zeros leaves that chest's
            // text empty.
            if (var4 > 0) {
                var2.append(HtmlTags.format("体力: +" + var4)).append("<br>");
            }

            int var5 = var1.readInt();
            if (var5 > 0) {
                var2.append(HtmlTags.format("银币: +"
                        + var5)).append("<br>");
            }

            int var6 = var1.readInt();
            if (var6 > 0) {
                var2.append(HtmlTags.format("经验: +"
                        + var6)).append("<br>");
            }

            int var7 = var1.readInt();
            if (var7 > 0) {
                var2.append(HtmlTags.format("礼券: +"
                        + var7)).append("<br>");
            }

            // Stores the text for this record and empties the builder for the next chest.
            var3[var10] = var2.toString();
            var2.delete(0, var2.length());
            RewardSlot var8 = this.slots[var10];
            // Slots are created on first use and reused after that.
            if (var8 == null) {
                var8 = this.slots[var10] = new RewardSlot(this);
            }

            PartButton var13;
            ImageView var14;
            // The second string of the item block is read and discarded, and the amount is one
            // byte; an amount of 3 gives the item name followed by " X3".
            if (var1.readByte() > 0) {
                var8.kind = var1.readInt();
                var8.itemId = var1.readShort();
                String var9 = var1.readString();
                var1.readString();
                var8.amount = var1.readByte();
                var8.itemName = var9 + " X" + var8.amount;
                var8.nameWidth = TextMetrics.getDefault().measureString(var8.itemName);
            } else {
                // kind -1 keeps this slot from being drawn in render.
                var8.kind = -1;
            }

            var14 = (ImageView) this.scene.getChild(var10 + 10);
            // The check below runs once the first record is already in slots[0], since chosenSlot
            // is at least 0.
            if (var10 == this.chosenSlot) {
                var13 = (PartButton) this.scene.getChild(var10 + 4);
                var13.setSelected(true);
                if (this.slots[0].kind != -1) {
                    // the first reward belongs to the chest the player picked
                    var14.setVisible(false);
                    // The swap moves the first record to the chosen index and hands its old
                    // occupant to slot 0; with chosenSlot 0 it swaps with itself. Only this slot
                    // is given a position, just under its chest button.
                    RewardSlot var15 = this.slots[var10];
                    this.slots[var10] = this.slots[0];
                    this.slots[0] = var15;
                    this.slots[var10].posX = var13.getX() + 20;
                    this.slots[var10].posY = var13.getY() + var13.getHeight();
                } else {
                    // When the first record has no item, the chosen chest stays visible with a
                    // different image.
                    var14.setImage(3522);
                }
            } else {
                // Unchosen chests all get the same image.
                var14.setImage(4468);
            }
        }

        // Text 0 goes to the chosen chest and texts 1 and 2 to the others in order. With
        // chosenSlot 1, chest 0 shows text 1 and chest 2 shows text 2.
        var10 = 1;
        this.slotLabels[this.chosenSlot].setWrappedText(TextMetrics.getDefault(), var3[0], 90);
        this.slotLabels[this.chosenSlot].setSize(this.slotLabels[this.chosenSlot].getTextWidth(), this.slotLabels[this.chosenSlot].getTextHeight());
        this.slotLabels[this.chosenSlot].setVisible(true);

        for (int var11 = 0; var11 < 3; ++var11) {
            if (var11 != this.chosenSlot) {
                this.slotLabels[var11].setWrappedText(TextMetrics.getDefault(), var3[var10], 90);
                this.slotLabels[var11].setSize(this.slotLabels[var11].getTextWidth(), this.slotLabels[var11].getTextHeight());
                this.slotLabels[var11].setVisible(true);
                ++var10;
            }

            Widget var12 = this.scene.getChild(var11 + 4);
            // Every label sits 15 px inside its chest button's top-left corner.
            this.slotLabels[var11].setPosition(var12.getX() + 15, var12.getY() + 15);
        }

        // Unclaimed rewards show the return button, plus the challenge button when
        // Entity.current().posX is above 21 (otherwise return is centred alone); claimed rewards
        // show only the confirm button.
        if (!this.rewardsClaimed) {
            if (Entity.current().posX > 21) {
                this.challengeButton.setVisible(true);
                this.challengeButton.setPosition(this.scene.getWidth() / 2 - this.challengeButton.getWidth() - 50, this.scene.getHeight() - this.challengeButton.getHeight() - 14);
                this.returnButton.setVisible(true);
                this.returnButton.setPosition(this.scene.getWidth() / 2 + 50, this.scene.getHeight() - this.returnButton.getHeight() - 14);
            } else {
                this.challengeButton.setVisible(false);
                this.returnButton.setVisible(true);
                this.returnButton.setPosition((this.scene.getWidth() - this.returnButton.getWidth()) / 2, this.scene.getHeight() - this.returnButton.getHeight() - 14);
            }
        } else {
            this.confirmButton.setVisible(true);
        }

        // Moves the guide to its second state and closes open tips, including the wait message
        // shown when the request was sent.
        this.overlayState = 2;
        if (this.hintText != null) {
            this.hintText.setText("点击回城");
            this.dialogFrame.setSize(130, 65);
        }

        TipDialog.hideAll();
    }

    /**
     * Returns the RewardDialog made in the constructor; getDataReader below returns the same
     * object.
     */
    public final RewardDialog getContent() {
        return this.dataReader;
    }

    public final RewardDialog getDataReader() {
        return this.dataReader;
    }

    /**
     * Stores the chest reply. If a chest was already tapped and the arena screen reports
     * completion, the text is built now; otherwise a later tap in handleInput builds it from the
     * stored stream.
     */
    final void setRewardStream(DataReader var1) {
        this.rewardStream = var1;
        if (this.pendingChoice && GameScreen.arenaScreen.isComplete()) {
            this.buildRewardText();
        }

    }

    /**
     * Reads a result record in a fixed order: side, replay flag and up to 99 entries ended by -2.
     * Unless type is 8, it then reads a message, a reward list and a second string, and for type 0
     * or below also the RewardDialog items and the bonus chest data. It ends by starting the
     * header slide through layoutScene.
     */
    final void loadData(com.cyvolia.io.DataReader var1) {
        // Phase 0 here also makes layoutScene use the fixed header box.
        this.phase = 0;
        this.side = var1.readByte();

        this.replayEnabled = var1.readBoolean();
        this.messageLabel.setVisible(false);
        if (this.rewards != null) {
            this.rewards.clear();
        }

        if (this.entries != null) {
            this.entries.clear();
        }

        // Pre-decrementing from 100 allows at most 99 entries, so a stream without the -2 marker
        // still ends the loop.
        int var5 = 100;
        this.totalWidth = 0;

        while (--var5 > 0) {
            short var2 = var1.readShort();
            // -2 ends the entry list
            if (var2 == -2) {
                break;
            }

            String var3 = var1.readString();
            ResultEntry var4 = new ResultEntry(this);
            var4.iconId = var2;
            ImageCache.getSprite(var4.iconId);
            var4.label = new RichTextView();
            // The bound width grows with the text: half a line height per character plus 20 px.
            var4.label.setBoundedText(TextMetrics.getDefault(), var3, var3.length() * TextMetrics.getDefault().getLineHeight() / 2 + 20);
            var4.width = 98 + var4.label.getWidth();
            this.entries.add(var4);
            this.totalWidth += var4.width + 5;
            // The index follows the label string in each entry.
            var4.index = var1.readShort();
        }

        if (this.type == 8) {
            this.layoutScene();
        } else {
            // From here on, totalWidth is the left x of the centred entry row, not a width.
            this.totalWidth = EngineDispatcher.getLoadingX() - this.totalWidth / 2;
            this.textBuffer.setLength(0);
            String var6 = var1.readString();
            if (var6 != null && var6.length() > 0) {
                this.messageLabel.setText(var6);
                this.messageLabel.setVisible(true);
            } else {
                this.messageLabel.setVisible(false);
            }

            byte var7 = var1.readByte();
            // Reward names are joined with five spaces between them and none after the last; two
            // rewards give "A X1     B X2", each part wrapped in colour tags.
            if (var7 > 0) {
                if (this.rewards == null) {
                    this.rewards = new ArrayList();
                } else {
                    this.rewards.clear();
                }

                StringBuilder var8 = new StringBuilder();

                for (int var9 = 0;  var9 < var7;  ++var9) {
                    RewardSlot var10 = new RewardSlot(this);
                    var10.kind = var1.readInt();
                    var10.itemId = var1.readInt();
                    var10.itemName = var1.readString();
                    var10.description = var1.readString();
                    var10.amount = var1.readByte();
                    this.rewards.add(var10);
                    HtmlTags.appendColored(var8, var10.itemName + " X"
                            + var10.amount, "ffffff");
                    if (var7 > 1 && var9 < var7 - 1) {
                        var8.append("     ");
                    }
                }

                this.rewardLabel.setRichText(var8.toString());
                this.rewardLabel.setVisible(true);
            } else {
                this.rewardLabel.setVisible(false);
            }

            // The chest buttons stay hidden until buildRewardText picks which to show.
            if (this.challengeButton != null) {
                this.challengeButton.setVisible(false);
            }

            if (this.returnButton != null) {
                this.returnButton.setVisible(false);
            }

            this.message = var1.readString();
            // Only type 0 or below carries the chest data. With bonusCount above zero, the chest
            // scene is built now so it is ready when exitResult switches to phase 1.
            if (this.type <= 0) {
                this.dataReader.loadItems(var1);
                this.bonusCount = var1.readByte();
                if (this.bonusCount > 0) {
                    this.bonusValue = var1.readLong();
                    this.initControls();
                }
            }

            this.layoutScene();
        }

    }

    /**
     * Draws one frame for the current phase and advances the slides. Phases 0 and 1 step the
     * anchor tween and jump to 10 and 11 once it arrives. Phase 10 draws the header and reward
     * row; phase 11 draws the chest scene with bonus icons, chest rewards and the first-level
     * guide.
     */
    final void render(Renderer var1) {
        int var2;
        int var3;
        int var5;
        SpriteImage var6;
        RewardSlot var10;
        int var11;
        switch (this.phase) {
            case 0:
                this.drawHeader(var1);
                this.anchor.step();
                if (this.anchor.isAtTarget()) {
                    // Ten increments move phase from 0 to 10; phase 1 is reached through
                    // exitResult instead.
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                    ++this.phase;
                }
                break;
            case 1:
                if (this.scene != null) {
                    this.scene.draw(var1, 0);
                    this.anchor.step();
                    // The scene follows the tween each frame, and on arrival phase moves from 1 to
                    // 11.
                    this.scene.setPosition(this.anchor.getCurrentX(), this.anchor.getCurrentY());
                    if (this.anchor.isAtTarget()) {
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                        ++this.phase;
                    }
                }
                break;
            case 10:
                this.drawHeader(var1);
                if (this.rewards != null && this.rewards.size() > 0) {
                    // The reward row lies 171 px below the header top, with a background sprite at
                    // the anchor x and each item placed to its right.
                    int var7 = this.anchor.getCurrentY() + 171;
                    ImageCache.init();
                    var6 = ImageCache.loadSprite(5453);
                    var6.draw(var1, this.anchor.getCurrentX(), var7, 0);
                    int var9 = this.rewards.size();

                    for (var11 = 0;  var11 < var9;  ++var11) {
                        ImageCache.init();
                        SpriteImage var14 = ImageCache.loadSprite(((RewardSlot) this.rewards.get(var11)).itemId);
                        // Icons and the labels below both step by a fixed 113.
                        var14.draw(var1, this.anchor.getCurrentX() + (var11 + 1) * 113, var7 + 12, 0);
                        String var15 = ((RewardSlot) this.rewards.get(var11)).itemName + " X" + ((RewardSlot) this.rewards.get(var11)).amount;
                        // Each label is centred under its icon and 18 px below it.
                        var1.drawText(var15, this.anchor.getCurrentX() + (var14.getImageWidth() - var1.getPalette().measureString(var15)) / 2 + (var11 + 1) * 113, var7 + var14.getImageHeight() + 18, 0);
                    }
                }
                break;
            case 11:
                if (this.scene != null) {
                    this.scene.draw(var1, 0);

                    // Bonus icons start 260 px into the scene and step 33 px, so three icons sit
                    // at +260, +293 and +326.
                    var2 = this.scene.getX() + 260;
                    var6 = ImageCache.getSprite(2935);

                    for (var3 = 0;  var3 < this.bonusCount;  ++var3) {
                        var6.drawFrameFlipped(var1, var2, this.scene.getY() + 100, 0, 0);
                        var2 += 33;
                    }

                    // Once a chest is picked or data is held, the tip list is painted; otherwise a
                    // prompt is shown unless the first-level guide is active.
                    if (this.pendingChoice || this.rewardStream != null) {
                        GameScreen.world.tipList.paintEntriesAt(var1, EngineDispatcher.getScreenWidth());
                    } else if (Entity.current().posX != 1) {
                        var1.drawText("选择开启宝箱获取奖励", EngineDispatcher.getLoadingX(), EngineDispatcher.getLoadingY() + this.scene.getHeight() / 2 - 35, 3);
                    }

                    for (var5 = 0;  var5 < this.slots.length;  ++var5) {
                        var10 = this.slots[var5];
                        if (var10 != null && var10.kind != -1) {
                            var2 = this.scene.getX();
                            var3 = this.scene.getY();
                            if (var10.kind != -1) {
                                SpriteImage var17 = ImageCache.getSprite(var10.itemId);
                                if (var17 != null) {
                                    // Item sprite and name are centred in a 110 px cell whose left
                                    // edge is the slot's posX, and both are placed above posY.
                                    var17.draw(var1, var10.posX + var2 + (110 - var17.getImageWidth()) / 2, var10.posY + var3 - var17.getImageHeight() - 10, 0);
                                    KnightGameLogic.drawTextOutline(var1, var10.itemName, var2 + var10.posX + (110 - var10.nameWidth) / 2, var10.posY + var3 - var1.getPalette().getLineHeight() - 10, 0, 0, 16777215);
                                }
                            }
                        }
                    }

                    // guide pointer shown while the player is on the first level
                    if (Entity.current().posX == 1) {
                        switch (this.overlayState) {
                            case 0:
                                if (this.fadeAnim == null) {
                                    this.fadeAnim = new PointerSprite();
                                    this.fadeAnim.setFrame2(2);
                                    this.dialogFrame = new FadingSprite();
                                    this.dialogFrame.setSize(200, 65);
                                    this.hintText = new OutlinedLabel();
                                    this.hintText.setText("选择宝箱获取奖励");
                                }

                                // animTick 1 to 9 draws at offset 0, 10 to 19 at -3 and 20 to 30
                                // at -7, then resets, giving a 30-frame bob.
                                ++this.animTick;
                                if (this.animTick < 10) {
                                    this.drawButtons(var1, 0);
                                } else if (this.animTick < 20) {
                                    this.drawButtons(var1, -3);
                                } else if (this.animTick <= 30) {
                                    this.drawButtons(var1, -7);
                                    if (this.animTick == 30) {
                                        this.animTick = 0;
                                    }
                                }

                                // Catches a counter already past 30, since both overlay states
                                // share animTick.
                                if (this.animTick > 30) {
                                    this.animTick = 0;
                                }
                                break;
                            case 2:
                                // State 2 adds a glow near the buttons and switches the pointer
                                // frame before the sideways bob.
                                GameScreen.painter.drawGlow(var1, this.scene.getX() + 220, this.scene.getY() + 350, 100, 50);
                                this.fadeAnim.setFrame2(0);
                                ++this.animTick;
                                if (this.animTick < 10) {
                                    this.drawButtonsAt(var1, 0);
                                } else if (this.animTick < 20) {
                                    this.drawButtonsAt(var1, -3);
                                } else if (this.animTick <= 30) {
                                    this.drawButtonsAt(var1, -7);
                                    if (this.animTick == 30) {
                                        this.animTick = 0;
                                    }
                                }

                                if (this.animTick > 30) {
                                    this.animTick = 0;
                                }
                        }
                    }
                }
        }

    }

    /**
     * Routes a touch by phase. In phase 10 the replay button gets the event first, and any other
     * event with action 1 closes the result according to type. In phase 11 the scene handles the
     * event, and an action-1 event on a chest starts the reward choice.
     */
    final void handleInput(TouchEvent var1) {
        Widget var3;
        if (this.phase == 10) {
            if (this.replayEnabled && this.replayButton.handleInput(var1)) {
                if (var1.action == 1) {
                    this.owner.restart();
                }
            } else if (var1.action == 1) {
                float var7;
                if (this.entries.size() > 0) {
                    var7 = var1.y;
                    int var8 = EngineDispatcher.getScreenHeight();
                }

                if (this.type == 1) {
                    GameScreen.arenaScreen.returnToMain();
                } else if (this.type == 8) {
                    GameScreen.arenaScreen.returnToMain();
                    if (!GameScreen.bossBattle.isEmpty()) {
                        GameScreen.bossBattle.openPay();
                    }
                } else if (!this.dataReader.tryOpenReward()) {
                    this.exitResult();
                }
            }
        } else if (this.phase == 11 && this.scene != null) {
            this.scene.handleInput(var1);
            if (var1.action == 1) {
                if (this.scene != null && (var3 = this.scene.getFocusedChild()) != null) {
                    int var5 = var3.getId();
                    // children 4 to 6 are the three chests
                    if ((var5 == 4 || var5 == 5 || var5 == 6) && !this.pendingChoice) {
                        // The flag is set before the branch, so a second tap is ignored while the
                        // reply is awaited.
                        this.pendingChoice = true;
                        this.chosenSlot = var3.getId() - 4;
                        // With no data yet, a wait tip appears and a request carrying bonusValue
                        // is sent, and setRewardStream builds the text later; with data already
                        // held, it is built at once.
                        if (this.rewardStream == null) {
                            TipDialog.showMessage("请稍后...");
                            Message2 var6 = PacketSender.newPacket(1903);
                            var6.writeLong(this.bonusValue);
                            ServerManager.sendToGame(var6);
                            this.overlayState = 1;
                        } else {
                            this.buildRewardText();
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears the chest-choice state for a new round without touching the scene, labels or buttons;
     * the stream reference is dropped without being closed.
     */
    final void resetRewards() {
        this.bonusCount = 0;
        this.bonusValue = 0L;
        this.pendingChoice = false;
        this.rewardStream = null;
    }

    /**
     * Clears the scene and then runs reset, which clears it again and drops it.
     */
    final void dispose() {
        if (this.scene != null) {
            this.scene.clear();
        }
        this.reset();
    }

    final void clearState() {
        this.reset();
    }

    /**
     * Side 0 counts as the left side; any other value does not.
     */
    public final boolean isLeftSide() {
        return this.side == 0;
    }

    /**
     * Leaves the result. With bonus chests and a built scene, it switches to phase 1 and slides
     * the chest scene in. Otherwise it flushes a pending message whose code is above zero (or
     * cancels the dungeon screen in mode 0) and calls startChallenge.
     */
    final void exitResult() {
        if (this.bonusCount > 0 && this.scene != null) {
            this.phase = 1;
            this.layoutScene();
        } else {
            if (GameScreen.getMode() != 0) {
                PendingMessage var1 = GameScreen.pendingMessage;
                if (var1.getCode() > 0) {
                    var1.flush();
                }
            } else {
                GameScreen.dungeonScreen.cancel();
            }

            GameScreen.arenaScreen.startChallenge();
        }
    }

}
