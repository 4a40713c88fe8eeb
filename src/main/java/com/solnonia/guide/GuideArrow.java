/*
 * Shows a tutorial pointer for a list of guide steps read from a server packet. loadSteps fills
 * the list, setShown lays out the current step and pauses the scene, and taps move through the
 * list until the last step hides the pointer and removes it from TaskManager's active arrows.
 * applyStep turns each step's stored coordinates into screen positions according to its coordType
 * and passes them to layoutBubble. layoutBubble puts the bubble at the anchor and the text panel
 * beside it, and sizes this node to enclose both. onUpdate shakes the pointer, paintSelf draws the
 * overlay, pointer, text, optional mask and effect sprite, and dispatchEvent uses forceShow to
 * decide whether any touch advances the guide or only a touch that starts and ends in the target
 * box or the hint square. All three return early while TipDialog or NetworkWaitPanel is showing.
 */
package com.solnonia.guide;

import com.solnonia.SpriteAnimator;
import com.solnonia.TipDialog;
import com.solnonia.activity.SceneController;
import com.solnonia.bubble.BubbleBox;
import com.solnonia.tutorial.guide.FadingSprite;
import com.solnonia.tutorial.guide.Overlay;
import com.solnonia.tutorial.guide.PointerSprite;
import com.solnonia.network.GameScreen;
import com.solnonia.widget.feature.FeatureButton;
import com.solnonia.widget.CampMatcher;
import com.solnonia.widget.NetworkWaitPanel;
import com.solnonia.widget.OutlinedLabel;
import com.solnonia.widget.TextUtil;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;

import java.util.ArrayList;

/**
 * 新手引导箭头
 */
public final class GuideArrow extends WidgetNode {

    /**
     * Index into steps of the step being shown; currentStep returns null whenever it falls outside
     * the list.
     */
    private int stepIndex;
    
    /**
     * Current shake displacement set by onUpdate; it cycles 0, 5, -5, so three ticks add up to no
     * net movement.
     */
    private int shakeOffset;
    
    /**
     * Read first from the packet in loadSteps; setShown uses it as this node's id and finishGuide
     * uses it to find the highlighted widget.
     */
    private short groupId;
    
    /**
     * Set from loadSteps' second argument and only returned by getStepId.
     */
    private short stepId;

    /**
     * Drawn with the step's maskId only for draggable steps; applyStep resets it from the step's
     * four tip values.
     */
    private final SpriteAnimator mask;

    /**
     * Panel behind the label; layoutBubble sizes it to the text plus 40 pixels on each axis and
     * places it next to bubble.
     */
    private FadingSprite arrow;

    /**
     * Pointer sprite whose frame comes from the step's arrow direction; it sits at the step's
     * anchor point.
     */
    private PointerSprite bubble;

    private OutlinedLabel label;

    /**
     * Region the player must touch; applyStep sizes and places it and isInTarget tests against it.
     */
    private Overlay targetBox;

    /**
     * Direction passed to the last layoutBubble call; onUpdate uses it to pick the shake axis and
     * sign.
     */
    private int direction;

    /**
     * GuideStepData entries in packet order; finishGuide clears it, and after that setShown does
     * nothing.
     */
    private ArrayList steps;

    /**
     * Text box drawn beside the effect sprite; its text and side come from the step's description
     * and servicePos.
     */
    private BubbleBox effect;

    /**
     * Effect position and sprite id, written by applyStep; the position is updated only when the
     * step's effectId is positive.
     */
    private int effectX;

    private int effectY;

    private int effectId;
    
    /**
     * Picks where the effect text box goes: 1 puts it right of the sprite, 2 puts it 180 pixels
     * left of effectX, and any other value draws neither sprite nor box.
     */
    private int effectDirection;
    
    /**
     * Top-left of the 80x80 hint square, set in applyStep only for steps with showUiWindow 1;
     * otherwise the last values remain, starting at 0, 0.
     */
    private int hintX;
    
    private int hintY;
    
    /**
     * Whether the current gesture began inside the target box or the hint square; set on action 0
     * and cleared when a later event leaves that area.
     */
    private boolean inTarget;
    
    private boolean inHint;
    
