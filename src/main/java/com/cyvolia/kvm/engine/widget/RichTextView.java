/*
 * Lays text out as a set of positioned child widgets. Text starting with '<' is parsed by
 * TagDocument, and each font, ani, png, cell and br node becomes TextLabel, AnimatedWidget,
 * ImageView or ComponentWidget children or moves the pen. Other text is split into lines by
 * TextLabel.splitLines. Every setter first clears the children and the tracked extent, then passes
 * each produced widget through includeChild, which grows contentWidth and contentHeight to cover
 * it. Finally it copies that extent into width and height.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.markup.TagDocument;
import com.cyvolia.kvm.engine.markup.TagNode;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

public class RichTextView extends SimpleWidget {
    /**
     * Right-most and bottom-most edges of all children added since the last resetExtent; they
     * become the widget's size after layout.
     */
    int contentHeight;
    int contentWidth;
    /**
     * Stored by setTextLimited (the given value) and setTextPlain (0).
     */
    int wrapWidth = 0;

    public RichTextView() {
        this.type = 83;
    }

    /**
     * Extent only grows: a child at x 10 with width 50 raises contentWidth to at least 60, while a
     * smaller later child leaves it unchanged. Nothing is ever subtracted, so resetExtent must run
     * before a new layout.
     */
    private void includeChild(SimpleWidget simpleWidget) {
        int width = simpleWidget.getX() + simpleWidget.getWidth();
        int height = simpleWidget.getY() + simpleWidget.getHeight();
        this.contentWidth = Math.max(width, this.contentWidth);
        this.contentHeight = Math.max(height, this.contentHeight);
        addChild(simpleWidget);
    }

    /**
     * Clearing the children, size and extent first means an empty text leaves an empty 0 by 0
     * widget. The width limit is raised to at least one reference character's width, so a line can
     * always hold a character.
     */
    public void layoutText(TextMetrics textMetrics, String text, int maxWidth) {
        removeAllChildren();
        setSize(0, 0);
        resetExtent();
        if (text.length() != 0) {
            int measureChar = textMetrics.measureChar('\u5b57');
            if (maxWidth < measureChar) {
                maxWidth = measureChar;
            }

            List buildLines = buildLines(textMetrics, text, maxWidth);

            for (int i = 0; buildLines != null && i < buildLines.size(); i++) {
                includeChild((SimpleWidget) buildLines.get(i));
            }

            // Size comes from the children's extent, not from maxWidth, so a short text gives a
            // narrow widget even with an unlimited limit.
            this.width = this.contentWidth;
            this.height = this.contentHeight;
        }
    }

    /**
     * Walks the parsed nodes in order with a pen at (nodeX, nodeY). rowHeight holds the tallest
     * inline image, animation or cell on the current row, so the next line break clears it.
     * Returns the widgets with their positions set relative to this view, or null if parsing
     * throws.
     */
    private List buildLines(TextMetrics currentMetrics, String text, int maxWidth) {
        int measureChar = currentMetrics.measureChar('\u5b57');
        if (maxWidth < measureChar) {
            maxWidth = measureChar;
        }

        TagDocument doc = null;

        try {
            doc = TagDocument.parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doc == null) return null;

        ArrayList array = new ArrayList();

        int nodeY = 0;
        int nodeX = 0;
        TextLabel nodeLabel = null;
        int rowHeight = 0;
        // Default colour for the first font node, read from a freshly created segment.
        int fontColor = this.createSegment().color;

        TextMetrics tempMetrics = currentMetrics;

        for (int index = 0; index < doc.getNodes().size(); index++) {
            TagNode node = (TagNode) doc.getNodes().get(index);
            String nodeName = node.getName();
            if ("font".equals(nodeName)) {
                // a font tag without its own colour keeps the colour of the previous one
                int fontColor2 = nodeLabel == null ? fontColor : nodeLabel.color;
                nodeLabel = createSegment();
                // Metrics choice: an fsize attribute is parsed against the current text size.
                // Otherwise a fresh segment's fontId is used when it differs from the default text
                // size, and failing that the caller's metrics. The fontId test runs before
                // readAttributes, so it sees the segment's initial value.
                String fontSize = node.getAttribute("fsize");
                if (fontSize != null) {
                    tempMetrics = TextMetrics.forSize(Geometry.parseLength(fontSize, currentMetrics.getTextSize()));
                } else if (nodeLabel.fontId != TextMetrics.getDefault().getTextSize()) {
                    tempMetrics = TextMetrics.forSize(nodeLabel.fontId);
                } else {
                    tempMetrics = currentMetrics;
                }

                if (node.getAttribute("fcolor") == null) {
                    nodeLabel.color = fontColor2;
                }

                // Runs after the inherited colour is set, so values read from the node here
                // override it.
                nodeLabel.readAttributes(node);
                List lineSegments = new ArrayList(5);
                String nodeText = node.getText();
                // The first line of the node only has the space left on the current row. Its first
                // wrap moves down by the taller of the font line height and rowHeight, so it
                // clears inline objects on that row.
                int availableWidth = maxWidth - nodeX;
                int lineAdvance = tempMetrics.getLineHeight() > rowHeight ? tempMetrics.getLineHeight() : rowHeight;
                int segmentStartX = nodeX;
                int column = 0;
                int lineWidth = 0;
                int segmentY = nodeY;

                for (int charIndex = 0; charIndex < nodeText.length(); charIndex++) {
                    // charWidth is the running line width including this character; lineWidth is
                    // the width up to the previous one.
                    int charWidth = tempMetrics.measureChar(nodeText.charAt(charIndex)) + lineWidth;
                    // Example: maxWidth 100, nodeX 70, characters 12 wide. Two fit (24 ≤ 30); the
                    // third gives 36 > 30, so a 24-wide segment is emitted and the third character
                    // is measured again at x 0 with the full width. If not even the first
                    // character fits, an empty segment is emitted at the pen.
                    if (charWidth > availableWidth && (lineWidth > 0 || availableWidth < maxWidth)) {
                        try {
                            TextLabel segment = this.createSegment();
                            segment.setText(nodeText.substring(column, charIndex));
                            segment.setSize(lineWidth, tempMetrics.getLineHeight());
                            segment.setPosition(segmentStartX, segmentY);
                            lineSegments.add(segment);
                        } catch (Exception e) {
                            break;
                        }
                        lineWidth = 0;
                        int previousIndex = charIndex - 1;
                        segmentY += lineAdvance;
                        segmentStartX = 0;
                        // After the first wrap the row of inline objects is left behind, so later
                        // wraps advance by the font line height alone and rowHeight is cleared.
                        if (rowHeight != 0) {
                            try {
                                lineAdvance = tempMetrics.getLineHeight();
                                rowHeight = 0;
                            } catch (Exception e) {
                                column = charIndex;
                                break;
                            }
                        }
                        availableWidth = maxWidth;
                        column = charIndex;
                        // measure the character that did not fit again on the new line
                        charIndex = previousIndex;
                    } else {
                        lineWidth = charWidth;
                    }
                }

                // The rest of the text, from the last wrap point to the end, is always the node's
                // last segment, measured as a whole string. Empty node text emits no segment and
                // leaves the pen where it was.
                if (column < nodeText.length()) {

                    TextLabel segment = this.createSegment();
                    segment.setText(nodeText.substring(column, nodeText.length()));
                    segment.setSize(tempMetrics.measureString(segment.getText()), tempMetrics.getLineHeight());
                    segment.setPosition(segmentStartX, segmentY);
                    lineSegments.add(segment);
                }

                for (int i4 = 0; i4 < lineSegments.size(); i4++) {
                    TextLabel lineSegment = (TextLabel) lineSegments.get(i4);
                    // Each segment takes the node's style from nodeLabel. Only the last segment
                    // moves the pen, so the next node continues right after it on the same row.
                    nodeLabel.copyTo(lineSegment);
                    if (i4 == lineSegments.size() - 1) {
                        segmentStartX = lineSegment.getX();
                        nodeX = lineSegment.getWidth() + segmentStartX;
                        nodeY = lineSegment.getY();
                    }
                    array.add(lineSegment);
                }
            } else if ("ani".equals(nodeName)) {
                // id must be present and numeric or Integer.parseInt throws. Width and height
                // attributes override the animation's own size for layout only.
                int animationId = Integer.parseInt(node.getAttribute("id"));
                AnimatedWidget animatedWidget = new AnimatedWidget();
                animatedWidget.setAnimation(animationId);

                String animationWidthStr = node.getAttribute("width");
                int animationWidth = animationWidthStr == null ? animatedWidget.getWidth() : Integer.parseInt(animationWidthStr);

                String animationHeightStr = node.getAttribute("height");
                int animationHeight = animationHeightStr == null ? animatedWidget.getHeight() : Integer.parseInt(animationHeightStr);

                // Fits only if strictly narrower than the space left. Otherwise a new row starts
                // at x 0, below the taller of line height and rowHeight. rowHeight is only raised
                // here, never reset.
                if (animationWidth < maxWidth - nodeX) {
                    animatedWidget.setPosition(nodeX, nodeY);

                    nodeX += animationWidth;
                    if (animationHeight > rowHeight) {
                        rowHeight = animationHeight;
                    }
                } else {
                    nodeY += tempMetrics.getLineHeight() > rowHeight ? tempMetrics.getLineHeight() : rowHeight;
                    animatedWidget.setPosition(0, nodeY);
                    if (animationHeight > rowHeight) {
                        rowHeight = animationHeight;
                    }
                    nodeX = animationWidth;
                }

                array.add(animatedWidget);
            } else if ("png".equals(nodeName)) {
                String nodeId = node.getAttribute("id");
                String nodeCindex = node.getAttribute("cindex");

                ImageView imageView = new ImageView();
                imageView.setImage(Integer.parseInt(nodeId));
                String nodeWidth = node.getAttribute("width");
                if (nodeCindex != null) {
                    imageView.setFrame(Integer.parseInt(nodeCindex));
                }
                int viewWidth = nodeWidth == null ? imageView.getWidth() : Integer.parseInt(nodeWidth);
                String nodeHeight = node.getAttribute("height");
                int viewHeight = nodeHeight == null ? imageView.getHeight() : Integer.parseInt(nodeHeight);

                if (viewWidth < maxWidth - nodeX) {
                    imageView.setPosition(nodeX, nodeY);
                    nodeX += viewWidth;

                    if (viewHeight > rowHeight) {
                        rowHeight = viewHeight;
                    }
                } else {
                    // Like ani and cell, this wrap advances by the taller of the font line height
                    // and rowHeight.
                    nodeY += tempMetrics.getLineHeight() > rowHeight ? tempMetrics.getLineHeight() : rowHeight;
                    imageView.setPosition(0, nodeY);
                    if (viewHeight > rowHeight) {
                        rowHeight = viewHeight;
                    }
                    nodeX = viewWidth;
                }

                array.add(imageView);
            } else if ("cell".equals(nodeName)) {
                int cellComponentId = Integer.parseInt(node.getAttribute("id"));
                ComponentWidget cell = new ComponentWidget();
                cell.setComponent(cellComponentId);

                String cellWidthStr = node.getAttribute("width");
                int cellWidth = cellWidthStr == null ? cell.getWidth() : Integer.parseInt(cellWidthStr);

                String cellHeightStr = node.getAttribute("height");
                int cellHeight = cellHeightStr == null ? cell.getHeight() : Integer.parseInt(cellHeightStr);

                // Same placement rule as ani: a strict fit on the current row, otherwise a new row
                // at x 0.
                if (cellWidth < maxWidth - nodeX) {
                    cell.setPosition(nodeX, nodeY);
                    nodeX += cellWidth;

                    if (cellHeight > rowHeight) {
                        rowHeight = cellHeight;
                    }
                } else {
                    nodeY += tempMetrics.getLineHeight() > rowHeight ? tempMetrics.getLineHeight() : rowHeight;

                    cell.setPosition(0, nodeY);
                    if (cellHeight > rowHeight) {
                        rowHeight = cellHeight;
                    }
                    nodeX = cellWidth;
                }

                array.add(cell);
            } else if ("br".equals(nodeName)) {
                // row is parsed against the current line height. Example with line height 20: row
                // 10 advances 30 (the gap plus one line), a value equal to 20 advances exactly 20,
                // and zero or negative values are added as they are. The pen always returns to x
                // 0.
                int lengthAttr = Geometry.parseLength(node.getAttribute("row"), tempMetrics.getLineHeight());
                if (lengthAttr != tempMetrics.getLineHeight() && lengthAttr > 0) {
                    nodeY += lengthAttr + tempMetrics.getLineHeight();
                } else {
                    nodeY += lengthAttr;
                }
                // A row holding an object taller than the line also moves down by the difference.
                if (rowHeight > tempMetrics.getLineHeight()) {
                    nodeY += rowHeight - tempMetrics.getLineHeight();
                }
                rowHeight = 0;
                nodeX = 0;
            }
        }
        return array;

    }

    private void resetExtent() {
        this.contentHeight = 0;
        this.contentWidth = 0;
    }

    /**
     * The width comes first here, unlike in setTextPlain; the call goes through the markup path.
     */
    public final void setText(int i, String str) {
        setTextPlain(TextMetrics.getDefault(), str, i);
    }

    /**
     * Bypasses TagDocument and splits the text with TextLabel.splitLines. The width limit is the
     * larger of i and one reference character's width. The lines are added through includeChild
     * like markup children.
     */
    public final void setTextLayout(TextMetrics textMetrics, String str, int i) {
        removeAllChildren();
        setSize(0, 0);
        resetExtent();
        if (str.length() != 0) {
            int measureChar = textMetrics.measureChar('\u5b57');
            if (i >= measureChar) {
                measureChar = i;
            }

            List splitLines = TextLabel.splitLines(str, textMetrics, measureChar, measureChar, 0, textMetrics.getLineHeight());
            for (int i2 = 0; i2 < splitLines.size(); i2++) {
                includeChild((SimpleWidget) splitLines.get(i2));
            }

            this.width = this.contentWidth;
            this.height = this.contentHeight;
        }
    }

    /**
     * Unlimited width, so font text never wraps and only br nodes start new rows.
     */
    public void setText(String str) {
        setTextPlain(TextMetrics.getDefault(), str, Integer.MAX_VALUE);
    }

    /**
     * Routes by the first character through setRichText with the default metrics.
     */
    public final void setTextWithFont(String str, int i) {
        setRichText(TextMetrics.getDefault(), str, i);
    }

    /**
     * Lays out with unlimited width; the given value is only stored in wrapWidth.
     */
    public final void setTextLimited(TextMetrics textMetrics, String str, int i) {
        this.wrapWidth = i;
        layoutText(textMetrics, str, Integer.MAX_VALUE);
    }

    @Override
    protected void paintChildren(Renderer renderer, int i, int i2, int i3) {
        super.paintChildren(renderer, i, i2, i3);
    }

    public final void setTextFull(String str) {
        setRichText(TextMetrics.getDefault(), str, Integer.MAX_VALUE);
    }

    /**
     * Goes through layoutText, so the text is parsed as markup; wrapWidth is cleared to 0.
     */
    public final void setTextPlain(TextMetrics textMetrics, String str, int i) {
        this.wrapWidth = 0;
        layoutText(textMetrics, str, i);
    }

    /**
     * An empty string, or one not starting with '<', takes the line-splitting path; a leading '<'
     * takes the markup path.
     */
    public final void setRichText(TextMetrics textMetrics, String str, int i) {
        if (str.length() <= 0 || str.charAt(0) != '<') {
            setTextLayout(textMetrics, str, i);
        } else {
            setTextPlain(textMetrics, str, i);
        }
    }

    public final int getContentWidth() {
        return this.contentWidth;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    /**
     * Factory for every text segment and for the default style values; a subclass can return its
     * own TextLabel type.
     */
    public TextLabel createSegment() {
        return new TextLabel();
    }

    // Other spellings the game calls
    /**
     * Stored only: no layout step reads them yet.
     */
    public int limit = 0;
    public int lineGap = 0;

    public void setLimit(int i) { this.limit = i; }
    public void setLineGap(int i) { this.lineGap = i; }

    public void setText(TextMetrics textMetrics, String str, int i) { setRichText(textMetrics, str, i); }
    public void setWrappedText(TextMetrics textMetrics, String str, int i) { setRichText(textMetrics, str, i); }
    public void setFormattedText(TextMetrics textMetrics, String str, int i) { setRichText(textMetrics, str, i); }
    public void setLabel(TextMetrics textMetrics, String str, int i) { setRichText(textMetrics, str, i); }
    public void setBoundedText(TextMetrics textMetrics, String str, int i) { setRichText(textMetrics, str, i); }
    public void setText(String str, int i) { setTextWithFont(str, i); }
    public void setWrappedText(String str, int i) { setTextWithFont(str, i); }
    public void setTextWrapped(String str, int i) { setTextWithFont(str, i); }
    public void setWrappedContent(String str, int i) { setTextWithFont(str, i); }
    public void setContent(String str, int i) { setTextWithFont(str, i); }
    public void setWrappedText(int i, String str) { setText(i, str); }
    public void setTextAt(int i, String str) { setText(i, str); }
    public void setRichText(int i, String str) { setText(i, str); }
    public void setContent(String str) { setText(str); }
    public void setHtml(String str) { setText(str); }
    public void setHtmlText(String str) { setText(str); }
    public void setRichText(String str) { setTextFull(str); }
    public int getTextWidth() { return getContentWidth(); }
    public int getTextHeight() { return getContentHeight(); }
    public int size() { return getChildCount(); }
    public void clear() { removeAllChildren(); }
    public void clearAll() { removeAllChildren(); }
    public void drawAt(Renderer renderer, int x, int y, int alpha) { render(renderer, x, y, alpha); }
    public void paint(Renderer renderer, int x, int y, int alpha) { render(renderer, x, y, alpha); }

    /**
     * Drops the children and the tracked extent, leaving an empty 0 by 0 view.
     */
    public void reset() {
        removeAllChildren();
        setSize(0, 0);
        resetExtent();
    }
    public void setMarkup(String text) { setText(text); }
    public void parseHtml(String text) { setText(text); }
    public void paintDirect(Renderer renderer, int x, int y, int alpha) { render(renderer, x, y, alpha); }
    public void setPlainText(TextMetrics metrics, String text, int width) { setTextPlain(metrics, text, width); }
    /** The anchor a caller draws the text with, kept as the layout alignment. */
    public void setAnchor(int anchor) { setAlignment(anchor); }
    public void setContent(int width, String text) { setText(width, text); }
}
