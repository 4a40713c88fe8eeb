/*
 * A touchable widget that keeps a selected flag and can join one PartButtonGroup. Its mode
 * decides, through the shared PartButtonListener, how a hit changes selection: mode 1 toggles and
 * mode 2 only selects. In mode 2, setSelected reports the change to the group so that one member
 * stays selected. Dragging outside a grouped button drops its pressed state.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.listener.EmptyEventListener;
import com.cyvolia.kvm.platform.TouchEvent;

/**
 * 按钮，可以属于一个 <i>PartButtonGroup</i>。
 */
public class PartButton
        extends FadeView {
    /**
     * Package-visible: the group and the listener also write it directly, skipping setSelected and
     * any group update.
     */
    boolean selected; // 是否被选

    protected PartButtonGroup group;

    protected byte mode;

    public PartButton() {
        super();
        this.group = null;
        this.type = 81;
        // Every button shares the single static listener.
        this.addEventListener(defaultListener);
    }

    /**
     * A non-null group is joined through group.add, which sets the group field and throws if the
     * button already has a group. Null only clears the field and leaves the button in the old
     * group's list.
     */
    public void addDrawListener(PartButtonGroup group) {
        if (group != null)
            group.add(this);
        else
            this.group = null;
    }

    private static final EmptyEventListener defaultListener = new PartButtonListener();

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    protected boolean handlePress(TouchEvent e) {
        return super.handlePress(e);
    }

    @Override
    protected final boolean handlePointerDown(TouchEvent ptTarget) {
        boolean res = super.handlePointerDown(ptTarget);

        return res;
    }

    /**
     * 设置是否选中。
     *
     * @param b boolean true表示选中。
     */
    public final void setSelected(boolean b) {
        // An unchanged value does nothing, so repeated calls never reach the group.
        if (this.selected != b) {
            this.selected = b;
            if (mode == 2 && group != null) {
                group.selectButton(this, b);
            }
        }
    }

    @Override
    protected final boolean handlePointerDrag(TouchEvent ptTarget) {
        // Read before the superclass handles the drag.
        int x = (int) ptTarget.x;
        int y = (int) ptTarget.y;
        boolean res = super.handlePointerDrag(ptTarget);

        // 属于按钮组时，拖出自身范围就取消按下状态
        if (this.group != null && !this.containsPoint(x, y)) {
            this.pressState = 0;
        }

        return res;
    }

    /**
     * 返回选择状态。
     *
     * @return boolean true表示选中
     */
    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * 已选中或正在按下
     *
     * @return boolean
     */
    public final boolean isActive2() {
        return this.pressState == 1 || this.selected;
    }

    // Other spellings the game calls
    /**
     * SpriteWidget drawMode values under the names the game passes: DUAL and DEFAULT pick the
     * two-frame mode, SINGLE always draws frame 0, PRESSED draws only while pressed or selected,
     * FILL stretches the sprite to the widget.
     */
    public static final byte STYLE_DUAL = 0;
    public static final byte DEFAULT_ICON_MODE = 0;
    public static final byte STYLE_SINGLE = 1;
    public static final byte STATE_PRESSED = 2;
    public static final byte STATE_SELECTED = 2;
    public static final byte FILL_MODE = 3;

    /**
     * setChecked and setHighlighted go through setSelected, so the mode 2 group update applies to
     * them.
     */
    public void setChecked(boolean b) { setSelected(b); }
    public void setHighlighted(boolean b) { setSelected(b); }
    public boolean isChecked() { return isSelected(); }
    public boolean isFocused() { return isActive2(); }
    /**
     * Pressed means pressState 1, the same test that isHovered and isTouched use.
     */
    public boolean isPressed() { return this.pressState == 1; }
    public void setStyle(byte mode) { setMode(mode); }
    /**
     * Each group-taking alias below behaves as addDrawListener.
     */
    public void setGroup(PartButtonGroup group) { addDrawListener(group); }
    public void onAttach(PartButtonGroup group) { addDrawListener(group); }
    public void setLayer(PartButtonGroup group) { addDrawListener(group); }
    public void attach(PartButtonGroup group) { addDrawListener(group); }
    public void attachTo(PartButtonGroup group) { addDrawListener(group); }
    public void setModel(PartButtonGroup group) { addDrawListener(group); }
    public void setLayoutMode(byte mode) { setMode(mode); }
    public void setPrimaryStyle(byte mode) { setMode(mode); }
    public boolean isHovered() { return this.pressState == 1; }
    public boolean isTouched() { return this.pressState == 1; }
}