    /**
     * Every child sprite is built here before any layout, so layoutBubble and paintSelf always
     * find them. The node starts on layer 2, not top-level and non-interactive.
     */
    public GuideArrow() {
        super();
        arrow = null;
        bubble = null;
        label = null;
        targetBox = null;
        direction = 0;
        steps = new ArrayList();
        mask = new SpriteAnimator((byte) 0);
        shakeOffset = 0;
        hintX = 0;
        hintY = 0;
        effect = new BubbleBox();
        setLayerIndex(2);
        setTopLevel(false);
        label = new OutlinedLabel();
        arrow = new FadingSprite();
        bubble = new PointerSprite();
        targetBox = new Overlay();
        interactive = false;
    }

    /**
     * Sets the label text, sizes the text panel to it, and anchors bubble at (offX, offY)
     * according to direction. It then places the panel on the side given by bubble's frame and
     * sets this node's bounds to enclose bubble and panel. The label sits 20 pixels inside the
     * panel's top-left corner, which matches the 40-pixel padding.
     */
    private void layoutBubble(int direction, int offX, int offY, String extra) {
        this.direction = direction;
        label.setText(extra);

        // Padding of 40 on each axis leaves 20 pixels around the text on every side; text 100x20
        // gives a 140x60 panel.
        int minSize = label.getTextWidth() + 40;
        int maxSize = label.getTextHeight() + 40;
        arrow.setSize(minSize, maxSize);

        bubble.setFrame2(direction);

        // Directions 0 and 1 center the bubble vertically on offY, and 3 and 5 put its bottom edge
        // at offY; other directions keep offY as its top.
        if (direction == 0 || direction == 1) {
            offY -= (bubble.getHeight() / 2);
        } else if (direction == 5 || direction == 3) {
            offY -= bubble.getHeight();
        }
        
        // Directions 1, 4 and 5 put the bubble's right edge at offX; the others keep offX as its
        // left edge.
        if (direction == 1 || direction == 4 || direction == 5) {
            offX -= bubble.getWidth();
        }

        bubble.setPosition(offX, offY);

        int ax = 0;
        // A fifth of the panel width, used to set the bubble in from the panel's left edge (frames
        // 2, 3) or right edge (frames 4, 5).
        final int delta = (arrow.getWidth()) / 5;
        // The layout follows the frame the bubble reports after setFrame2, not the direction
        // argument directly.
        switch (bubble.getFrame()) {
        // Panel right of the bubble with centers aligned. A 30x20 bubble at (200, 90) and a 140x60
        // panel give the panel at (230, 70) and node bounds of 170x60 at (200, 70).
        case 0:
            arrow.setPosition(offX + bubble.getWidth(), offY - ((arrow.getHeight() - bubble.getHeight()) / 2));
            setSize(arrow.getWidth() + bubble.getWidth(), arrow.getHeight());
            setPosition(arrow.getX() - bubble.getWidth(), arrow.getY());
            break;
        // Panel left of the bubble; the node's left edge is the panel's.
        case 1:
            arrow.setPosition(offX - arrow.getWidth(), offY - ((arrow.getHeight() - bubble.getHeight()) / 2));
            setSize(arrow.getWidth() + bubble.getWidth(), arrow.getHeight());
            setPosition(arrow.getX(), arrow.getY());
            break;

        // Panel below the bubble; node bounds run from the bubble's top to the panel's bottom.
        case 2:
            arrow.setPosition(offX - delta, offY + bubble.getHeight());
            setSize(arrow.getWidth(), arrow.getHeight() + bubble.getHeight());
            setPosition(arrow.getX(), bubble.getY());
            break;
        // Panel above the bubble; node bounds start at the panel's top.
        case 3:
            arrow.setPosition(offX - delta, offY - arrow.getHeight());
            setSize(arrow.getWidth(), arrow.getHeight() + bubble.getHeight());
            setPosition(arrow.getX(), arrow.getY());

            break;
        // The panel's right edge lies delta beyond the bubble's right edge, with the panel below
        // the bubble here and above it in frame 5.
        case 4:
            ax = offX - (arrow.getWidth() - bubble.getWidth());
            arrow.setPosition(ax + delta, offY + bubble.getHeight());
            setSize(arrow.getWidth(), arrow.getHeight() + bubble.getHeight());
            setPosition(arrow.getX(), bubble.getY());

            break;
        case 5:
            ax = offX - (arrow.getWidth() - bubble.getWidth());
            arrow.setPosition(ax + delta, offY - arrow.getHeight());
            setSize(arrow.getWidth(), arrow.getHeight() + bubble.getHeight());
            setPosition(arrow.getX(), arrow.getY());

            break;
        }
        label.setPosition(arrow.getX() + 20, arrow.getY() + 20);

    }

