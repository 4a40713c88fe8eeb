/*
 * Holds one guide step's display settings and its service data as public fields; the constructor
 * fixes only guideId, callers assign every other field directly, and toString renders most of them
 * into one labelled line.
 */
package com.solnonia.guide;

public final class GuideStepData
{
    public final int guideId;

    public GuideStepData(int guideId)
    {
        this.guideId = guideId;
    }

    @Override
    public final String toString()
    {
        // The shared builder is emptied first so each call starts from blank text, and the final
        // toString copies it out, so a returned string does not change on later calls.
        this.textBuffer.setLength(0);
        this.textBuffer.append(" 每一步引导数据 :,步骤:").append(this.step).append(",引导框x:").append(this.frameX).append(",引导框y:").append(this.frameY).append(",焦点区域:").append(this.focusX).append(",").append(this.focusY).append(",").append(this.focusWidth).append(",").append(this.focusHeight).append(",箭头方向:").append(this.arrowDirection).append(",是否强制:").append(this.forceShow).append(",坐标显示类型:").
        append(this.coordType).append(",是否显示ui窗体:").append(this.showUiWindow).append(",是否可以拖动:").append(this.draggable).append(this.extraText);
        this.textBuffer.append(",客服位置:").append(this.servicePos).append(",坐标x:").append(this.coordX).append(",坐标y:").append(this.coordY).append("描述:").append(this.description);
        return this.textBuffer.toString();
    }

    /**
     * One builder is kept per object and reused by every toString call instead of allocating a new
     * one.
     */
    private StringBuilder textBuffer = new StringBuilder();
    //----------引导数据
    public byte step;// 步骤
    public int frameX;// 引导框x
    public int frameY;// 引导框y
    public int focusX;// 焦点区域
    public int focusY;
    public int focusWidth;
    public int focusHeight;
    public byte arrowDirection;// 箭头方向
    public byte forceShow;// 是否强制
    public byte coordType;// 坐标显示类型
    public byte showUiWindow;// 是否显示ui窗体
    public byte draggable;// 是否可以拖动
    public String extraText;
    public int maskId;// 遮罩图片ID（仅可拖动的步骤）
    public int effectId;// 客服特效图片ID
    /**
     * The tip and highlight fields below are not included in the toString output.
     */
    public int tipX;
    public int tipY;
    public int tipWidth;
    public int tipHeight;
    public int highlightX;
    public int highlightY;
    //----------客服数据
    public int servicePos;
    public int coordX;
    public int coordY;
    public String description;
}
