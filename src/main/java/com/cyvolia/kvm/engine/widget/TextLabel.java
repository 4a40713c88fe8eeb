/*
 * Draws one line of text with an optional background fill, border, underline and alpha. Width and
 * height come from measuring the text, either in the setters or on first paint. Style can be set
 * from layout attributes, from a binary stream, or copied from another label. -16777216 marks an
 * unset font, alpha or decoration colour, and paintSelf skips each one left at that value.
 * splitLines wraps a string into several positioned labels.
 */
package com.cyvolia.kvm.engine.widget;

import com.cyvolia.io.DataReader;
import com.cyvolia.kvm.engine.markup.TagDocument;
import com.cyvolia.kvm.engine.markup.TagNode;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.TextMetrics;

import java.util.ArrayList;
import java.util.List;

public class TextLabel extends SimpleWidget
{
  protected int fontId;
  protected String text;
  /**
   * Cached pixel width of text; 0 means not measured, so paintSelf measures it and also sets width
   * and height.
   */
  protected int textWidth;
  public int color;
  public int borderColor2;
  public int lineColor;
  public int alpha;
  public int backgroundColor;
  public boolean bold;
  public long id;

  public TextLabel()
  {
    this.fontId = Platform.getKeyboardType();

    this.text = null;
    this.textWidth = 0;

    this.color = 16777215;
    // These stay at the unset marker unless an attribute gives a value, so a new label draws only
    // plain text.
    this.borderColor2 = -16777216;
    this.lineColor = -16777216;
    this.alpha = -16777216;
    this.backgroundColor = -16777216;

    this.bold = false;
    this.id = -16777216L;

    this.enabled = false;
    this.type = 24;
  }

  public TextLabel(String paramString) { this();
    setText(paramString); }

  public TextLabel(String paramString, int paramInt) {
    this();
    setTextWithFont(paramString, paramInt); }

  public void readAttributes(TagNode paramAttributes) {
    // Attributes apply only when no "old" attribute is present, and each Geometry call gets the
    // current field value as its fallback.
    if (paramAttributes.getAttribute("old") == null) {
      this.fontId = Geometry.parse(paramAttributes.getAttribute("fsize"), this.fontId);

      this.color = Geometry.parseColor(paramAttributes.getAttribute("fcolor"), this.color);

      this.alpha = Geometry.parse(paramAttributes.getAttribute("alpha"), this.alpha);

      String str = paramAttributes.getAttribute("bcolor");

      // "default" copies the text colour, which is why fcolor is read before bcolor, line and
      // border.
      if ("default".equals(str))
        this.backgroundColor = this.color;
      else {
        this.backgroundColor = Geometry.parse(str, this.backgroundColor);
      }
      this.bold = Geometry.parse(paramAttributes.getAttribute("born"), this.bold);

      str = paramAttributes.getAttribute("line");

      if ("default".equals(str))
        this.lineColor = this.color;
      else {
        this.lineColor = Geometry.parseColor(str, this.lineColor);
      }
      str = paramAttributes.getAttribute("border");
      if ("default".equals(str))
        this.borderColor2 = this.color;
      else {
        this.borderColor2 = Geometry.parse(str, this.borderColor2);
      }
      this.id = Geometry.parseLong(paramAttributes.getAttribute("id"), this.id);
    }
  }

  /**
   * Copies style only; text, position and size of the target stay as they were.
   */
  public void copyTo(TextLabel paramTextLabel) {
    paramTextLabel.fontId = this.fontId;
    paramTextLabel.color = this.color;
    paramTextLabel.bold = this.bold;
    paramTextLabel.lineColor = this.lineColor;
    paramTextLabel.borderColor2 = this.borderColor2;
    paramTextLabel.alpha = this.alpha;
    paramTextLabel.backgroundColor = this.backgroundColor;
    paramTextLabel.id = this.id;
  }