    /**
     * Hit test against targetBox's current bounds, after casting the touch coordinates to int.
     */
    private boolean isInTarget(final TouchEvent event) {
        return Geometry.contains((int) event.x, (int) event.y, targetBox.getX(), targetBox.getY(),
                        targetBox.getWidth(), targetBox.getHeight());
    }

    /**
     * The hint square is always 80x80 from (hintX, hintY).
     */
    private boolean isInHint(final TouchEvent event) {
        return Geometry.contains((int) event.x, (int) event.y, hintX, hintY, 80, 80);
    }
    
    /**
     * Moves to the next step and lays it out. From the last step, or with an empty list, it resets
     * the index to 0 and ends the guide. setShown(false) must run before finishGuide, because
     * setShown returns early once steps is cleared, and only its full path unpauses the scene.
     */
    private void advanceStep() {
        boolean changed = true;
        if (stepIndex >= steps.size() - 1) {
            stepIndex = 0;
            changed = false;
        } else {
            ++stepIndex;
        }

        if (!changed) {
            setShown(false);
            finishGuide();
        } else {
            applyStep();
        }
    }
    
    /**
     * The target box wins when both regions contain the point. The event and the matching region
     * go to CampMatcher.clampEvent, and a touch outside both regions is left as it is.
     */
    private void handleTap(final TouchEvent event) {
        if (isInTarget(event)) {
            CampMatcher.clampEvent(event, targetBox.getX(), targetBox.getY(), targetBox.getWidth(), targetBox.getHeight());
        } else if (isInHint(event)) {
            CampMatcher.clampEvent(event, hintX, hintY, 80, 80);
        }
    }