  // Wraps the string into labels: the first line may be paramInt2 wide, later lines paramInt1,
  // starting at y = paramInt3 and stepping by paramInt4.
  public static List splitLines(String paramString, TextMetrics paramTextMetrics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    ArrayList localArrayList = new ArrayList(5);

    int i = 0;
    int j = 0;

    for (int k = 0; k < paramString.length(); ++k) {
      int m = paramTextMetrics.measureChar(paramString.charAt(k));
      // When the next character would go past the limit, the characters so far become a label, and
      // the same character is tried again on a new line (--k) with limit paramInt1. Example with
      // 10px characters, first limit 25 and later limit 30: "abcdef" gives "ab", then "cde", and
      // "f" is left for the tail.
      if (j + m > paramInt2 && (j > 0 || localArrayList.isEmpty())) {
        TextLabel localTextLabel = new TextLabel();
        localTextLabel.setText(paramString.substring(i, k));
        localTextLabel.setSize(j, paramTextMetrics.getLineHeight());
        localTextLabel.setPosition(0, paramInt3);
        localArrayList.add(localTextLabel);
        paramInt3 += paramInt4;
        j = 0;
        i = k;
        paramInt2 = paramInt1;
        --k;
      } else {
        j += m;
      }

    }

    // The leftover text is measured as a whole string, not from summed character widths; an empty
    // input returns an empty list.
    if (i < paramString.length()) {
      TextLabel localTextLabel = new TextLabel();
      localTextLabel.setText(paramString.substring(i, paramString.length()));
      localTextLabel.setSize(paramTextMetrics.measureString(localTextLabel.text), paramTextMetrics.getLineHeight());

      localTextLabel.setPosition(0, paramInt3);
      localArrayList.add(localTextLabel);
    }

    return localArrayList;
  }

  public void paintSelf(Renderer paramRenderer, int paramInt1, int paramInt2, int paramInt3) {
    if (this.text == null) {
      return;
    }

    // Stroke width and palette are saved here and restored at the end, so painting leaves the
    // renderer as it found it.
    int i = paramRenderer.getStrokeWidth();

    if (this.alpha != -16777216) {
      paramRenderer.setStrokeWidth(this.alpha);
    }

    TextMetrics localObject = paramRenderer.getPalette();
    TextMetrics localTextMetrics1 = localObject;
    // When a font is set its metrics replace the renderer's palette; otherwise the renderer's
    // current palette does the measuring.
    if (this.fontId != -16777216) {
      localTextMetrics1 = TextMetrics.forSize(this.fontId);
      paramRenderer.setPalette(localTextMetrics1);
    }

    if (this.textWidth == 0) {
      this.textWidth = localTextMetrics1.measureString(this.text);
      this.width = this.textWidth;
      this.height = localTextMetrics1.getLineHeight();
    }

    if (this.backgroundColor != -16777216) {
      paramRenderer.setColor(this.backgroundColor);
      paramRenderer.fillRect((float)paramInt1, (float)paramInt2, this.textWidth, localTextMetrics1.getLineHeight());
    }

    if (this.borderColor2 != -16777216) {
      paramRenderer.setColor(this.borderColor2);
      paramRenderer.strokeRect((float)paramInt1, (float)paramInt2, this.textWidth, localTextMetrics1.getLineHeight());
    }

    if (this.lineColor != -16777216) {
      paramRenderer.setColor(this.lineColor);
      // The underline runs along y plus one line height, from x to x plus the text width.
      paramRenderer.fillRectPixels(paramInt1, localTextMetrics1.getLineHeight() + paramInt2, paramInt1 + this.textWidth, localTextMetrics1.getLineHeight() + paramInt2);
    }

    // Shadow one pixel down and right, then the outline one pixel around, both under the text.
    if (this.shadowColor != -16777216) {
      paramRenderer.setColor(this.shadowColor);
      paramRenderer.drawText(this.text, paramInt1 + 1, paramInt2 + 1, 0);
    }

    if (this.outlined) {
      paramRenderer.setColor(this.outlineColor);
      paramRenderer.drawText(this.text, paramInt1 - 1, paramInt2, 0);
      paramRenderer.drawText(this.text, paramInt1 + 1, paramInt2, 0);
      paramRenderer.drawText(this.text, paramInt1, paramInt2 - 1, 0);
      paramRenderer.drawText(this.text, paramInt1, paramInt2 + 1, 0);
    }

    paramRenderer.setColor(this.color);
    paramRenderer.drawText(this.text, paramInt1, paramInt2, 0);

    paramRenderer.setPalette((TextMetrics)localObject);

    paramRenderer.setStrokeWidth(i);
  }

  public void setTextWithFont(String paramString, int paramInt) {
    this.text = paramString;

    // fontId changes only if metrics exist for that size; if not, the text is stored but the old
    // width and height are kept.
    TextMetrics localTextMetrics = TextMetrics.forSize(paramInt);
    if (localTextMetrics != null) {
      this.fontId = paramInt;

      this.textWidth = localTextMetrics.measureString(paramString);
      this.width = this.textWidth;
      this.height = localTextMetrics.getLineHeight();
    }
  }

  public final void setText(String paramString) {
    this.text = paramString;

    // Measures with the current fontId; if no metrics exist for it, width and height keep their
    // old values.
    TextMetrics localTextMetrics = TextMetrics.forSize(this.fontId);
    if (localTextMetrics != null) {
      this.textWidth = localTextMetrics.measureString(paramString);
      this.width = this.textWidth;
      this.height = localTextMetrics.getLineHeight();
    }
  }

  public final void setFontId(int paramInt) {
    this.fontId = paramInt;
    this.textWidth = 0;
    if (this.text != null) {
      setText(this.text);
    }
  }

  public final String getText() {
    return this.text; }

  public final void readState(DataReader paramDataReader) {
    // Field order must match the stream: x, y, one byte that is skipped, font byte, colour int,
    // then UTF text.
    super.posX = paramDataReader.readShort();
    super.posY = paramDataReader.readShort();

    paramDataReader.readByte();

    this.fontId = paramDataReader.readByte();
    this.color = paramDataReader.readInt();
    // A stored colour of 0 is replaced by the default text colour.
    if (this.color == 0) {
      this.color = 16777215;
    }
    setText(paramDataReader.readUtf());
  }

  // Other spellings the game calls
  /**
   * Outline drawn around the text while outlined is set (black unless changed), and a drop shadow
   * drawn unless shadowColor is left at the unset marker.
   */
  public boolean outlined = false;
  public int outlineColor = 0;
  public int shadowColor = -16777216;

  public void setOutlined(boolean paramBoolean) {
    this.outlined = paramBoolean; }

  public void setText(String paramString, int paramInt) {
    setTextWithFont(paramString, paramInt); }

  public void setTextWithSize(String paramString, int paramInt) {
    setTextWithFont(paramString, paramInt); }

  public void setFontSize(int paramInt) {
    setFontId(paramInt); }

  public int getTextWidth() {
    return getWidth(); }

  public int getContentWidth() {
    return getWidth(); }

  public int getTextHeight() {
    return getHeight(); }

  public int getContentHeight() {
    return getHeight(); }

  public int getLineHeight() {
    return getHeight(); }

  public void paint(Renderer paramRenderer, int paramInt1, int paramInt2, int paramInt3) {
    render(paramRenderer, paramInt1, paramInt2, paramInt3); }
  /** Markup (HtmlTags): the text of its tags, in the colour and size they give (readAttributes). */
  public void setRichText(String paramString) {
    StringBuilder localStringBuilder = new StringBuilder();
    List localList = TagDocument.parse(paramString).getNodes();
    for (int i = 0; i < localList.size(); ++i) {
      readAttributes((TagNode)localList.get(i));
      localStringBuilder.append(((TagNode)localList.get(i)).getText());
    }
    setText(localStringBuilder.toString());
  }
  /** A label is one line: the text takes the metrics' size; the width is not used. */
  public void layout(TextMetrics paramTextMetrics, String paramString, int paramInt) { setTextWithFont(paramString, paramTextMetrics.getTextSize()); }
  /** One line in the label's font; the width limit is not used (see layout). */
  public void setWrappedText(String paramString, int paramInt) { setText(paramString); }
  public void setPlainText(TextMetrics paramTextMetrics, String paramString, int paramInt) { layout(paramTextMetrics, paramString, paramInt); }
}