    /**
     * Converts the current step's stored coordinates to screen coordinates and lays out bubble,
     * target box, mask and effect position, with coordType choosing the rule. Without a current
     * step it changes nothing.
     */
    private void applyStep() {
        final GuideStepData step = currentStep();
        if (step == null) {
            return;
        }
        
        int w, h;
        w = EngineDispatcher.getScreenWidth();
        h = EngineDispatcher.getScreenHeight();
        
        int mapX, mapY;
        mapX = GameScreen.gameObjects.getViewX();
        mapY = GameScreen.gameObjects.getViewY();

        // How far the screen exceeds 800x480, and half of that. A 960x540 screen gives margins of
        // 160 and 60 and halves of 80 and 30; smaller screens give negative values.
        int margin, marginY;
        margin = (w - 800);
        marginY = (h - 480);

        int halfW, halfH;
        halfW = (margin / 2);
        halfH = (marginY / 2);

        // focusWidth and focusHeight act as the far corner rather than a size: focusX 100 with
        // focusWidth 180 gives a box 80 wide, and abs keeps the size positive if the two are
        // swapped.
        int tbw = Math.abs(step.focusWidth - step.focusX);
        int tbh = Math.abs(step.focusHeight - step.focusY);

        targetBox.setSize(tbw, tbh);

        // A coordType outside 1 to 6 changes only the target size and leaves bubble, target
        // position, mask and effect from the previous layout.
        switch (step.coordType) {
        case 1:
            // The full excess is added only when the width differs from 800; the height is not
            // checked, so an 800-wide screen uses the raw values whatever its height.
            if (w != 800) {
                layoutBubble(step.arrowDirection,
                                step.frameX + margin, step.frameY + marginY, step.extraText);
                targetBox.setPosition(step.focusX + margin, step.focusY + marginY);

                // Mask bounds are reset only for draggable steps; other steps keep whatever the
                // mask held.
                if (step.draggable == 1) {
                    mask.reset(step.tipY + margin,
                                    step.tipHeight + margin,
                                    step.tipWidth + marginY,
                                    step.highlightX + marginY);
                }

                // effectId is replaced on every layout, so a step with effectId 0 stops paintSelf
                // drawing any effect, while effectX and effectY keep their old values.
                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX + margin;
                    effectY = step.coordY + marginY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            } else {
                layoutBubble(step.arrowDirection,
                                step.frameX, step.frameY, step.extraText);
                targetBox.setPosition(step.focusX, step.focusY);

                if (step.draggable == 1) {
                    mask.reset(step.tipY, step.tipHeight,
                                    step.tipWidth, step.highlightX);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX;
                    effectY = step.coordY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            }
            break;
        // Map coordinates: subtracting the view origin gives the screen position, so a point at x
        // 500 with view x 320 is drawn at 180.
        case 2:
            layoutBubble(step.arrowDirection,
                            step.frameX - mapX, step.frameY - mapY, step.extraText);
            targetBox.setPosition(step.focusX - mapX, step.focusY - mapY);
            if (step.draggable == 1) {
                mask.reset(step.tipY - mapX, step.tipHeight - mapX,
                                step.tipWidth - mapY, step.highlightX - mapY);
            }

            effectId = step.effectId;
            if (effectId > 0) {
                effectX = step.coordX - mapX;
                effectY = step.coordY - mapY;
                effectDirection = step.servicePos;
                effect.setText(step.description, step.servicePos);
            }
            break;
        case 3:
            // With showUiWindow 1, positions are shifted by half the excess, which is where an
            // 800x480 area lies when centered on the screen.
            if (step.showUiWindow == 1) {
                layoutBubble(step.arrowDirection,
                                step.frameX + halfW, step.frameY + halfH, step.extraText);
                targetBox.setPosition(step.focusX + halfW, step.focusY + halfH);

                if (step.draggable == 1) {
                    mask.reset(step.tipY + halfW, step.tipHeight + halfW,
                                    step.tipWidth + halfH, step.highlightX + halfH);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX + halfW;
                    effectY =  step.coordY + halfH;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }

            } else {
                layoutBubble(step.arrowDirection,
                                step.frameX, step.frameY, step.extraText);
                targetBox.setPosition(step.focusX, step.focusY);

                if (step.draggable == 1) {
                    mask.reset(step.tipY, step.tipHeight,
                                    step.tipWidth, step.highlightX);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX;
                    effectY =  step.coordY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            }
            break;
        // y is measured upward from the bottom edge, as h - y, minus halfH when showUiWindow is 1;
        // h 540, frameY 100 and halfH 30 give 410.
        case 4:
            if (step.showUiWindow == 1) {
                layoutBubble(step.arrowDirection,
                                step.frameX + halfW, h - step.frameY - halfH, step.extraText);
                targetBox.setPosition(step.focusX + halfW, h - step.focusY - halfH);

                if (step.draggable == 1) {

                    mask.reset(step.tipY + halfW, step.tipHeight + halfW,
                                    h - step.tipWidth - halfH, h - step.highlightX - halfH);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX + halfW;
                    effectY =  h - step.coordY - halfH;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            } else {
                layoutBubble(step.arrowDirection,
                                step.frameX, h - step.frameY, step.extraText);
                targetBox.setPosition(step.focusX, h - step.focusY);

                if (step.draggable == 1) {
                    mask.reset(step.tipY, step.tipHeight,
                                    h - step.tipWidth, h - step.highlightX);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = step.coordX;
                    effectY =  h - step.coordY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            }
            break;
        // Both axes are measured from the bottom-right corner, as w - x and h - y, with the
        // half-excess inset when showUiWindow is 1.
        case 6:
            if (step.showUiWindow == 1) {
                layoutBubble(step.arrowDirection,
                                w - step.frameX - halfW, h - step.frameY - halfH, step.extraText);
                targetBox.setPosition(w - step.focusX - halfW, h - step.focusY - halfH);

                if (step.draggable == 1) {
                    mask.reset(w - step.tipY - halfW, w - step.tipHeight - halfW,
                                    h - step.tipWidth - halfH, h - step.highlightX - halfH);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = w - step.coordX - halfW;
                    effectY =  h - step.coordY - halfH;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            } else {
                layoutBubble(step.arrowDirection,
                                w - step.frameX, h - step.frameY, step.extraText);
                targetBox.setPosition(w - step.focusX, h - step.focusY);

                if (step.draggable == 1) {
                    mask.reset(w - step.tipY, w - step.tipHeight,
                                    h - step.tipWidth, h - step.highlightX);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = w - step.coordX;
                    effectY =  h - step.coordY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            }
            break;

        // x is measured from the right edge and y from the top, with the same half-excess inset
        // rule.
        case 5:
            if (step.showUiWindow == 1) {
                layoutBubble(step.arrowDirection,
                                w - step.frameX - halfW, step.frameY + halfH, step.extraText);
                targetBox.setPosition(w - step.focusX - halfW, step.focusY + halfH);

                if (step.draggable == 1) {
                    mask.reset(w - step.tipY - halfW, w - step.tipHeight - halfW,
                                    step.tipWidth + halfH, step.highlightX + halfH);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = w - step.coordX - halfW;
                    effectY =  step.coordY + halfH;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            } else {
                layoutBubble(step.arrowDirection,
                                w - step.frameX, step.frameY, step.extraText);
                targetBox.setPosition(w - step.focusX, step.focusY);

                if (step.draggable == 1) {
                    mask.reset(w - step.tipY, w - step.tipHeight,
                                    step.tipWidth, step.highlightX);
                }

                effectId = step.effectId;
                if (effectId > 0) {
                    effectX = w - step.coordX;
                    effectY =  step.coordY;
                    effectDirection = step.servicePos;
                    effect.setText(step.description, step.servicePos);
                }
            }
            break;
        }
        
        // The hint square goes in the top-right corner. It moves left by halfW on screens wider
        // than 800 and down by halfH on screens taller than 480, so 960x540 gives (800, 30).
        if (step.showUiWindow == 1) {
            int hintMargin = (h <= 480) ? 0 : halfH;
            hintX = (w > 800) ? (w - 80 - halfW) : (w - 80);
            hintY = hintMargin;
        }
    }

    /**
     * Empties the step list, clears the highlight on the widget TaskManager finds for groupId, and
     * removes this arrow from TaskManager.instance.activeArrows; later setShown calls then do
     * nothing.
     */
    private void finishGuide() {
        steps.clear();
        
        FeatureButton node = TaskManager.instance.findWidget(groupId);
        if (node != null) {
            node.setHighlighted(false);
        }
        
        TaskManager.instance.activeArrows.remove(this);
    }

    /**
     * Bounds-checked lookup, so every caller can treat null as having no step to show.
     */
    private GuideStepData currentStep() {
        if (TextUtil.isEmpty(steps) || stepIndex < 0
                        || stepIndex >= steps.size()) {
            return null;
        } else {
            return (GuideStepData) steps.get(stepIndex);
        }
    }

    /**
     * Reads the group id, a one-byte step count and then each step's fields in a fixed order. The
     * order must match the sender exactly, because the mask block is present only when draggable
     * is 1 and the effect block only when effectId is positive.
     */
    final void loadSteps(final Packet packet, final short taskInfo) {
        short idx = packet.readShort();
        groupId = idx;
        int size = packet.readByte();
        // Replaces any steps loaded earlier.
        steps.clear();
        GuideStepData step;
        for (int i = 0; i < size; i++) {

            step = new GuideStepData(groupId);
            step.step = packet.readByte();
            step.frameX = packet.readInt();
            step.frameY = packet.readInt();

            step.focusX = packet.readInt();
            step.focusY = packet.readInt();
            step.focusWidth = packet.readInt();
            step.focusHeight = packet.readInt();
            step.arrowDirection = packet.readByte();
            step.forceShow = packet.readByte();
            step.coordType = packet.readByte();
            step.showUiWindow = packet.readByte();
            step.draggable = packet.readByte();

            // Five ints follow only for draggable steps; reading them for other steps would shift
            // every later field.
            if (step.draggable == 1) {
                step.maskId = packet.readInt();
                step.tipY = packet.readInt();
                step.tipWidth = packet.readInt();
                step.tipHeight = packet.readInt();
                step.highlightX = packet.readInt();
            }
            step.effectId = packet.readInt();

            if (step.effectId > 0) {
                step.servicePos = packet.readInt();
                step.coordX = packet.readInt();
                step.coordY = packet.readInt();
                step.description = packet.readString();
            }

            // extraText is always present and becomes the label text through layoutBubble.
            step.extraText = packet.readString();
            steps.add(step);
        }
        stepId = taskInfo;
    }

    @Override
    public final void paintSelf(Renderer gfx, final int offX, final int offY, final int alpha) {
        if (TipDialog.isShowing() || NetworkWaitPanel.instance.isShown()) {
            return;
        }

        final GuideStepData step = currentStep();
        if (step == null) {
            return;
        }
        
        // tile coordinates follow the map view, so re-layout every frame
        if (step.coordType == 2) {
            applyStep();
        }

        targetBox.render(gfx, targetBox.getX(), targetBox.getY(), alpha);

        arrow.render(gfx, arrow.getX(), arrow.getY(), alpha);
        bubble.render(gfx, bubble.getX(), bubble.getY(), alpha);
        
        label.draw(gfx);
        
        // The mask is drawn only when the step is draggable and names a positive mask id.
        if (step.draggable == 1 && step.maskId > 0) {
            mask.draw(gfx, step.maskId);
        }
        
        // The sprite comes from ImageCache and is skipped if the cache returns null. For
        // servicePos 1, a 64-wide sprite at x 300 puts the text box at 364.
        if (effectId > 0) {
            SpriteImage sprite = ImageCache.getSprite(effectId);
            if (sprite != null) {
                switch (effectDirection) {
                case 1:
                    sprite.drawFrame(gfx, effectX, effectY, 0);
                    effect.draw(gfx, effectX + sprite.getImageWidth(), effectY, alpha);
                    break;
                case 2:
                    // For servicePos 2 the sprite is drawn with frame -2 and the text box a fixed
                    // 180 pixels left of effectX.
                    sprite.drawFrame(gfx, effectX, effectY, -2);
                    effect.draw(gfx, effectX - 180, effectY, alpha);
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public final void setShown(final boolean visible) {
        if (TextUtil.isEmpty(steps)) {
            return;
        }

        groupId = groupId;
        setId(groupId);
        applyStep();
        super.setShown(visible);

        if (visible) {
            SceneController.paused = true;
        } else {
            SceneController.paused = false;
        }
    }

    @Override
    public final boolean dispatchEvent(TouchEvent event) {
        System.err.println("..." + SceneController.isActive());
        if (TipDialog.isShowing() || NetworkWaitPanel.instance.isShown()) {
            return true;
        }

        final GuideStepData step = currentStep();
        if (step == null) {
            return false;
        }

        
        boolean consumed = false;
        // With forceShow 0, a release, wherever it lands, moves to the next step, and every
        // event returns false.
        if (step.forceShow == 0) {
            if (event.action == 1) {
                advanceStep();
            }
        } else {
            // Leaving the region the gesture began in drops the gesture and returns true before
            // the action code is checked.
            if (inTarget && !isInTarget(event)) {
                inTarget = false;
                consumed = true;
            } else if (inHint && !isInHint(event)) {
                inHint = false;
                consumed = true;
            } else if (event.action == 2) {
                handleTap(event);
                consumed = true;
            } else if (event.action == 0) {
                inTarget = false;
                inHint = false;

                inTarget = isInTarget(event);
                inHint = isInHint(event);
                if (!inTarget && !inHint) {
                    consumed = true;
                } else {
                    handleTap(event);
                }
            } else if (event.action == 1) {
                if (!inTarget && !inHint) {
                    consumed = true;
                } else if (inTarget && !isInTarget(event)) {
                    consumed = true;
                } else if (inHint && !isInHint(event)) {
                    consumed = true;
                } else {
                    if (inTarget && isInTarget(event)) {
                        handleTap(event);
                        advanceStep();
                    } else if (inHint && isInHint(event)) {
                        switch (step.forceShow) {
                        case 0:
                            setShown(false);
                            finishGuide();
                            break;
                        case 1:
                            consumed = true;
                            break;
                        case 2:
                            setShown(false);
                            finishGuide();
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
        return consumed;
    }

    @Override
    public final void onUpdate(final int elapsed) {
        if (TipDialog.isShowing() || NetworkWaitPanel.instance.isShown()) {
            return;
        }
        
        if (elapsed % 20 != 0) {
            return; 
        }
        shakeOffset = (shakeOffset == 0) ? 5 : ((shakeOffset == 5) ? -5 : 0);

        // Shake axis by direction: +x for 1, -x for 0, -y for 2 and 4, +y for 3 and 5, and no
        // movement for other values. Offsets of +5, -5, 0 move the pointer off its laid-out
        // position on one tick and back on the next.
        switch (direction) {
        case 1:
            arrow.setPosition(arrow.getX() + shakeOffset, arrow.getY());
            bubble.setPosition(bubble.getX() + shakeOffset, bubble.getY());
            label.setPosition(label.getX() + shakeOffset, label.getY());    
            break;
        case 0:
            arrow.setPosition(arrow.getX() - shakeOffset, arrow.getY());
            bubble.setPosition(bubble.getX() - shakeOffset, bubble.getY());
            label.setPosition(label.getX() - shakeOffset, label.getY());
            break;
        case 2:
        case 4:
            arrow.setPosition(arrow.getX(), arrow.getY() - shakeOffset);
            bubble.setPosition(bubble.getX(), bubble.getY() - shakeOffset);
            label.setPosition(label.getX(), label.getY() - shakeOffset);
            break;
        case 3:
        case 5:
            arrow.setPosition(arrow.getX(), arrow.getY() + shakeOffset);
            bubble.setPosition(bubble.getX(), bubble.getY() + shakeOffset);
            label.setPosition(label.getX(), label.getY() + shakeOffset);
            break;
        }
    }

    public final short getGroupId() {
        return groupId;
    }

    public final short getStepId() {
        return stepId;
    }
}
